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
    private Pinger pinger;

    private Reconnector reconnector;

    /**
     * When set, pending and sent requests are discarded before
     * connecting; their hosts are refreshed if the link is still
     * closed afterwards.
     */
    private boolean drainPending;

    private final NetworkInfo link;

    public ConnectionManager(NetworkInfo link)
    {
        this.link = link;

        this.pinger = new Pinger(this.link);

        this.reconnector = new Reconnector(this.link, null);
    }

    public ConnectionManager(NetworkInfo link, boolean drainPending)
    {
        this.link = link;

        this.pinger = new Pinger(this.link);

        this.reconnector = new Reconnector(this.link, null);

        this.drainPending = drainPending;
    }

    public void execute()
    {
        if(NetworkInfo.isClosed(link))
        {
            return;
        }

        Vector pending = null;

        // if pending requests should be drained/discarded
        if(drainPending)
        {
            synchronized(NetworkInfo.getPending(link))
            {
                // copy the requests' hosts so we can discard pending and sent requests
                pending = new Vector();

                for(Enumeration en = NetworkInfo.getPending(link).elements();
                    en.hasMoreElements();)
                {
                    ServiceConnection request;

                    request = (ServiceConnection)en.nextElement();

                    if(request!=null)
                    {
                        pending.addElement(request.peer);
                    }
                }

                NetworkInfo.getPending(link).clear();
                NetworkInfo.getSent(link).clear();
            }
        }


        if(NetworkInfo.isReconnectRequested(link))
        {
            reconnector.cancel();
        }

        // actual open call
        open();

        if(NetworkInfo.isClosed(link))
        {
            this.reconnector.start();
        }
        else
        {
            try
            {
                Thread.sleep(2500); // short delay
            }
            catch(InterruptedException ex1)
            {
            }

            this.reconnector.start();
            this.pinger.start();

            while(!NetworkInfo.isClosed(link) && NetworkInfo.shouldRetry(link))
            {
                open();

                if(!NetworkInfo.isClosed(link))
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

            this.pinger.stop();
        }

        if(NetworkInfo.isClosed(link) && pending!=null)
        {
            // tell them it failed
            for(Enumeration e = pending.elements();e.hasMoreElements();)
            {
                ((PageHost)e.nextElement()).refresh();
            }

        }

        // clear semaphore
        synchronized(link.lock)
        {
          NetworkInfo.setClosed(link, false);
        }
    }

    private void open()
    {
        try
        {
            String url = "socket://" + AppConfig.getInstance().multiplexer;

            NetworkInfo.setSocket(link, (SocketConnection)Connector.open(url, Connector.READ_WRITE, false));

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

            NetworkInfo.getOutput(link).writeInt(5);
            NetworkInfo.getOutput(link).writeInt(0);
            NetworkInfo.getOutput(link).write(3);

            NetworkInfo.setConnected(link, true);
            NetworkInfo.setActive(link, true);

            new Thread(link).start();

        }
        catch(Exception e)
        {
        }
    }
}
