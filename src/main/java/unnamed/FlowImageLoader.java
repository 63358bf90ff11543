package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A loader for images.
 *
 */
class FlowImageLoader implements ServiceListener
{
    /** The buffer to read to. */
    private ByteBuffer buffer = null;
    
    /** Buffer for URLs to be loaded. */
    private Vector pending = new Vector();
    
    /** The set up state of the flow. */
    private static boolean ready = false;
    
    /** True if a loading is already scheduled. */
    private static boolean scheduled = false;
    
    /** The state for multi-buffer mode */
    private int state = 0;
    
    /** Size of next page. */
    private int frameSize = 0;
    
    /**
     * Made only by Cleaner.
     */
    FlowImageLoader()
    {
    }
    
    /**
     * Request loading of the given URL, queueing it until the flow is set up.
     *
     * @param url the url to load
     */
    public void submit(String url)
    {
        // Queueing and the switch to direct writes share one lock with onOpened, so a url
        // submitted during the drain waits and is then written after the queued ones.
        synchronized (this) {
            if (!ready) {
                pending.addElement(url);
                // The "image" flow is registered once per set-up; later urls only wait in pending.
                if (!scheduled) {
                    scheduled = true;
                    NetworkInfo.getInstance().register("image", this);
                }
            } else {
                writeImage(url);
            }
        }
    }
    
    /**
     * Write request frame.
     *
     * The frame layout bytewise is<br>
     * URL (encoded as UTF)
     *
     * @param url the url to request
     */
    private void writeImage(final String url)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // writeUTF writes a two-byte length before the modified UTF-8 bytes, so a url longer
            // than 65535 encoded bytes throws UTFDataFormatException, which is an IOException.
            dos.writeUTF(url);
            NetworkInfo.getInstance().send("image", baos.toByteArray());
            baos.close();
            baos = null;
            dos.close();
            dos = null;
        } catch (IOException e) {
            Logger.log("error", "com.jallador.m2active.FlowImageLoader", 275, "IOE: Should not happen!");
        }
    }
    
    /**
     * Alert presented does terminate all loading.
     */
    public void onClosed(String msg)
    {
        synchronized (this) {
            state = 0;
            ready = false;
            scheduled = false;
        }
    }
    
    /**
     * Task to navigate to does set up the flow.
     */
    public void onOpened(String task)
    {
        synchronized (this) {
            // The auth key always goes out as the first frame, before any queued url.
            writeImage(AppConfig.getInstance().authKey);
            // Queued urls are drained oldest first, in submission order.
            while (pending.size() > 0) {
                String url = (String) pending.elementAt(0);
                pending.removeElementAt(0);
                writeImage(url);
            }
            // Set only after the drain, so submit keeps queueing until every pending url has been
            // written.
            ready = true;
            scheduled = false;
        }
    }
    
    /**
     * Ignore status string.
     */
    public void onRefused(String s)
    {
        scheduled = false;
    }
    
    /**
     * Refresh just re-inits the state machinery.
     */
    public void onConnectionLost()
    {
        synchronized (this) {
            ready = false;
            // scheduled is set because register is called right here, so a submit in the meantime
            // only queues.
            scheduled = true;
            state = 0;
            NetworkInfo.getInstance().register("image", this);
        }
    }
    
    /**
     * Updates the internal state machinery and stores primary information of
     * reply.
     */
    public void onBufferFilled(String mime)
    {
        // If we are waiting for the frame size.
        if (state == 0) {
            // Store frame size.
            try {
                // Reply frames come in two steps: state 0 reads a four-byte big-endian size, then
                // state 1 reads a frame of that size and hands it to a FlowImageTask.
                ByteArrayInputStream bais;
                DataInputStream dis;
                bais = new ByteArrayInputStream(buffer.getData());
                dis = new DataInputStream(bais);
                int size = dis.readInt();
                // A negative size would give a negative-sized buffer in state 1, so the flow is
                // released instead.
                if (size < 0) {
                    throw new IOException("Invalid frame size: " + size);
                }
                frameSize = size;
            } catch (IOException e) {
                NetworkInfo.getInstance().sendRelease("image");
            }
            
            state = 1;
        }
        // ... else just finished with second buffer.
        else if (state == 1) {
            Cleaner.getScheduler().enqueue(new FlowImageTask(buffer.getData()));
            state = 0;
        }
        
        // Dropped so that getReceiveBuffer makes a buffer sized for the next state.
        buffer = null;
    }
    
    /**
     * Return current buffer where to read bytes to.
     *
     * @return the current buffer to read bytes to
     */
    public ByteBuffer getReceiveBuffer()
    {
        // The size follows the state: 4 bytes for the size prefix, then frameSize bytes. For
        // example, a prefix of 0x00000120 gives a 288-byte buffer.
        if (buffer == null) {
            if (state == 0) {
                buffer = new ByteBuffer(4);
            } else if (state == 1) {
                buffer = new ByteBuffer(frameSize);
            }
        }
        return buffer;
    }
}
