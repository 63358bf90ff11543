/*
 * Full-screen canvas that draws a MapView with a soft-key bar and a popup MenuList over its bottom
 * edge. Priority 0 commands go to the right soft key, and higher priorities fill a list reached by
 * the left key. Key presses try POI selection by key name first, then number keys, soft keys and
 * game actions that move the map or menu cursor; the rest go to the MapHandler. Chosen commands
 * reach the CommandListener with this canvas as the displayable.
 */
package unnamed;

import com.jallador.m2active.M2Active;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/**
 * Canvas showing a map view with a soft-key bar and a popup command menu.
 */
public class CommandCanvas
    extends javax.microedition.lcdui.Canvas
    implements Listener, FormScreen
{

    CommandListener commandListener;
    MapView host;
    /**
     * Commands for the left key, kept in the same order as the menu items, so a menu index is also
     * an index here.
     */
    private volatile Vector commands;
    private volatile Command primaryCommand;
    /**
     * Stays 0 until the first addCommand, so before that the bar takes no room from the map view.
     */
    int softKeyHeight = 0;
    int menuHeight = 0;
    int menuY = 0;
    boolean backEnabled = false;
    MapHandler keyHandler;
    javax.microedition.lcdui.Font softKeyFont = null;
    private MenuList menuList = null;
    private boolean menuOpen = false;

    public CommandCanvas(MapView host, boolean backEnabled, MapHandler keyHandler)
    {
        this.host = host;
        this.host.addListener(this);
        this.host.start();
        this.setFullScreenMode(true);
        this.backEnabled = backEnabled;
        this.keyHandler = keyHandler;
        softKeyFont = javax.microedition.lcdui.Font.getFont(
                        javax.microedition.lcdui.Font.FACE_PROPORTIONAL
                        ,javax.microedition.lcdui.Font.STYLE_PLAIN
                            ,javax.microedition.lcdui.Font.SIZE_SMALL );
        this.commands = new Vector();
        this.menuList = new MenuList(this,true,StyleRegistry.popupMenu);
    }


    public void paint(javax.microedition.lcdui.Graphics g)
    {
        if (host != null)
            host.paint(g);
        g.setClip(0,0,getWidth(),getHeight());
        if (menuOpen) {
            menuHeight = menuList.height;
            // The menu sits just above the soft-key bar: with height 320, bar 18 and menu 60,
            // menuY is 242.
            menuY = getHeight()-softKeyHeight-menuHeight;
            menuList.paint(0,menuY,0,100,g);
        }

        if (commands.size() == 0 && primaryCommand == null)
            return;
        g.setFont(softKeyFont);
        g.setColor(0xffffff);
        g.fillRect(0,getHeight()-softKeyHeight,getWidth(),softKeyHeight);
        g.setColor(0x000000);
        // Left label: one command shows its own label, several show Kies while the menu is open
        // and Menu otherwise.
        if (commands.size() != 0)
            if (commands.size() == 1)
                g.drawString(((Command)commands.firstElement()).getLabel(),2,getHeight()-softKeyHeight+2,javax.microedition.lcdui.Graphics.TOP
                                   |javax.microedition.lcdui.Graphics.LEFT);
            else if (menuOpen)
                g.drawString("Kies",2,getHeight()-softKeyHeight+2,javax.microedition.lcdui.Graphics.TOP
                                   |javax.microedition.lcdui.Graphics.LEFT);
            else
                g.drawString("Menu",2,getHeight()-softKeyHeight+2,javax.microedition.lcdui.Graphics.TOP
                                   |javax.microedition.lcdui.Graphics.LEFT);

        if (primaryCommand != null)
        {
            // While the menu is open the right key cancels it, so its label changes to Annuleren.
            if (menuOpen)
                g.drawString("Annuleren",getWidth()-2,getHeight()-softKeyHeight+2,javax.microedition.lcdui.Graphics.TOP
                            |javax.microedition.lcdui.Graphics.RIGHT);
            else
                g.drawString(primaryCommand.getLabel(),getWidth()-2,getHeight()-softKeyHeight+2,javax.microedition.lcdui.Graphics.TOP
                                |javax.microedition.lcdui.Graphics.RIGHT);
        }
    }


    public void sizeChanged(int w, int h)
    {
        super.sizeChanged(w,h);
        // The host gets the height minus the soft-key bar, e.g. 320 - 18 = 302.
        h -= softKeyHeight;
        if (host != null)
            host.setViewSize(w,h);
        SceneCanvas.refresh(this);
    }

    public void showNotify()
    {
        sizeChanged(getWidth(),getHeight());
    }

    public void refresh()
    {
        SceneCanvas.refresh(this);
    }


    public void keyPressed(int code)
    {
        try
        {
            // A key bound to a POI is consumed here; getKeyName throws IllegalArgumentException
            // for codes it does not know, and then the key falls through to the checks below.
            if (host.selectPoi( getKeyName( code ) ) )
                return;
        }
        catch (IllegalArgumentException iae)
        {
        }
        switch (code)
        {
            case javax.microedition.lcdui.Canvas.KEY_NUM2:
                host.prevPoi();
                return;
            case javax.microedition.lcdui.Canvas.KEY_NUM8:
                host.nextPoi();
                return;
            case javax.microedition.lcdui.Canvas.KEY_POUND:
                host.zoomIn();
                return;
            case javax.microedition.lcdui.Canvas.KEY_STAR:
                host.zoomOut();
                return;
            case -7: // right soft key
                // The right soft key first closes an open menu; only with the menu closed does it
                // fire the primary command.
                if (menuOpen)
                    menuOpen = false;
                else if ((commandListener != null) && (primaryCommand != null))
                    commandListener.commandAction(primaryCommand,this);
                return;
            case -6: // left soft key
                if ((commandListener != null) && (commands != null))
                    if (!menuOpen)
                    {
                        // A single command runs at once; with more the menu opens at its first
                        // entry, and a second press runs the selected one.
                        if (commands.size() == 1)
                            commandListener.commandAction((Command)commands.firstElement(),this);
                        else
                        {
                            menuOpen = true;
                            menuList.selectIndex(0);
                        }
                    }
                    else
                    {
                        Command cmd = (Command)commands.elementAt(menuList.getSelectedIndex());
                        commandListener.commandAction(cmd,this);
                    }
                return;
        }
        switch (getGameAction(code))
        {
            case javax.microedition.lcdui.Canvas.LEFT:
                // Panning moves a tenth of the canvas: at width 240 a step is 24 pixels.
                host.pan(-(getWidth()/10),0);
                return;
            case javax.microedition.lcdui.Canvas.RIGHT:
                host.pan(getWidth()/10,0);
                return;
            case javax.microedition.lcdui.Canvas.FIRE:
                // With the menu open FIRE runs the selected command, then break leaves the switch,
                // so the key also reaches keyHandler.handleKey below; the same happens when no POI
                // or no description is selected.
                if (menuOpen)
					{
						Command cmd = (Command)commands.elementAt(menuList.getSelectedIndex());
						commandListener.commandAction(cmd,this);
						break;
                    }
					else if( backEnabled ) {
                    // When back is enabled FIRE opens the map; otherwise it loads the selected
                    // POI's description as a page.
                    keyHandler.openMap();
                    return;
                } else {
					Poi tpoi = host.selectedPoi;
					if (null == tpoi || tpoi.getDescription() == null) break;
					M2Active.getInstance().loadPage(tpoi.getDescription());
					return;
				}
            case javax.microedition.lcdui.Canvas.UP:
                if (menuOpen)
                {
                    // Java's % keeps the sign, so from index 0 with 3 commands the result is -1
                    // and is wrapped to 2.
                    int index = (menuList.getSelectedIndex()-1)%commands.size();
                    if (index < 0)
                        index = commands.size()-1;
                    menuList.selectIndex(index);
                }
                else
                    host.pan(0,-(getHeight()/10));
                return;
            case javax.microedition.lcdui.Canvas.DOWN:
                if (menuOpen)
                {
                    int index = (menuList.getSelectedIndex()+1)%commands.size();
                    menuList.selectIndex(index);
                }
                else
                    host.pan(0,(getHeight()/10));
                return;
        }
        // Keys none of the cases above consumed go to the map handler with their game action.
        this.keyHandler.handleKey(code, getGameAction(code));
    }


    public void keyReleased(int code)
    {
    }

    public void keyRepeated(int code)
    {
        keyPressed(code);
    }


    public void addCommand(Command cmd)
    {
        // Priority 0 replaces the primary command; priority 1 and up is appended to the list and
        // the menu; a negative priority adds nothing but still sizes the bar.
        if (cmd.getPriority() == 0)
            this.primaryCommand = cmd;
        else if (cmd.getPriority() >= 1)
        {
            commands.addElement(cmd);
            StringItem me = new StringItem(null,cmd.getLabel(),2,StyleRegistry.menuItem);
            me.order = 50;
            menuList.addItem(me);
        }
        int old = softKeyHeight;
        // Bar height is the font height plus 4, e.g. 14 + 4 = 18; the view is resized only when
        // this changes.
        this.softKeyHeight = softKeyFont.getHeight()+4;
        if (softKeyHeight != old)
            sizeChanged(getWidth(),getHeight());
        SceneCanvas.refresh(this);
    }


    public void setCommandListener(CommandListener l)
    {
        commandListener = l;
    }


    public void hideNotify()
    {
        super.hideNotify();
    }


}
