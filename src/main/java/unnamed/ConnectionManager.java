/*
 * Opens the socket connection to the multiplexer for one link, unless that link is already
 * connected. If asked, it first empties the link's two request tables under a lock and keeps each
 * request's peer. It makes one open attempt. If that fails, it waits, shows the connection screen
 * and retries every 2.5 seconds while the link stays connected-scheduled. After a successful
 * connect it tells the kept peers that the connection was lost, and it always ends by clearing the
 * connect-scheduled flag under link.lock.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * Attempts to (re)open the socket connection to the multiplexer and
 * keeps retrying while the link asks for it.
 */
class ConnectionManager extends Task
{
    /**
     * Shown only after the first open attempt fails, and hidden once the retry loop exits.
     */
    private ConnectionScreen connectionScreen;

    private ConnectingOverlay connectingOverlay;

    /**
     * When set, pending and sent requests are discarded before
     * connecting; their hosts are refreshed if the link is still
     * closed afterwards.
     */
    private boolean drainPending;

    /**
     * Every NetworkInfo static call in this class takes this link, so all socket, stream and flag
     * state is kept on it.
     */
    private final NetworkInfo link;

    public ConnectionManager(NetworkInfo link)
    {
        this.link = link;

        this.connectionScreen = new ConnectionScreen(this.link);

        this.connectingOverlay = new ConnectingOverlay(this.link);
    }

    /**
     * Same as the one-argument constructor, but it also sets whether pending requests are drained
     * before connecting.
     */
    public ConnectionManager(NetworkInfo link, boolean drainPending)
    {
        this.link = link;

        this.connectionScreen = new ConnectionScreen(this.link);

        this.connectingOverlay = new ConnectingOverlay(this.link);

        this.drainPending = drainPending;
    }

    public void execute()
    {
        if(NetworkInfo.isConnected(link))
        {
            return;
        }

        Vector pending = null;

        // if pending requests should be drained/discarded
        if(drainPending)
        {
            // Locking on the by-name table makes copying the peers and clearing both tables one
            // step for any other code that locks the same object.
            synchronized(NetworkInfo.getRequestsByName(link))
            {
                // copy the requests' hosts so we can discard pending and sent requests
                pending = new Vector();

                for(Enumeration en = NetworkInfo.getRequestsByName(link).elements();
                    en.hasMoreElements();)
                {
                    ServiceConnection request;

                    request = (ServiceConnection)en.nextElement();

                    if(request!=null)
                    {
                        pending.addElement(request.peer);
                    }
                }

                // Both the by-name and the by-id tables are emptied, so no request survives under
                // either key.
                NetworkInfo.getRequestsByName(link).clear();
                NetworkInfo.getRequestsById(link).clear();
            }
        }


        if(NetworkInfo.isActive(link))
        {
            connectingOverlay.dismiss();
        }

        // actual open call
        open();

        if(NetworkInfo.isConnected(link))
        {
            this.connectingOverlay.show();
        }
        else
        {
            try
            {
                // The interrupt is ignored, so an interrupted sleep just moves on to the retry
                // phase early.
                Thread.sleep(2500); // short delay
            }
            catch(InterruptedException ex1)
            {
            }

            this.connectingOverlay.show();
            this.connectionScreen.show();

            // The loop stops when a connect succeeds or when other code clears the
            // connect-scheduled flag; until one of those happens it keeps trying every 2.5
            // seconds.
            while(!NetworkInfo.isConnected(link) && NetworkInfo.isConnectScheduled(link))
            {
                open();

                if(!NetworkInfo.isConnected(link))
                {
                    try
                    {
                        Thread.sleep(2500); // short delay
                    }
                    catch(InterruptedException ex1)
                    {
                    }
                }
            }

            this.connectionScreen.hide();
        }

        // pending is null unless drainPending was set, and peers are notified only when the link
        // ended up connected.
        if(NetworkInfo.isConnected(link) && pending!=null)
        {
            // tell them it failed
            for(Enumeration e = pending.elements();e.hasMoreElements();)
            {
                ((ServiceListener)e.nextElement()).onConnectionLost();
            }

        }

        // clear semaphore
        synchronized(link.lock)
        {
          // Clearing the flag lets a later caller schedule a new connection attempt.
          NetworkInfo.setConnectScheduled(link, false);
        }
    }

    private void open()
    {
        try
        {
            String url = "socket://" + AppConfig.getInstance().multiplexer;

            // The false argument asks Connector for no timeout exceptions, and the new socket is
            // stored on the link.
            NetworkInfo.setSocket(link, (SocketConnection)Connector.open(url, Connector.READ_WRITE, false));

            // Each socket option has its own try block, so an option the platform rejects does not
            // stop the open.
            try
            {
                NetworkInfo.getSocket(link).setSocketOption(SocketConnection.KEEPALIVE, 1);
            }
            catch(Exception e)
            {
            }

            try
            {
                NetworkInfo.getSocket(link).setSocketOption(SocketConnection.DELAY, 0);
            }
            catch(Exception e)
            {
            }

            try
            {
                NetworkInfo.getSocket(link).setSocketOption(SocketConnection.LINGER, 5);
            }
            catch(Exception e)
            {
            }

            System.out.println("Options set, getting streams");

            NetworkInfo.setOutput(link, NetworkInfo.getSocket(link).openDataOutputStream());
            NetworkInfo.setInput(link, NetworkInfo.getSocket(link).openDataInputStream());

            // Writes a fixed nine-byte opening sequence, two ints and one byte, before the link is
            // marked connected.
            NetworkInfo.getOutput(link).writeInt(5);
            NetworkInfo.getOutput(link).writeInt(0);
            NetworkInfo.getOutput(link).write(3);

            // Connected and active are set only after the streams and the opening bytes succeed.
            // Any exception is swallowed, so callers learn about failure only through isConnected.
            NetworkInfo.setConnected(link, true);
            NetworkInfo.setActive(link, true);

            // The link itself is the Runnable, and it gets a new thread on each successful open.
            new Thread(link).start();

        }
        catch(Exception e)
        {
        }
    }
}
