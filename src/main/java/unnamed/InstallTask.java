package unnamed;

import com.jallador.m2active.M2Active;

/**
 * Interne task voor het wisselen van de aktuele scene naar een
 * installer.
 */
public class InstallTask
    extends Task 
{

    private Scene installer;
    private String url;
    private final M2Active app;
    
    public InstallTask(M2Active app,Scene installer,String url)
    {
        this.app = app;
        this.installer = installer;
        this.url = url;
    }
    
    
    /**
     * Notifies the installer once, marking it hidden only when onEvent succeeds, so a failed call
     * is retried next run.
     */
    public void execute()
    {
        if (!installer.hidden)
        {
            try
            {
                installer.onEvent(null);
                installer.hidden = true; 
            }
            catch (Exception e)
            {
                Logger.log("error","com.jallador.m2active.M2Active",1339,"Inst.ex: url:"+url+", ex:",e.getMessage());
            }
        }
        // A loaded installer is opened at the URL and the current scene cleared; otherwise the app
        // switches to state 10 with the installer current. The check and the switch hold the app's
        // lock, as sceneReady does, which an installer that gets ready on another thread calls.
        synchronized (app)
        {
            if (!installer.isLoaded())
            {
                M2Active.setState(app,(byte) 10);
                M2Active.setPendingScene(app,installer);
                return;
            }
        }
        // Only an installer that stores its URL in history records it.
        if (installer.storeInHistory)
        {
        	M2Active.addHistoryEntry(app,url);
        }
        M2Active.openScene(app,installer,url);
        M2Active.setPendingScene(app,null);
    }
    
}
