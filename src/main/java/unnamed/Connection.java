/*
 * Client side of a multiplexed network connection, driven by a state number that callers and
 * ServiceListener callbacks share. open registers with NetworkInfo and blocks until onOpened,
 * onClosed or onRefused moves the state off 1. close sends a release and blocks until a callback
 * ends the connection. stateLock guards the state and dataLock guards the incoming chunk queue.
 * The network fills the buffer handed out by getReceiveBuffer, onBufferFilled queues it, and
 * ConnectionInputStream drains the queue through the static package accessors.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class Connection implements ServiceListener
{
	public void open(String address)
			throws IOException
	{
		this.address = address;
		synchronized (stateLock)
		{
			// register is called while stateLock is held, so a callback taking stateLock on
			// another thread blocks until the wait below releases the lock.
			state = 1;
			NetworkInfo.getInstance().register(address, this);
			// Timed wait: onClosed, onRefused or onOpened moves the state off 1 and notifies
			// stateLock.
			while (state == 1)
			{
				try
				{
					stateLock.wait(500);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
		// State 3 comes only from onClosed arriving while the state is still 1, so only that
		// outcome raises here.
		if (state == 3)
		{
			throw new IOException("Connection failed");
		}
	}

	public void close()
	{
		synchronized (stateLock)
		{
			if (state == 2 || state == 1)
			{
				// State 4 lasts until onClosed, onRefused or onConnectionLost sets 5. The nested
				// synchronized on the same lock is reentrant and only wakes other waiters.
				state = 4;
				NetworkInfo.getInstance().sendRelease(address);
				synchronized (stateLock)
				{
					stateLock.notifyAll();
				}

			}
			// Waits with no timeout until onClosed, onRefused or onConnectionLost moves the state off 2 or
			// 4. From state 0 this returns at once.
			while (state == 2 || state == 4)
			{
				try
				{
					stateLock.wait();
				}
				catch (InterruptedException e)
				{
				}

			}
		}
		// The queue is emptied outside both locks, after the state has left 2 and 4.
		if (chunks != null)
		{
			chunks.removeAllElements();
		}
		chunks = null;
		currentChunk = null;
	}

	public boolean isOpen()
	{
		return state == 2;
	}

	public InputStream openInputStream()
			throws IOException
	{
		if (state != 2)
		{
			throw new IOException("Not connected!");
		}
		return (new ConnectionInputStream(this, null));
	}

	public DataInputStream getInputStream()
			throws IOException
	{
		return (new DataInputStream(openInputStream()));
	}

	public OutputStream getOutputStream()
			throws IOException
	{
		if (state != 2)
		{
			throw new IOException("Not connected!");
		}
		return (new ConnectionOutputStream(this));
	}

	public void onClosed(String alert)
	{
		synchronized (stateLock)
		{
			if (state == 1)
			{
				state = 3;
				stateLock.notifyAll();
			}
			// This is not an else branch. From state 1 the first test sets 3, which this test does
			// not match, so one call moves the state only once.
			if (state == 2 || state == 4)
			{
				state = 5;
				// Waking dataLock lets readers blocked in ConnectionInputStream see the new state
				// and throw once the queue is empty.
				synchronized (dataLock)
				{
					dataLock.notifyAll();
				}
				stateLock.notifyAll();
			}
		}
	}

	public void onOpened(String address)
	{
		synchronized (stateLock)
		{
			// Sets 2 whatever the prior state was, then releases the wait in open.
			state = 2;
			stateLock.notifyAll();
		}

	}

	public void onRefused(String status)
	{
		synchronized (stateLock)
		{
			if (state == 2)
			{
				state = 5;
				synchronized (dataLock)
				{
					dataLock.notifyAll();
				}

			}
			else
			{
				state = 5;
			}
			stateLock.notifyAll();
		}
	}

	public void onBufferFilled(String title)
	{
		synchronized (dataLock)
		{
			// Marks a chunk complete: flips and queues the buffer filled via getReceiveBuffer, then
			// wakes readers. currentChunk must be non-null here.
			currentChunk.flip();
			chunks.addElement(currentChunk);
			currentChunk = null;
			dataLock.notifyAll();
		}
	}

	public ByteBuffer getReceiveBuffer()
	{
		synchronized (dataLock)
		{
			// Lazily allocates a 1024-byte buffer, returned again on each call until onBufferFilled
			// queues it.
			if (currentChunk == null)
			{
				currentChunk = new FullBuffer(this, 1024);
			}
			return (currentChunk);
		}

	}

	public void onConnectionLost()
	{
		synchronized (stateLock)
		{
			state = 5;
			synchronized (dataLock)
			{
				dataLock.notifyAll();
			}
			stateLock.notifyAll();
		}
	}

	/**
	 * Give ConnectionInputStream access to the private fields. ConnectionInputStream calls them
	 * while holding the object returned by getDataLock.
	 */
	static int getState(Connection connectionRef)
	{
		return connectionRef.state;
	}

	static String getConnectionId(Connection connectionRef)
	{
		return connectionRef.address;
	}

	static Object getDataLock(Connection connectionRef)
	{
		return connectionRef.dataLock;
	}

	static Vector getChunks(Connection connectionRef)
	{
		return connectionRef.chunks;
	}

	private String address;
	private int state;
	private Object stateLock;
	private Object dataLock;
	private ByteBuffer currentChunk;
	int retryCount;
	private Vector chunks;
	
	{
		address = null;
		state = 0;
		// There are two monitors. onClosed, onRefused and onConnectionLost take dataLock while
		// already holding stateLock, always in that order.
		stateLock = new Object();
		dataLock = new Object();
		currentChunk = null;
		retryCount = 0;
		chunks = new Vector();
	}
}
