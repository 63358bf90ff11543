/*
 * A task whose execute step passes the stored application object to that class's static upgrade
 * launcher.
 */
package unnamed;

import com.jallador.m2active.M2Active;

public class UpgradeTask extends Task {

    private final M2Active app;

    public UpgradeTask(M2Active app) {
        this.app = app;
    }

    public void execute() {
        M2Active.launchUpgradeFor(this.app);
    }
}
