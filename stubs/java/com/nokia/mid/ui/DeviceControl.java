/*
 * Stand-in for the Nokia UI API's DeviceControl (com.nokia.mid.ui), which no registry serves.
 * A desktop has no display backlight to switch: the level asked for is kept and nothing more.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    private static int lights;

    /**
     * Ignores num and switches no light, unlike the Nokia UI API, where this sets the level of the
     * device's lights.
     */
    public static void setLights(int num, int level) {
        lights = level;
    }
}
