/*
 * Stand-in for JSR-135's RecordControl (javax.microedition.media.control), which MicroEmulator
 * does not carry: the members this program calls.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

public interface RecordControl extends Control {

    void setRecordStream(OutputStream stream);

    void startRecord();

    void commit() throws IOException;

    String getContentType();
}
