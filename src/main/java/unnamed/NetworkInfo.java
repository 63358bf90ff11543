/*
 * Shares one socket among named service connections through a lazily created singleton. Public
 * calls wrap their work in task objects on a TaskQueue, and when no connection is up or queued
 * they first queue a ConnectionManager ahead of the caller's task. The run loop reads frames made
 * of a payload length, a connection id and the payload. Control frames go to handleMessage, which
 * binds, closes or drops entries in the name and id tables and notifies each ServiceListener peer.
 * Data frames are copied into that peer's receive buffer. On disconnect the streams are closed and
 * a ConnectionManager built with a true flag is queued; package-level static accessors let other
 * classes read and set the connection state.
 */
package unnamed;

import com.jallador.m2active.M2Active;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.SocketConnection;

public class NetworkInfo implements Runnable {
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static NetworkInfo instance;

        /**
         * Connect, register, release and send work all runs as tasks on this queue.
         */
        private TaskQueue taskQueue;

        private SocketConnection connection;

        private DataOutputStream outputStream;

        private DataInputStream inputStream;

        /**
         * Service name to ServiceConnection; open and refusal messages look entries up here, and
         * its monitor guards both tables in handleMessage.
         */
        private Hashtable requestsByName = new Hashtable();

        /**
         * Integer connection id to ServiceConnection, filled when an open message arrives; run
         * routes data frames through it.
         */
        private Hashtable requestsById = new Hashtable();

        /**
         * The run loop continues only while this is true; disconnect clears it and setConnected
         * sets it.
         */
        private boolean connected = false;

        /**
         * Set when a ConnectionManager is queued, which blocks queueing another until it is
         * cleared through setConnectScheduled.
         */
        private boolean connectScheduled = false;

        private boolean active = false;

        /**
         * Guards connected and connectScheduled inside scheduleConnect and disconnect.
         */
        Object lock = new Object();

        /**
         * Body of the most recent type 3 control message, returned by getAddress.
         */
        private byte[] lastPayload = null;
        
        volatile private int pendingBytes = 0;

        /**
         * Counts each frame's payload plus its 8 header bytes (two ints).
         */
        volatile private int bytesReceived = 0;

