/*
 * A static logging hub. Every log call builds a LogRecord, prints it and any throwable to standard
 * output, and keeps it in a bounded in-memory list. It also refreshes an on-screen TextBox when
 * one is set and passes the record to each registered LogHandler. The overloads that take a plain
 * value or a non-Throwable object fold it into the message and end in the Throwable overload.
 * commandAction restores the saved screen when the log box's command fires, and close flushes all
 * handlers.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class Logger
implements CommandListener
{
   public static final void log(String level, String className, int lineno,
        Object msg, Object trowable)
   {
      // A non-Throwable argument is appended to the message. A null Object also lands here and
      // appends the text null, so msg "x" gives "xnull".
      if (trowable instanceof Throwable) 
{
         log(level, className, lineno, msg, (Throwable) trowable);
      }
       else 
{
         log(level, className, lineno,  new StringBuffer().append(
               msg.toString()).append(trowable).toString());
      }
   }
   public static final void log(String level, String className, int lineno,
        Object msg, int value)
   {
      log(level, className, lineno,  new StringBuffer().append(
            msg.toString()).append(value).toString());
   }
   public static final void log(String level, String className, int lineno,
        Object msg)
   {
      // The null literal binds to the more specific Throwable overload, so nothing is appended to
      // the message.
      log(level, className, lineno, msg, null);
   }
   public static final void log(String level, String className, int lineno,
        Throwable trowable)
   {
      log(level, className, lineno, "Error", trowable);
   }
   public static final void log(String level, String className, int lineno,
	   Object msg, Throwable trowable)
   {
      // Every overload ends in this one, so disabled silences all of them.
      if (disabled) 
{
         return;
      }
      String throwableStr = null;
      if (trowable != null) 
{
         throwableStr = trowable.toString();
      }
      LogRecord logEntry = new LogRecord(className, lineno, System
            .currentTimeMillis(), level, msg.toString(), throwableStr);
      System.out.println(logEntry.toString());
      if (trowable != null) 
{
         trowable.printStackTrace();
      }
      entries.add(logEntry);
      // At most 98 entries are kept: adding a 99th drops the oldest.
      if (entries.size() > 98) 
{
         entries.removeAt(0);
      }
      if (logBox != null) 
{
         refreshLogBox();
      }
      if (handlers != null) 
{
         for (int h = 0; h < handlers.length; h++) 
{
            LogHandler handler = handlers[h];
            try 
{
               handler.handle(logEntry);
            } catch (Exception e) 
{
               // A failing handler trims the list to the 5 newest entries before its error record
               // is added. The loop then continues with the next handler.
               e.printStackTrace();
               LogRecord errorEntry = new LogRecord("de.enough.polish.log.LogHandler", -1,
                     System.currentTimeMillis(), "error",
                     "Unable to handle log entry", e.toString());
               while (entries.size() > 5) 
{
                  entries.removeAt(0);
               }
               entries.add(errorEntry);
            }
         }
      }
   }
   private static final void refreshLogBox()
   {
      StringBuffer buffer =  new StringBuffer();
      int maxSize = logBox.getMaxSize();
      LogRecord[] records = ((LogRecord[])entries.toArray(
            new LogRecord[entries.size()]));
      // Walks from newest to oldest and stops once the text reaches the box's maximum size, so the
      // most recent entries come first.
      for (int i = records.length - 1; buffer.length() < maxSize && i >= 0; i--) 
{
         buffer.append(records[i].toString()).append('\n');
      }
      // Cuts the text to maxSize - 1 characters: with a maximum of 500 and 530 characters built,
      // 499 remain.
      if (buffer.length() >= maxSize) 
{
         buffer.delete(maxSize - 1, buffer.length());
      }
      logBox.setString(buffer.toString());
   }
   public void commandAction(Command cmnd, Displayable displayable)
   {
      // Clearing logBox first makes later log calls stop refreshing it. Then the saved screen is
      // shown and both saved references are dropped.
      logBox = null;
      Display display = savedDisplay;
      savedDisplay = null;
      Displayable nextScreen = savedDisplayable;
      savedDisplayable = null;
      SceneCanvas.show(display, nextScreen);
   }
   public static void close()
   {
      if (handlers != null) 
{
         for (int h = 0; h < handlers.length; h++) 
{
            LogHandler handler = handlers[h];
            try 
{
               handler.flush();
            } catch (Exception e) 
{
               e.printStackTrace();
            }
         }
      }
   }
   public static boolean disabled;
   public static final Command returnCommand =  new Command("Return",
         Command.SCREEN, 1);
   private static Displayable savedDisplayable;
   private static Display savedDisplay;
   private static TextBox logBox;
   private static final ItemList entries = new ItemList(100);
   private static LogHandler[] handlers;
   
   static
   {
      // From class load on, every log record is also passed to a LogBuffer.
      handlers =  new LogHandler[1];
      handlers[0] =  new LogBuffer();
   }
}
