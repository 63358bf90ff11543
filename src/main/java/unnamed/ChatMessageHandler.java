/*
 * Decodes one binary chat message on a task queue. It reads an int type tag from the byte array,
 * then reads that type's fields and applies them to the owning ChatClient, either through its
 * static accessors or through its notices, pendingImages and maxUsers fields. Types 1 to 6, 8 and
 * 9 are handled; 7 and any other value are only logged. An IOException while reading, such as from
 * a truncated payload, ends decoding silently.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

class ChatMessageHandler
  extends Task
{
  byte[] data;
  private final ChatClient owner;
  
  public ChatMessageHandler(ChatClient owner, byte[] data)
  {
    this.owner = owner;
    this.data = data;
  }
  
  public void execute()
  {
    ByteArrayInputStream byteStream = new ByteArrayInputStream(this.data);
    DataInputStream input = new DataInputStream(byteStream);
    try
    {
      int type = input.readInt();
      switch (type)
      {
      case 1: 
      {
        String userId = input.readUTF();
        String userName = input.readUTF();
        int status = input.readInt();
        String statusText = input.readUTF();
        ChatClient.setContactStatusOf(this.owner, userId, userName, status);
        // Before the client is ready, each non-zero status adds a tooltip notice. Once it is
        // ready, a delayed-notify thread starts only when no activity has been recorded yet,
        // meaning the last activity is 0.
        if (!ChatClient.isReady(this.owner))
        {
          if (status != 0) {
            this.owner.notices.add(new Tooltip(-1, ChatClient.getNoticeY(), userName + " is " + statusText, 30));
          }
        }
        else if (ChatClient.getLastActivity(this.owner) == 0L) {
          new Thread(new DelayedNotifyTask(this.owner)).start();
        }
        // The timestamp is updated after the check above, so only the first status message seen
        // after readiness can start the thread.
        ChatClient.setLastActivity(this.owner, System.currentTimeMillis());
        break;
      }
      case 2: 
      {
        String notice = input.readUTF();
        this.owner.notices.add(new Tooltip(-1, ChatClient.getNoticeY(), notice, 30));
        break;
      }
      case 3: 
      {
        int status = input.readInt();
        // The status text is read only to advance the stream past it, and is then discarded.
        input.readUTF();
        ChatClient.setStatusOf(this.owner, status);
        break;
      }
      case 4: 
      {
        String imageUrl = input.readUTF();
        this.owner.loadUserImage(imageUrl);
        break;
      }
      case 5: 
        this.owner.maxUsers = input.readInt();
        break;
      case 6: 
      {
        String userId = input.readUTF();
        String userName = input.readUTF();
        Vector parts = ChatMessage.readParts(input);
        ChatClient.receiveMessageOf(this.owner, userId, userName, parts, true);
        break;
      }
      case 8: 
      {
        String imageId = input.readUTF();
        String imageUrl = input.readUTF();
        this.owner.pendingImages.put(imageId, imageUrl);
        ChatClient.loadImageOf(this.owner, imageId);
        break;
      }
      case 9: 
      {
        int delay = input.readInt();
        ChatClient.requestStatusUpdateOf(this.owner, delay);
        break;
      }
      default: 
        Logger.log("error", "com.jallador.m2active.ChatClient", 348, "Received unknown message, type: ", type);
      }
    }
    catch (IOException e) {}
  }
}
