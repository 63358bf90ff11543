package unnamed;

/**
 * Told by a FileBrowser when a file is chosen or the browser is left with back.
 */
public interface FileListener {
	/**
	 * Receives the name of the file that was chosen.
	 */
	void onSelect(String fileName);

	/**
	 * Called instead of onSelect when the browser is left without a choice.
	 */
	void onBackPressed();
}
