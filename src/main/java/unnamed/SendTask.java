package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sends one data frame to the multiplexer for a named service: an int length (4 + data length,
 * the id included), the service's connection id, then the data. Data for a service that is not
 * connected, or not opened yet, is dropped. Waiters on this task are woken in every case.
 */
class SendTask extends Task {
	private final NetworkInfo manager;
	private final String name;
	private final byte[] data;
	private boolean done = false;

	public SendTask(NetworkInfo manager, String name, byte[] data) {
		this.manager = manager;
		this.name = name;
		this.data = data;
	}

	public void execute() {
		try {
			if (!NetworkInfo.isConnected(manager)) {
				return;
			}
			synchronized (NetworkInfo.getRequestsByName(manager)) {
				ServiceConnection service = (ServiceConnection) NetworkInfo.getRequestsByName(manager).get(name);
				if (service == null || service.connectionId < 0 || NetworkInfo.getOutput(manager) == null) {
					return;
				}
				// Built in memory first so the frame goes out in a single write.
				ByteArrayOutputStream buffer = new ByteArrayOutputStream(data.length + 8);
				DataOutputStream stream = new DataOutputStream(buffer);
				// The length counts the id and the data but not itself: 100 data bytes give 104.
				stream.writeInt(data.length + 4);
				stream.writeInt(service.connectionId);
				stream.write(data);
				NetworkInfo.getOutput(manager).write(buffer.toByteArray());
				NetworkInfo.getOutput(manager).flush();
			}
		} catch (IOException e) {
			// A broken socket is noticed and handled by the reader thread.
		} finally {
			// done is set under this task's lock, so a wait on the task and isDone both see it.
			synchronized (this) {
				done = true;
				notifyAll();
			}
		}
	}

	public synchronized boolean isDone() {
		return done;
	}
}
