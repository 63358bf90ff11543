/*
 * Polls the owning MapView every 100 ms until it is disposed. When repaintPending is set, it calls
 * refresh on each listener while holding the listeners lock, then clears the flag.
 */
package unnamed;

import java.util.Enumeration;

class UpdateLoop implements Runnable {

    private final MapView owner;


    UpdateLoop(MapView owner) {
        this.owner = owner;
    }


    public void run() {
        while (owner.disposed != true) {
            if (owner.repaintPending) {
                synchronized(owner.listeners) {
                    Enumeration listenerEnum = owner.listeners.elements();
                    while (listenerEnum.hasMoreElements()) {
                        Listener listener = (Listener) listenerEnum.nextElement();
                        listener.refresh();
                    }
                }
                owner.repaintPending = false;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ie) {
            }
        }
    }

}
