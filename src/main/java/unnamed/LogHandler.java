package unnamed;

public abstract class LogHandler
{
   public abstract void handle(LogRecord record);
   /**
    * Optional; Logger.close calls it, and the default does nothing.
    */
   public void flush()
   {}
}
