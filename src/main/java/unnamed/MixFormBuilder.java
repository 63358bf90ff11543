package unnamed;

/**
 * Builds the next MixForm ahead of time, so that MixForm.obtain can hand out a ready form; obtain
 * starts one after taking the cached form. Its fields are set by obtain when it is taken.
 */
class MixFormBuilder implements Runnable {

	MixFormBuilder(PrivateAccessToken token) {
	}

	public void run() {
		// Publishes a fresh, empty form styled by mixformstyle, ready for the next obtain.
		MixForm.setCachedInstance(new MixForm(null, StyleRegistry.getStyle("mixformstyle"), null, null, null, false, false));
	}
}
