/*
 * Stand-in for the phone's Bluetooth radio and the devices around it (JSR-82): selects bluecove-emu's
 * emulated stack with its air simulator inside this JVM (bluecove.stack=emulator,
 * bluecove.emu.rmiRegistryPort=0), brings up one emulated device for each address that has a
 * deviceClass in the simulator's configuration file (system property bluecove.emulator.properties,
 * default stubs/data/bluecove.emulator.properties), and gives the MIDlet's threads a device of
 * their own, so that an inquiry finds the others.
 * Enabled by MicroEmulator's argument --impl device.NearbyDevices.
 */
package device;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;
import org.microemu.microedition.ImplementationInitialization;

public class NearbyDevices implements ImplementationInitialization {

    static final String CONFIG = "bluecove.emulator.properties";

    public void registerImplementation(Map parameters) {
        if (System.getProperty(CONFIG) == null) {
            System.setProperty(CONFIG, "stubs/data/" + CONFIG);
        }
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryPort", "0");
        try {
            Properties config = new Properties();
            InputStream in = new FileInputStream(System.getProperty(CONFIG));
            try {
                config.load(in);
            } finally {
                in.close();
            }
            for (Object key : config.keySet()) {
                String name = (String) key;
                if (name.endsWith(".deviceClass")) {
                    bringUp(name.substring(0, name.indexOf('.')));
                }
            }
            // The phone's own device, on the first free address, for every thread without one.
            EmulatorTestsHelper.useThreadLocalEmulator();
            BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
        } catch (IOException e) {
            throw new RuntimeException("Bluetooth emulator: " + e.getMessage(), e);
        }
    }

    /** One more device in the air at this address; its stack stays up after the thread ends. */
    private static void bringUp(final String address) {
        Thread thread = new Thread(() -> {
            try {
                EmulatorTestsHelper.useThreadLocalEmulator(null, address);
            } catch (IOException e) {
                System.err.println("Bluetooth emulator: no device " + address + ": " + e.getMessage());
            }
        }, "bt-" + address);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }
}
