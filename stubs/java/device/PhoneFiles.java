/*
 * Stand-in for the phone's file system and its security policy (JSR-75), which MicroEmulator leaves
 * unset: MicroEmulator's own FileSystem serving file:/// from stubs/files (relative to the working
 * directory, the repository root; its sub-folders c/ and e/ are the roots) unless its configuration
 * names an fsRoot, the photo folder a phone publishes as fileconn.dir.photos, and the file
 * read permission granted.
 * Enabled by MicroEmulator's argument --impl device.PhoneFiles.
 */
package device;

import java.util.Map;

import org.microemu.app.util.MIDletSystemProperties;
import org.microemu.cldc.file.FileSystem;

public class PhoneFiles extends FileSystem {

    public void registerImplementation(Map parameters) {
        if (parameters.get(fsRootConfigProperty) == null) {
            parameters.put(fsRootConfigProperty, "stubs/files");
        }
        super.registerImplementation(parameters);
        MIDletSystemProperties.setProperty("fileconn.dir.photos", "file:///c/photos/");
        MIDletSystemProperties.setPermission("javax.microedition.io.Connector.file.read", 1);
    }
}
