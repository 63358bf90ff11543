package unnamed;

/**
 * Loads the owner's model for the given id while holding the owner's lock,
 * and clears the owner's busy flag afterwards.
 */
class ConnectionTask extends Task
{
    private final ChatFlowItem owner;

    public ConnectionTask(ChatFlowItem owner, int id)
    {
        this.owner = owner;

        this.taskId = id;

        owner.busy = true;
    }

    public void execute()
    {
        synchronized(owner.lock)
        {
            if(!owner.paused)
            {
                if(owner.model!=null)
                {
                    long start = System.currentTimeMillis();

                    owner.model.layout(taskId);

                    long duration = System.currentTimeMillis() - start;
                }
            }

            owner.busy = false;
        }
    }

    int taskId;
}
