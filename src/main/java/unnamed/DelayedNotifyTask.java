/*
 * Waits until the notifier has been idle for the timeout, then, holding the contacts lock, queues
 * two notices on it: the first built with the contact count and the second with the key text.
 * Finally it clears the notifier's ready flag.
 */
package unnamed;

class DelayedNotifyTask implements Runnable {
    private final ChatClient notifier;

    DelayedNotifyTask(final ChatClient notifier) {
        this.notifier = notifier;
    }

    @SuppressWarnings({ "ArithmeticOnVolatileField"
    })
    @Override
    public void run() {
        while (ChatClient.getLastActivity(notifier) + ChatClient.getTimeout() > System.currentTimeMillis()) {
            try {
                // Interruption is swallowed, so only passing the idle deadline ends the loop.
                Thread.sleep(500);
            } catch (final InterruptedException ignore) {
            }
        }
        Tooltip n = null;
        synchronized (notifier.contacts) {
            final int count = notifier.contacts.size();
            String message = ChatClient.replaceAllOf(notifier, "%COUNT%",
                    "Er zijn %COUNT% van je vrienden online", count + "");

            notifier.notices.add(new Tooltip(-1, ChatClient.getNoticeY(), message, 30));

            message = ChatClient.replaceAllOf(notifier, "%KEY%", "Open de Kwekker vanuit het menu", "*");

            n = new Tooltip(-1, ChatClient.getNoticeY(), message, 50);
            notifier.notices.add(n);

        }
        ChatClient.setReadyOf(notifier, false);
    }
}