	private NetworkInfo() {
		taskQueue = new TaskQueue(M2Active.getInstance(), 9);
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized NetworkInfo getInstance() {
		if (instance == null) {
			instance = new NetworkInfo();
		}
		return instance;
	}
	
	public void register(String name, ServiceListener peer) {
		RegisterTask task = new RegisterTask(this, name, peer);
		enqueue(task);
	}

	public void sendRelease(String name) {
		ReleaseTask task = new ReleaseTask(this, name);
		enqueue(task);
	}

	public void send(String name, byte[] data) {
		SendTask task = new SendTask(this, name, data);
		enqueue(task);
	}

	/**
	 * The task's monitor is held before enqueueing, and isDone is checked again after every wakeup
	 * or swallowed interrupt, so the call returns only once the task reports done and a wakeup
	 * sent before wait begins is not lost.
	 */
	public void sendAndWait(String name, byte[] data) {
		SendTask task = new SendTask(this, name, data);
		synchronized (task) {
			enqueue(task);
			while (!task.isDone()) {
				try {
					task.wait();
				} catch (InterruptedException e) {
					// ignore silently
				}
			}
		}
	}

	/**
	 * The connect task is queued before the caller's task, so on a queue that runs tasks in order
	 * the connection attempt comes first.
	 */
	private void enqueue(Task task) {
		scheduleConnect();
		taskQueue.enqueue(task);
	}

        private void scheduleConnect() {
                synchronized (lock) {
                        // connectScheduled keeps at most one ConnectionManager queued until it is
                        // cleared.
                        if (!connected && !connectScheduled) {
                                connectScheduled = true;
                                ConnectionManager manager = new ConnectionManager(this);
                                taskQueue.enqueue(manager);
                        }
                }
        }

        /**
         * Reads length-prefixed packets from the socket while connected and
         * dispatches them by connection id: id 0 carries control messages,
         * other ids carry data for an open service connection.
         */
	public void run() {
		while (connected) {
			try {
				// Both header fields are big-endian ints; a negative length ends the session.
				int payLoadLength = inputStream.readInt();
				if (payLoadLength < 0) {
                                        disconnect();
					return;
				}
                                // A 100-byte payload adds 108 to the count.
                                bytesReceived += payLoadLength + 8;

				int connectionId = inputStream.readInt();
				// Connection id -1 is treated as an end-of-session signal.
				if (connectionId == -1) {
                                        disconnect();
					return;
				}

				if (connectionId == 0) {
					// Control payloads are read in pieces of at most 1024 bytes; a 2500-byte
					// payload takes reads of up to 1024, 1024 and 452 bytes, and read may return
					// fewer, so the loop continues until the full length is collected.
					int chunkSize = payLoadLength;
					if (chunkSize > 1024) chunkSize = 1024;
					byte[] chunk = new byte[chunkSize];
					ByteArrayOutputStream payLoad = new ByteArrayOutputStream(chunkSize);
					int totalRead = 0;
					while (totalRead < payLoadLength) {
						int toRead = payLoadLength - totalRead;
						if (toRead > chunk.length) toRead = chunk.length;
						int read = inputStream.read(chunk, 0, toRead);
						if (read == -1) {
                                                        disconnect();
							return;
						}

						payLoad.write(chunk, 0, read);
						totalRead += read;
					}
					
					handleMessage(payLoad.toByteArray());
				} else {
					// Ids become known only after an open message has bound them in handleMessage.
					ServiceConnection serviceConnection = (ServiceConnection) requestsById
							.get(new Integer(connectionId));
					if (serviceConnection != null) {
                                                int totalRead = 0;
                                                while (totalRead < payLoadLength) {
                                                        ByteBuffer receiveBuffer = null;
                                                        byte[] storage = null;
                                                        int read = -1;
                                                        try {
                                                                // Data is written straight into the peer's receive
                                                                // buffer at its position, at most remaining() bytes
                                                                // per read. Errors from the peer calls are
                                                                // swallowed, and a null buffer ends in the Throwable
                                                                // handler, which disconnects.
                                                                receiveBuffer = serviceConnection.peer.getReceiveBuffer();
                                                        } catch (Error e) {
                                                        }
                                                        try {
                                                                storage = receiveBuffer.getData();
                                                        } catch (Error e) {
                                                        }
                                                        int toRead = payLoadLength - totalRead;
                                                        // With 300 bytes still due and 120 free in the
                                                        // buffer, this pass reads at most 120; the rest
                                                        // comes on later passes.
                                                        if (receiveBuffer.remaining() < toRead)
                                                                toRead = receiveBuffer.remaining();
                                                        try {
                                                                read = inputStream.read(storage,
                                                                                receiveBuffer.getPosition(), toRead);
                                                        } catch (Error e) {
                                                        }
                                                        if (read == -1) {
                                                                disconnect();
                                                                return;
                                                        }

                                                        receiveBuffer.advance(read);

                                                        totalRead += read;
                                                        try {
                                                                // A filled buffer triggers onBufferFilled with the service
                                                                // name.
                                                                if (receiveBuffer.isFull()) {
                                                                        serviceConnection.peer
                                                                                        .onBufferFilled(serviceConnection.serviceName);
                                                                }
                                                        } catch (Throwable ex) {
                                                        }
                                                        // Yields between reads so other threads can run
                                                        // while a long payload streams in.
                                                        Thread.yield();
                                                }
					} else {
                                                // unknown connection: read and discard the payload
                                                int bufSize = payLoadLength;
                                                if (bufSize > 1024) bufSize = 1024;
                                                byte[] ignore = new byte[bufSize];
						int totalRead = 0;
						while (totalRead < payLoadLength) {
							int toRead = payLoadLength -totalRead;
							if (toRead > ignore.length) toRead = ignore.length;
							int read = inputStream.read(ignore, 0, toRead);
							if (read == -1) {
                                                                disconnect();
								return;
							}

							totalRead += read;
						}

                                                ignore = null;
					}
				}
                        } catch (IOException e)
                        {
                                disconnect();
                                return;
			} catch (Throwable t) {
				Logger.log("error", "com.jallador.m2active.SocketConnectionManager", 254,
						"Throwable in SocketConnectionManager run ",
						t.getClass().getName());
                                disconnect();
				return;
			}
		}

	}	

	/**
	 * The first byte selects the message type: 0 opened, 1 closed, 2 refused, 3 raw body. Any
	 * other value, including -1 from an empty message, matches no case and is ignored.
	 */
	private void handleMessage(byte[] message) throws IOException {
		DataInputStream dataInputStream = new DataInputStream(
				new ByteArrayInputStream(message));

		int type = dataInputStream.read();
		int connectionId = -1;
		String serviceName = null;
		switch (type) {
		case 0:
			// An open message binds the server's id to the pending request of that name and tells
			// the peer; a name with no pending request is ignored.
			connectionId = dataInputStream.readInt();
			serviceName = dataInputStream.readUTF();
			synchronized(requestsByName) {
				ServiceConnection serviceConnection = (ServiceConnection) requestsByName.get(serviceName);
				if (serviceConnection != null) {
					serviceConnection.connectionId = connectionId;
					requestsById.put(new Integer(connectionId), serviceConnection);
					serviceConnection.peer.onOpened(serviceName);
				}
			}
			break;
		case 1:
			connectionId = dataInputStream.readInt();
			// The requestsByName monitor also guards requestsById here.
			synchronized (requestsByName) {
				ServiceConnection serviceConnection = (ServiceConnection) requestsById.get(new Integer(connectionId));
				if (serviceConnection != null) {
					serviceConnection.peer.onClosed(serviceConnection.serviceName);
					// The name entry is removed only if it is still this connection (a refusal may
					// have removed it already), so a newer request under the same name is kept.
					if (requestsByName.get(serviceConnection.serviceName) == serviceConnection)
						requestsByName.remove(serviceConnection.serviceName);
					requestsById.remove(new Integer(connectionId));
				}
			}
			break;
		case 2:
			// The first string is read and discarded; the second is the service name.
			dataInputStream.readUTF();
			serviceName = dataInputStream.readUTF();
			synchronized(requestsByName) {
				ServiceConnection serviceConnection = (ServiceConnection) requestsByName.get(serviceName);
				if (serviceConnection != null) {
					serviceConnection.peer.onRefused(serviceConnection.serviceName);
					requestsByName.remove(serviceConnection.serviceName);
				}
			}
			break;
		case 3:
			// available() on a ByteArrayInputStream is the exact count of bytes left, so the body
			// is everything after the type byte.
			byte[] messageBody = new byte[dataInputStream.available()];
			dataInputStream.read(messageBody);
			lastPayload = messageBody;
			break;
		}
	}

	/**
	 * Repeated calls return early once disconnected. Close errors are ignored, and a draining
	 * ConnectionManager is queued unless one is already pending.
	 */
	private synchronized void disconnect() {
                // Both this object's monitor and lock are held, so the check-and-clear of
                // connected cannot interleave with scheduleConnect.
                synchronized (lock) {
                        if (!connected) return;
                        // Clearing the flag first also stops the run loop at its next check.
                        connected = false;                
                        if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
			}
                        }
                        if (outputStream != null) {
			try {
				outputStream.close();
                        } catch (IOException e) {
			}
                        }
                        try {
                                connection.close();
                        } catch (IOException e) {
                        }

                        // References are dropped so the getters return null until a new socket and
                        // streams are set.
                        inputStream = null;
                        outputStream = null;
                        connection = null;
                        if (active) {
                        }
                        if (!connected && !connectScheduled) {
                                connectScheduled = true;
                                Task reconnectTask = new ConnectionManager(this, true);
                                taskQueue.enqueue(reconnectTask);
                        }
                }
	}

        /**
         * Returns null until the first type 3 message has arrived.
         */
        public byte[] getAddress() {
                return lastPayload;
        }

        /**
         * These static accessors give other package classes the private state; unlike
         * scheduleConnect and disconnect, they take no lock.
         */
        static boolean isConnected(NetworkInfo info) {
                return info.connected;
        }

        static void setConnected(NetworkInfo info, boolean connected) {
                info.connected = connected;
        }

        static boolean isConnectScheduled(NetworkInfo info) {
                return info.connectScheduled;
        }

        static void setConnectScheduled(NetworkInfo info, boolean connectScheduled) {
                info.connectScheduled = connectScheduled;
        }

        /** True once a connection has been made, so a later connect is a reconnect. */
        static boolean isActive(NetworkInfo info) {
                return info.active;
        }

        static void setActive(NetworkInfo info, boolean active) {
                info.active = active;
        }

        static Hashtable getRequestsByName(NetworkInfo info) {
                return info.requestsByName;
        }

        static Hashtable getRequestsById(NetworkInfo info) {
                return info.requestsById;
        }

        static SocketConnection getSocket(NetworkInfo info) {
                return info.connection;
        }

        static void setSocket(NetworkInfo info, SocketConnection connection) {
                info.connection = connection;
        }

        static DataOutputStream getOutput(NetworkInfo info) {
                return info.outputStream;
        }

        static void setOutput(NetworkInfo info, DataOutputStream output) {
                info.outputStream = output;
        }

        static void setInput(NetworkInfo info, DataInputStream input) {
                info.inputStream = input;
        }
}
