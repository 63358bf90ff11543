/*
 * Exchanges data with the network layer under the service name "data" as a ServiceListener, and
 * registers itself in the constructor. When the service opens, it sends three length-prefixed
 * blocks: the auth key, the owner's template and the owner's key name. Incoming bytes come through
 * a pair of calls. getReceiveBuffer allocates a buffer sized for the current phase, and
 * onBufferFilled decodes the filled buffer and moves the phase on. The phases read a 4-byte length
 * and the base text, then repeat a 4-byte length and a row of one UTF string per column, adding
 * each row to the owner. Close, refusal and connection loss reset the state.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Acts as a ServiceListener for the "data" service: sends the auth key and the
 * session's key values as length-prefixed blocks, then reads the reply
 * (length, block, length, block) and hands the decoded strings to the session.
 */
class DataContainer implements ServiceListener
{

    /**
     * True from onOpened until close, refusal or connection loss.
     */
    boolean busy;
    /**
     * The current receive buffer. Null means the next getReceiveBuffer call allocates a new one
     * for the current phase.
     */
    ByteBuffer buffer;

    int writeCount;

    /**
     * Byte counts taken from the most recent length headers, used to size the phase 1 and phase 3
     * buffers.
     */
    int firstLength;
    int secondLength;

    int counter;

    /**
     * The most recently decoded row. A new array is made for each row, so the one passed to the
     * owner is not overwritten by the next row.
     */
    String[] values;

    private int phase; // 0 = first length, 1 = first block, 2 = second length, 3 = second block

    private final PagedDataView owner;

    public DataContainer(PagedDataView owner)
    {
        this.owner = owner;

        buffer = null;
        writeCount = counter = 0;
        phase = 0;

        NetworkInfo.getInstance().register("data", this);
    }

    /**
     * Sends three blocks in order, each as a 4-byte big-endian size followed by the raw bytes, so
     * "abc" goes out as seven bytes with a size of 3. The size is the length of getBytes() in the
     * default encoding, which counts bytes, not characters.
     */
    public void sendData(String message)
    {
        // authentication

        {
            int size = AppConfig.getInstance().authKey.getBytes().length;

            ByteArrayOutputStream baos = new ByteArrayOutputStream(size +
                    4);

            DataOutputStream out = new DataOutputStream(baos);

            try
            {
                out.writeInt(size);
                out.write(AppConfig.getInstance().authKey.getBytes());
            }
            catch(IOException ioex)
            {
                // The IOException is logged and the block is still sent with whatever was written.
                Logger.log("error", "com.jallador.m2active.DataContainer", 349, "Error writing to BAOS");
            }

            byte[] arr = baos.toByteArray();

            NetworkInfo.getInstance().send("data", arr);
        }

        // primary

        {
            int size = PagedDataView.getTemplate(this.owner).getBytes().length;

            ByteArrayOutputStream baos = new ByteArrayOutputStream(size +
                    4);

            DataOutputStream out = new DataOutputStream(baos);

            try
            {
                out.writeInt(size);
                out.write(PagedDataView.getTemplate(this.owner).getBytes());
            }
            catch(IOException ioex)
            {
                Logger.log("error", "com.jallador.m2active.DataContainer", 363, "Error writing to BAOS");
            }

            byte[] arr = baos.toByteArray();

            NetworkInfo.getInstance().send("data", arr);
        }

        // secondary

        {
            int size = message.getBytes().length;

            ByteArrayOutputStream baos = new ByteArrayOutputStream(size +
                    4);

            DataOutputStream out = new DataOutputStream(baos);

            try
            {
                out.writeInt(size);
                out.write(message.getBytes());
            }
            catch(IOException ioex)
            {
                Logger.log("error", "com.jallador.m2active.DataContainer", 377, "Error writing to BAOS");
            }

            byte[] arr = baos.toByteArray();

            NetworkInfo.getInstance().send("data", arr);
        }
    }

    /**
     * The owner's key name is sent as the third block, after the auth key and the template.
     */
    public void onOpened(String name)
    {
        busy = true;

        sendData(PagedDataView.getKeyName(this.owner));
    }

