/*
 * Tells the network that a named service connection is closed. Under the requests-by-name lock it
 * looks up the service and writes a release frame to NetworkInfo's output. It then notifies the
 * peer and removes the service from both request maps.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ReleaseTask
extends Task
{
   private final NetworkInfo manager;
   public void execute()
   {
      if (!NetworkInfo.isConnected(manager)) 
{
         return;
      }
      synchronized (NetworkInfo.getRequestsByName(manager)) 
{
         ServiceConnection service =  (ServiceConnection) NetworkInfo
               .getRequestsByName(manager).get(key);
         if (service == null) 
{
            return;
         }
         ByteArrayOutputStream buffer =  new ByteArrayOutputStream();
         DataOutputStream stream =  new DataOutputStream(buffer);
         // Length 9 counts the bytes after itself: the zero int (4), the single byte (1) and the
         // connection id int (4).
         int msgLength = 9;
         try 
{
            stream.writeInt(msgLength);
            stream.writeInt(0);
            stream.write(1);
            stream.writeInt(service.connectionId);
            stream.flush();
            NetworkInfo.getOutput(manager).write(
                  buffer.toByteArray());
            NetworkInfo.getOutput(manager).flush();
         } catch (IOException e) 
{
            // The finally block still runs on this return, so the peer is notified and both maps
            // are cleared even when the write fails.
            return;
         }  finally 
{
            stream = null;
            buffer = null;
            service.peer.onClosed(service.serviceName);
            NetworkInfo.getRequestsByName(manager).remove(
                  service.serviceName);
            NetworkInfo.getRequestsById(manager).remove(
                  new Integer(service.connectionId));
         }
      }
   }
   public ReleaseTask(NetworkInfo instance, String serviceName)
   {
      manager = instance;
      key = serviceName;
   }
   private String key;
}
