package unnamed;

class ChatSendTask
extends Task
{
   public ChatSendTask(ChatClient session, BinaryMessage message)
   {
      this.session = session;
      this.message = message;
   }
   public void execute()
   {
      // The message is dropped, not retried, when the session is no longer open.
      if (!ChatClient.isSessionOpen(session)) 
{
         return;
      }
      NetworkInfo.getInstance().send("chat", message.toBytes());
   }
   BinaryMessage message;
   private final ChatClient session;
}
