/*
 * Builds an eight-byte message with DataOutputStream, big-endian: a length field of 4 followed by
 * the int 10.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Identify as a client.
 */
public class HelloPacket extends BinaryMessage
{

    public byte[] toBytes()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        DataOutputStream dos = new DataOutputStream(bytes);

        try
        {
            dos.writeInt(4); // data length
            dos.writeInt(10);
        }
        catch(IOException e)
        {
            // not thrown for ByteArrayOutputStream
        }

        return bytes.toByteArray();
    }
}
