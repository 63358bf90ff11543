/*
 * Each time the timer fires, sets device light 0 to level 100 through DeviceControl.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;
import com.jallador.m2active.M2Active;

import java.util.TimerTask;

public class BacklightTask extends TimerTask {
    private final M2Active app;

    public BacklightTask(M2Active app) {
        this.app = app;
    }

    public void run() {
        DeviceControl.setLights(0, 100);
    }
}
