/*
 * Task whose execute asks the M2Active application to destroy itself with true passed, ignoring
 * any exception the call throws.
 */
package unnamed;

import com.jallador.m2active.M2Active;

/**
 * Task om applicatie af te sluiten.
 */
public class AppQuitTask
    extends Task
{
    private final M2Active app;

    public AppQuitTask(M2Active app)
    {
        this.app = app;
    }


    public void execute()
    {
        try
        {
            app.destroyApp(true);
        }
        catch (Exception e)
        {
        }
    }
    
}
