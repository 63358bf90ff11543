package unnamed;

/**
 * <p>A screen for showing a group of items.</p>
 *
 */
public class BaseForm extends BaseScreen {
  /**
   * Updates are queued and flushed only while this is set.
   */
  protected Handler layout;

  private ItemList pendingItems;

  public BaseForm(String title, Style2 style) {
    this(title, null, style);
  }

  /**
   * Creates a new screen.
   *
   * @param title the title of the screen, use null for no title
   * @param initialItems the items for this screen
   * @param style the initial style of this item
   */
  public BaseForm(String title, FormItem[] initialItems, Style2 style) {
    super(title, style, true);

    if (initialItems != null) {
      for (int i = 0; i < initialItems.length; i++) {
        FormItem item = initialItems[i];
        super.items.addItem(item);
      }
    }
  }

  /**
   * Appends an item.
   *
   * @param item the item
   * @return the index of the item inside this container
   */
  public int addItem(FormItem item) {
    return addItem(item, null);
  }

  /**
   * Appends an item using the specified style.
   *
   * @param item the item
   * @param style the style
   * @return the index of the item inside this container
   */
  public int addItem(FormItem item, Style2 style) {
    // The owner is set before the item is added to the list.
    item.owner = this;
    super.items.addItem(item);

    if (style != null) {
      item.applyStyle(style);
    }

    if (SceneCanvas.isCurrent(this)) {
      SceneCanvas.refresh(this);
    }

    // The index of the item just added, e.g. 0 for the first append.
    return super.items.getItemCount() - 1;
  }

  public int appendText(String text, Style2 style) {
    return addItem(new StringItem(null, text, style), null);
  }

  /**
   * Removes all items.
   */
  public void clearForm() {
    super.items.removeAllItems();

    if (SceneCanvas.isCurrent(this)) {
      SceneCanvas.refresh(this);
    }
  }

  public void replaceItem(int index, FormItem item) {
    // Uses setItem, so the item at index is replaced rather than shifted along.
    super.items.setItem(index, item);
  }

  public FormItem getItem(int index) {
    return super.items.getItem(index);
  }

  public int getItemCount() {
    return super.items.getItemCount();
  }

  protected String getStyleName() {
    return "form";
  }

  /**
   * Without a layout the item is dropped, not queued.
   */
  protected void queueUpdate(FormItem item) {
    if (layout != null) {
      if (pendingItems == null) {
        pendingItems = new ItemList();
      }

      synchronized (pendingItems) {
        pendingItems.add(item);
      }
    }
  }

  /**
   * The lock is held only per removal, so items can be queued while layout.handle runs. They are
   * handled in the same flush. Only consecutive repeats are skipped: A, A, B handles A once, but
   * A, B, A handles A twice.
   */
  protected void flushQueue() {
    if ((pendingItems != null) && (layout != null)) {
      FormItem last = null;

      while (pendingItems.size() > 0) {
        FormItem item;

        synchronized (pendingItems) {
          item = (FormItem) pendingItems.removeAt(0);
        }

        // skip consecutive duplicates
        if (item != last) {
          last = item;
          layout.handle(item);
        }
      }
    }
  }

  public boolean update() {
    boolean result = false;

    if ((layout != null) && (pendingItems != null) && (pendingItems.size() > 0)) {
      flushQueue();
      result = true;
    }

    // Non-short-circuit |, so super.update always runs.
    return (result | super.update());
  }

  public FormItem[] getItemArray() {
    // Returns one element: the items container itself, not its members.
    FormItem[] initial = new FormItem[1];
    initial[0] = items;
    return initial;
  }
}
