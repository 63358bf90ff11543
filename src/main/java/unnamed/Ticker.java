/*
 * Runs on its own thread, enqueuing a HelloPacket on the chat client once every delaySeconds.
 * Setting the delay to 0 with setDelaySeconds stops the loop.
 */
package unnamed;

class Ticker implements Runnable
{

    public Ticker(ChatClient chatClient, int delaySeconds) {
        this.target = chatClient;
        this.delaySeconds = delaySeconds;
    }

    public void setDelaySeconds(int delaySeconds) {
        this.delaySeconds = delaySeconds;
    }

    int delaySeconds;
    private final ChatClient target;

    public void run() {
        try {
            while (this.delaySeconds != 0) {
                long tickTime = System.currentTimeMillis();
                // With delaySeconds of 30 the deadline is tickTime plus 30000 ms; sleeping only
                // the time still left keeps each wait close to that deadline.
                while (System.currentTimeMillis() < tickTime + this.delaySeconds * 1000) {
                    try {
                        Thread.sleep(tickTime + this.delaySeconds * 1000 - System.currentTimeMillis());
                    } catch (InterruptedException exception) {
                        // empty catch block
                    }
                    // Sits inside the wait loop, so an interrupted sleep that wakes early also
                    // sends a packet.
                    this.target.enqueue(new HelloPacket());
                }
            }
        } catch (Throwable throwable) {
            // empty catch block
        }
    }
}
