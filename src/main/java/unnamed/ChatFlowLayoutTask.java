package unnamed;

/**
 * Lays out the owner's model for the given width while holding the owner's lock,
 * and clears the owner's busy flag afterwards.
 */
class ChatFlowLayoutTask extends Task
{
    private final ChatFlowItem owner;

    public ChatFlowLayoutTask(ChatFlowItem owner, int width)
    {
        this.owner = owner;

        this.width = width;

        // busy is set when the task is made, so the owner counts as busy from creation until
        // execute ends.
        owner.busy = true;
    }

    public void execute()
    {
        synchronized(owner.lock)
        {
            // While the owner is paused the layout is skipped, but busy is still cleared.
            if(!owner.paused)
            {
                if(owner.model!=null)
                {
                    owner.model.layout(width);
                }
            }

            owner.busy = false;
        }
    }

    int width;
}
