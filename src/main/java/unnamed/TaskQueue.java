/*
 * Runs queued Tasks one at a time, in FIFO order, on a thread the constructor starts with the
 * given priority. enqueue, stop and setPaused each notify the worker under this object's monitor,
 * and the worker waits while paused or empty. Exceptions and Errors from a task are logged and
 * shown as a fatal error, and the loop goes on with the next task.
 */
package unnamed;

import com.jallador.m2active.M2Active;

import java.util.Vector;

public class TaskQueue implements Runnable {
	private M2Active client;
	private volatile boolean running = true;
	private volatile boolean paused = false;

	private final Vector queue = new Vector();

	public TaskQueue(M2Active client, int priority) {
		this.client = client;
		Thread thread = new Thread(this);
		thread.setPriority(priority);
		thread.start();
	}

	public void enqueue(Task operation) {
		synchronized (this) {
			queue.addElement(operation);
			notify();
		}
	}


	public void stop() {
		running = false;
		synchronized (this) {
			notify();
		}
	}


	public void setPaused(boolean paused) {
		this.paused = paused;
		synchronized (this) {
			notify();
		}
	}

	public void run() {
		Task task = null;
		while (running) {
			synchronized (this) {
				task = null;
				// A wake-up only repeats the check and takes a task on a later pass, so after stop
				// any queued tasks are not run.
				if (queue.size() <= 0 || paused) {
					try {
						this.wait();
					} catch (InterruptedException ie) {
					}
				} else {
					task = (Task) queue.firstElement();
					queue.removeElementAt(0);
				}
			}
			if (task != null) {
				try {
					task.execute();
				} catch (Exception e) {
					Logger.log("fatal", "com.jallador.m2active.OperationQueue", 110, "exception:"
							+ e.getClass().getName() + ":", e.getMessage());
					Logger.log("fatal", "com.jallador.m2active.OperationQueue", 111,e);
					client.showFatalError("Unhandled exception in queue: "
							+ e.getMessage(), false);
				} catch (Error e) {
					Logger.log("fatal", "com.jallador.m2active.OperationQueue", 116,"error:"
							+ e + " -- " + e.getClass().getName() + " == ", e
							.getMessage());
					Logger.log("fatal", "com.jallador.m2active.OperationQueue", 117,e);
					client.showFatalError("Unhandled error in queue: "
							+ e.getMessage(), false);
				}
			}
		}
	}
}
