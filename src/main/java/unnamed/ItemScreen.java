package unnamed;

import com.jallador.m2active.M2Active;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class ItemScreen extends ChoiceListScreen {

  /**
   * Element i belongs to list row i; handleCommand and updateItem depend on this. setItems appends
   * rows, so that match holds only if the list was empty before the call.
   */
  protected Vector items;

  protected M2Active m2Active;
  protected Scene listener;

  /**
   * True only with the three-argument constructor; it selects the menu styles in setItems.
   */
  protected boolean alternateStyle;

  /**
   * -1 until showNotify records the first selection.
   */
  private int lastSelected = -1;

  public ItemScreen( Scene l , M2Active m2A) {
    super(
      "",
      Choice.IMPLICIT,
      StyleRegistry.defaultStyle
    );
    m2Active = m2A;
    listener = l;
    alternateStyle = false;
  }

  public ItemScreen( Scene l , M2Active m2A, boolean mode) {
    super(
      "",
      Choice.IMPLICIT,
      StyleRegistry.menuStyle
    );
    m2Active = m2A;
    listener = l;
    alternateStyle = true;
  }

  /**
   * Style choice for each entry: without hasIcon, the icon object itself is the style if it is
   * set. With hasIcon, the icon's entry -1 is used as a Style2 if present. Otherwise the fallback
   * is menuItemStyle or mainMenuStyle in alternate mode, and implicitListItemStyle in default
   * mode.
   */
  public void setItems(Vector items) {
  BaseListItem listItem;
    
    this.items = items;
    for (int i=0; i < items.size(); i++) {
      ListEntry menuItem = (ListEntry) items.elementAt(i);
      menuItem.attach(this);
      if( alternateStyle ) {
        if( !(menuItem.hasIcon) ) {
          if( menuItem.icon != null) {
            listItem = new BaseListItem(
              menuItem.label.text, 
              null,
              Choice.IMPLICIT,
              menuItem.icon
            );
          } else {
            listItem = new BaseListItem(
              menuItem.label.text, 
              null,
              Choice.IMPLICIT,
              StyleRegistry.menuItemStyle
            );
          }
        } 
        else {
          if ( menuItem.icon != null &&
               menuItem.icon.getEntry(-1) != null ) {
            Style2 style = (Style2) menuItem.icon.getEntry(-1);
            listItem = new BaseListItem(
              menuItem.label.text, 
              null,
              Choice.IMPLICIT,
              style
            );
          } else {
            listItem = new BaseListItem(
              menuItem.label.text, 
              null,
              Choice.IMPLICIT,
              StyleRegistry.mainMenuStyle
            );
          }
        }
      } else {  
        if( !(menuItem.hasIcon) ) {
          if( menuItem.icon != null) {
            listItem = new BaseListItem(
              menuItem.label.text, 
              null,
              Choice.IMPLICIT,
              menuItem.icon
            );
          } else {
            listItem = new BaseListItem(
              menuItem.label.text, 
              null,
              Choice.IMPLICIT,
              StyleRegistry.implicitListItemStyle
            );
          }
        } 
        else {
          if ( menuItem.icon != null &&
               menuItem.icon.getEntry(-1) != null ) {
            Style2 style = (Style2) menuItem.icon.getEntry(-1);
            listItem = new BaseListItem(
              menuItem.label.text, 
              null,
              Choice.IMPLICIT,
              style
            );
          } else {
            listItem = new BaseListItem(
              menuItem.label.text, 
              null,
              Choice.IMPLICIT,
              StyleRegistry.implicitListItemStyle
            );
          }
        }
      }

      // -1 marks align and padding as unset; any other value is applied to the row.
      if(menuItem.label.align != -1) {
        listItem.setAlign(menuItem.label.align);
      }

      if(menuItem.label.padding != -1) {
        listItem.setTextColor(menuItem.label.padding);
      }

      if(menuItem.label.font != null) {
        listItem.setFont(menuItem.label.font);
      }

      if(menuItem.background != null) {
        listItem.setBackground(menuItem.background);
      }

      // The entry's border is used as the row's background when it is selected.
      if(menuItem.border != null) {
        listItem.setSelectedBackground(menuItem.border);
      }

      this.addItem( listItem );
    }
  }

  /**
   * Redraws every row for the current selection, then stores that index so the next key only
   * redraws the rows that changed.
   */
  public void showNotify() {
    super.showNotify();
    for (int j=0; j < items.size(); j++) {
      updateItem( j, (ListEntry) items.elementAt(j) );
    }
	lastSelected = this.getSelectedIndex();
  }

  /**
   * A selected row shows focusImage, else focusSprite with focusFrame, else nothing. An unselected
   * row shows image, else sprite with spriteFrame, else nothing. An image always takes priority
   * over a sprite.
   */
  private void updateItem( int index, ListEntry menuItem) {
    int selectedIndex = this.getSelectedIndex();
    BaseListItem listItem = this.getItem(index);
    if ( selectedIndex == index  ) {
      if( menuItem.focusImage != null ) 
      listItem.setImage( menuItem.focusImage );
      else if( menuItem.focusSprite != null ) 
      listItem.setSprite( menuItem.focusSprite, menuItem.focusFrame );
      else {
        // kill everything..
        listItem.setImage(null);
        listItem.setSprite(null,-1);
      }
    } 
    else if( (menuItem.image) != null ) 
    listItem.setImage( menuItem.image );
    else if( menuItem.sprite != null ) 
    listItem.setSprite( menuItem.sprite,menuItem.spriteFrame );
    else {
        // kill everything..
        listItem.setImage( null );
        listItem.setSprite( null,-1 );
    }
  }

  public boolean handleCommand(Command cmd, Displayable d) {
    if (cmd == ChoiceListScreen.selectCommand) {
      ListEntry currentItem;
      Object action;

      int currentIndex = this.getSelectedIndex();
      currentItem = (ListEntry)(items.elementAt(currentIndex));

      if (null != (action = currentItem.action)) {
        if (action instanceof ExtendedCommand) {
          listener.commandAction((ExtendedCommand)action, this);
          return (true);
        }

        if (((String) action).startsWith("cmd://")) {
          m2Active.handleAction( ((String) action).substring(("cmd://").length() ) );
        } else {
          m2Active.loadPage((String) action);
        }
      }
      return (true);
    }
    return (false);
  }

  /**
   * The scene gets the coordinates first through handleKey; the list handles the pointer only if
   * the scene did not.
   */
  public boolean handlePointer(int x,int y) {
    boolean commandHandled = listener.handleKey(x,y);
    if (false == commandHandled) {
      commandHandled = super.handlePointer(x,y);
    }
    
    return(commandHandled);
  }

  /**
   * Redraws only the rows whose selection state changed, and checks both indices against the item
   * count. A key that runs the select command may leave the scene, whose screen the task thread
   * then releases: a released screen has no items to redraw.
   */
  private void refreshSelection() {
    // The field is read once into a local, so a release during this call cannot turn the vector
    // null partway through.
    Vector items = this.items;
    if (items == null) return;
    int index = this.getSelectedIndex();
    if (index != lastSelected){
      if(lastSelected >=0 && lastSelected < this.getItemCount()) {
        updateItem( lastSelected, (ListEntry) items.elementAt(lastSelected) );
      } 
      if(index >=0 && index < this.getItemCount()) {
        updateItem( index, (ListEntry) items.elementAt(index) );
      }
      lastSelected = index;
    }
  }

  /**
   * super runs first so the selection has already moved when refreshSelection compares it with
   * lastSelected.
   */
  public void keyPressed( int keyCode ) {
    super.keyPressed( keyCode );
    refreshSelection();
  }

  public void keyRepeated( int keyCode ) {
    super.keyRepeated( keyCode );
    refreshSelection();
  }

  /**
   * Needs items to be set; afterwards items is null, which refreshSelection checks before it
   * redraws anything.
   */
  public void release() {
    this.m2Active = null;
    this.listener = null;
    for(int i=0; i < items.size(); i++) {
      ((ListEntry)items.elementAt(i)).release();
    }
    this.items = null;
    this.releaseResources();
  }

}
