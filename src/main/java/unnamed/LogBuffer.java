/*
 * Log handler that keeps the 50 most recent records in memory and, for each error or fatal record,
 * starts a new thread running a LogUploader given this buffer.
 */
package unnamed;

import java.util.Vector;

public class LogBuffer extends LogHandler
{
  Vector entries = new Vector();

  public void handle(LogRecord record) {
    // keep only the 50 most recent entries
    synchronized (this.entries) {
      this.entries.addElement(record);
      if (this.entries.size() > 50) {
        this.entries.removeElementAt(0);
      }
    }
    if ((record.level.equals("error")) || (record.level.equals("fatal"))) {
      LogUploader uploader = new LogUploader(this);
      new Thread(uploader).start();
    }
  }
}