    /**
     * Resetting to phase 0 means the next buffer asked for is a 4-byte length header.
     */
    public void onClosed(String msg)
    {
        // reset

        phase = 0;

        buffer = null;
        busy = false;
    }

    public void onBufferFilled(String value)
    {
        // a buffer has been filled, process it according to the phase

        try
        {
            if(phase == 0)
            {
                // read in total length
                byte[] data = buffer.getData();

                // Joins four bytes as a big-endian int. The mask stops sign extension, so the
                // bytes 0, 0, 1, 4 give 260.
                firstLength = (((int)(data[0]&0xFF)) << 24) + (((int)(data[1]&0xFF)) << 16) + (((int)(data[2]&0xFF)) << 8) + (int)(data[3]&0xFF);

                buffer = null; // free up

                data = null;

                // A length with the top bit set comes out negative, and it is treated like a lost
                // connection, which resets the phase and the buffer.
                if(firstLength < 0)
                {
                    Logger.log("error", "com.jallador.m2active.DataContainer", 400, "Invalid block length");
                    onConnectionLost();
                    return;
                }

                phase = 1;
            }
            else if(phase == 1)
            {
                byte[] data = buffer.getData();

                // The base text is decoded with the platform's default encoding.
                PagedDataView.setBaseText(this.owner, new String(data));

                data = null;
                buffer = null;

                // After the base text the phase moves between 2 and 3 for each row, and no end
                // marker is checked here, so rows keep coming until the service closes.
                phase = 2;

                counter = 0;
            }
            else if(phase == 2)
            {
                byte[] data = buffer.getData();

                secondLength = (((int)(data[0]&0xFF)) << 24) + (((int)(data[1]&0xFF)) << 16) + (((int)(data[2]&0xFF)) << 8) + (int)(data[3]&0xFF);

                data = null;

                buffer = null;

                if(secondLength < 0)
                {
                    Logger.log("error", "com.jallador.m2active.DataContainer", 413, "Invalid block length");
                    onConnectionLost();
                    return;
                }

                phase = 3; // read second buffer
            }
            else if(phase == 3)
            {
                byte[] chunk = buffer.getData();

                phase = 2;

                // One string is read for each owner column. Each readUTF reads a 2-byte length and
                // then modified UTF-8, so a block holding fewer strings throws EOFException, which
                // the handler below logs.
                values = new String[PagedDataView.getColumnCount(this.owner)];

                ByteArrayInputStream bais = new ByteArrayInputStream(chunk);
                DataInputStream dis = new DataInputStream(bais);

                for(int aa=0; aa<PagedDataView.getColumnCount(this.owner); aa++) // one string per entry
                {
                    values[aa] = dis.readUTF();
                }

                bais.close();
                dis.close();

                chunk = null; // done

                phase = 2;

                buffer = null; // always discard

                // The row is handed over only after every column has decoded.
                PagedDataView.addRowOf(this.owner, values);
            }
        }
        catch(Exception ex)
        {
            // Exceptions and Errors are only logged here; the phase and buffer are not reset.
            Logger.log("error", "com.jallador.m2active.DataContainer", 439, "Ex: ", ex);
        }
        catch(Error er)
        {
            Logger.log("error", "com.jallador.m2active.DataContainer", 442, "Er: ", er);
        }
    }


    /**
     * Returns the buffer already in use while it is not null. Otherwise the phase picks the size:
     * phase 1 with firstLength 260 gives a 260-byte buffer, and phases 0 and 2 give 4 bytes.
     */
    public ByteBuffer getReceiveBuffer()
    {
        if(buffer == null)
        {
            if(phase == 1)
                buffer = new ByteBuffer(firstLength);
            else if(phase == 3)
                buffer = new ByteBuffer(secondLength);
            else if(phase == 0 || phase == 2)
                buffer = new ByteBuffer(4); // always 4 (length)
        }

        return buffer;
    }

    /**
     * Only busy is cleared; the phase and buffer stay as they were.
     */
    public void onRefused(String m)
    {
        busy = false; // double fail safe
    }


    /**
     * Also called from onBufferFilled when a length header is negative.
     */
    public void onConnectionLost()
    {
        phase = 0; // reset
        buffer = null;
        busy = false;
    }
}
