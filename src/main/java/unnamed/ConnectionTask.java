package unnamed;

/**
 * Loads the owner's model for the given id while holding the owner's lock,
 * and clears the owner's busy flag afterwards.
 */
class ConnectionTask extends Task
{
    private final ModelHost owner;

    public ConnectionTask(ModelHost owner, int id)
    {
        this.owner = owner;

        this.taskId = id;

        ModelHost.setBusy(owner, true);
    }

    public void execute()
    {
        synchronized(ModelHost.getLock(owner))
        {
            if(!ModelHost.isPaused(owner))
            {
                if(owner.model!=null)
                {
                    long start = System.currentTimeMillis();

                    owner.model.load(taskId);

                    long duration = System.currentTimeMillis() - start;
                }
            }

            ModelHost.setBusy(owner, false);
        }
    }

    int taskId;
}
