package unnamed;

import com.jallador.m2active.M2Active;

/**
 * ScreenSwitch task.
 *
 */
public class ScreenSwitchTask extends Task
{
    /** Screen to jump to. */
    private Scene screen;
    
    /** History label to store. */
    private String label;
    
    /** The application. */
    private final M2Active owner;
    
    /**
     * Create a new task.
     *
     * @param owner the application
     * @param screen the screen to jump to
     * @param label the label to store in the history
     */
    public ScreenSwitchTask(M2Active owner, Scene screen, String label)
    {
        this.owner = owner;
        this.screen = screen;
        this.label = label;
    }
    
    /**
     * Do the task.
     */
    public void execute()
    {
        // Only scenes that ask for it get a history entry, and it is added before the scene opens.
        if (screen.storeInHistory) {
            M2Active.addHistoryEntry(owner, label);
        }
        M2Active.openScene(owner, screen, label);
        // The pending scene is cleared only once the new scene has been opened.
        M2Active.setPendingScene(owner, null);
    }
}
