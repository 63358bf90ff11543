/*
 * Works around a race in MicroEmulator's own event dispatcher (not a stand-in): its put() of a paint
 * event reads the scheduled paint event again under its lock, while the event thread clears it
 * outside that lock, so a repaint asked for by another thread (the program's task threads) now and
 * then ends in a NullPointerException in that thread. Once the MIDlet has started, its display
 * takes this dispatcher instead, which hands a paint event from another thread to its event thread,
 * where it is put.
 * Enabled by MicroEmulator's argument --impl device.EventThreadPaints.
 */
package device;

import java.lang.reflect.Field;
import java.util.Map;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.microedition.ImplementationInitialization;

public class EventThreadPaints extends EventDispatcher implements ImplementationInitialization {

    private Thread thread;

    public void registerImplementation(Map parameters) {
    }

    /** Once the MIDlet has started, its display's dispatcher hands over to this one on its own thread. */
    public void notifyMIDletStart() {
        final Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        display.callSerially(() -> {
            try {
                Field dispatcher = Display.class.getDeclaredField("eventDispatcher");
                dispatcher.setAccessible(true);
                dispatcher.set(display, start());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static EventDispatcher start() {
        EventThreadPaints dispatcher = new EventThreadPaints();
        dispatcher.thread = new Thread(dispatcher, EVENT_DISPATCHER_NAME);
        dispatcher.thread.setDaemon(true);
        dispatcher.thread.start();
        return dispatcher;
    }

    public void put(final Event event) {
        if (event instanceof PaintEvent && Thread.currentThread() != thread) {
            put(() -> EventThreadPaints.super.put(event));
        } else {
            super.put(event);
        }
    }

    public void notifyMIDletDestroyed() {
    }
}
