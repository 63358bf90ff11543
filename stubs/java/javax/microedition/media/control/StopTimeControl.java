/*
 * Stand-in for JSR-135's StopTimeControl (javax.microedition.media.control), which MicroEmulator
 * does not carry: the member this program calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface StopTimeControl extends Control {

    void setStopTime(long stopTime);
}
