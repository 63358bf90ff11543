package unnamed;

/**
 * Events handler for certain types of form items.
 */
public interface Handler
{
    /**
     * @param item
     */
    public void handle(FormItem item);
}
