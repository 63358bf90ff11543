/*
 * Sends the owner MessageSender's whole content, from 0 to getLength, and discards any exception
 * the send throws.
 */
package unnamed;

class MessageSendRunnable
implements Runnable
{
   private final MessageSender owner;
   public void run()
   {
      try 
{
         MessageSender.send(owner, 0, MessageSender.getLength(owner));
      } catch (Exception e) 
{
         ;
      }
   }
   private MessageSendRunnable(MessageSender instance)
   {
      owner = instance;
   }
   MessageSendRunnable(MessageSender instance, PrivateAccessToken token)
   {
      this(instance);
   }
}
