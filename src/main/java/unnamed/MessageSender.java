package unnamed;

/**
 * Owner of a MessageSendRunnable, which sends its whole message on a thread of its own. Nothing in
 * the program makes a MessageSender or a MessageSendRunnable, and what the sender wrote to is not
 * known, so it holds no message: the length is 0 and a send writes nothing.
 */
class MessageSender {

	/**
	 * Does nothing for any offset or length, so run's send has no effect.
	 */
	static void send(MessageSender sender, int offset, int length) {
	}

	static int getLength(MessageSender sender) {
		return 0;
	}
}
