/*
 * An InputStream over a Connection's queue of received ByteBuffers, consuming bytes from the head
 * chunk under the connection's data lock. Reads block while the queue is empty and the state is 2.
 * They throw once the queue is empty and the state is anything else, so data queued before a close
 * can still be read. A chunk that has been fully consumed is removed from the queue and released.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

class ConnectionInputStream
extends InputStream
{
   private final Connection connectionRef;

   public int available()
   throws IOException
   {
      synchronized (Connection.getDataLock(connectionRef)) 
{
         if (Connection.getChunks(connectionRef).size() == 0 && Connection.getState(connectionRef) != 2) 
{
            throw new IOException("Not connected!");
         }
         if (Connection.getChunks(connectionRef).size() == 0) 
{
            return 0;
         }
         // Counts only the head chunk, not the whole queue: chunks with 10 and 20 bytes remaining
         // give 10.
         return (((ByteBuffer)(Connection.getChunks(connectionRef).elementAt(0))).remaining());
      }
   }

   public int read()
   throws IOException
   {
      synchronized (Connection.getDataLock(connectionRef)) 
{
         // The condition is rechecked after every wakeup, because onBufferFilled and the state
         // callbacks wake all waiting readers at once.
         while (Connection.getChunks(connectionRef).size() == 0 && Connection.getState(connectionRef) == 2) 
{
            try 
{
               Connection.getDataLock(connectionRef).wait();
            } catch (InterruptedException e) 
{}
         }
         if (Connection.getChunks(connectionRef).size() == 0 && Connection.getState(connectionRef) != 2) 
{
            throw new IOException("Not connected!");
         }
         ByteBuffer rec = ((ByteBuffer)(Connection.getChunks(connectionRef).elementAt(0)));
         byte b = rec.getData()[rec.getPosition()];
         rec.advance(1);
         if (rec.remaining() == 0) 
{
            Connection.getChunks(connectionRef).removeElementAt(0);
            rec.release();
         }
         // Masks to 0..255, so the byte 0xFF returns 255 rather than -1, which would mean end of
         // stream.
         return b & 0xFF;
      }
   }

   public int read(byte[] b)
   throws IOException
   {
      return read(b, 0, b.length);
   }

   public int read(byte[] b, int offs, int len)
   throws IOException
   {
      synchronized (Connection.getDataLock(connectionRef)) 
{
         while (Connection.getChunks(connectionRef).size() == 0 && Connection.getState(connectionRef) == 2) 
{
            try 
{
               Connection.getDataLock(connectionRef).wait();
            } catch (InterruptedException e) 
{}
         }
         if (Connection.getChunks(connectionRef).size() == 0 && Connection.getState(connectionRef) != 2) 
{
            throw new IOException("Not connected!");
         }
         ByteBuffer rec = ((ByteBuffer)(Connection.getChunks(connectionRef).elementAt(0)));
         // Copies from a single chunk per call: asking for 100 bytes with 30 left in the head
         // chunk returns 30. The next call continues with the next chunk.
         if (rec.remaining() < len) 
{
            len = rec.remaining();
         }
         System.arraycopy(rec.getData(), rec.getPosition(), b, offs, len);
         rec.advance(len);
         if (rec.remaining() == 0) 
{
            Connection.getChunks(connectionRef).removeElementAt(0);
            rec.release();
         }
         return len;
      }
   }

   private ConnectionInputStream(Connection conn)
   {
      connectionRef = conn;
   }

   /**
    * The token only selects this constructor; Connection passes null.
    */
   ConnectionInputStream(Connection conn, PrivateAccessToken token)
   {
      this(conn);
   }
}
