/*
 * Checks the form's host: logs ChatClient in when the host is locked and out when it is read-only,
 * and both run if both hold. Any Throwable is logged.
 */
package unnamed;

class PollTask implements Runnable {
	private final MixForm form;

	PollTask(MixForm form) {
		this.form = form;
	}

	public void run() {
		try {
			if ((MixForm.getHost(form) != null)
					&& MixForm.getHost(form).isLocked()) {
				ChatClient.getInstance().login();
			}

			if ((MixForm.getHost(form) != null)
					&& MixForm.getHost(form).isReadOnly()) {
				ChatClient.getInstance().logout();
			}
		} catch (Throwable t) {
			Logger.log("error", "com.jallador.m2active.MixForm", 463, "Throwable in StartChatThread run ", t.getClass().getName());
		}
	}
}
