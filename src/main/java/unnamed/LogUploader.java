package unnamed;

import com.jallador.m2active.M2Active;

import java.io.IOException;

/**
 * Posts the buffered log entries as one text body to the configured log URL, holding the entries
 * lock for the whole build and send. Its own failure is not logged, so it starts no other upload.
 */
public class LogUploader implements HttpListener, Runnable {

    private final LogBuffer owner;

    public LogUploader(LogBuffer logger) {
        this.owner = logger;
    }

    public void run() {
        try {
            NetworkFacade network = new NetworkFacade();
            // Holding the lock keeps the entries vector from changing while it is read.
            synchronized (this.owner.entries) {
                StringBuffer sb = new StringBuffer();
                sb.append("Last entries:\n");
                for (int i = 0; i < this.owner.entries.size(); i++) {
                    LogRecord rec = (LogRecord) this.owner.entries.elementAt(i);
                    sb.append(rec.thread + " - " + rec.toString() + "(" + rec.line + ")\n");
                }
                network.postData(AppConfig.getInstance().logUrl, sb.toString(), 0L, this, null, false);
            }
        } catch (IOException ex) {
        } catch (Exception e) {
            M2Active.getInstance().showFatalError("HttpLog UCEX: " + e.getMessage(), false);
        } catch (Error err) {
            M2Active.getInstance().showFatalError("HttpLog UCER: " + err.getClass() + ", " + err.getMessage(), false);
        }
    }

    public void onError(int value) {
    }

    public void onResponse(HttpResponse2 response, String contentType, String cacheControl) {
    }

    public void onData(byte[] data) {
    }
}
