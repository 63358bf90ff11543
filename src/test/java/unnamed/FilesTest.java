/*
 * The tests drive the file scenes through AppRunner and look inside the FileBrowser and
 * MicroEmulator's file connection implementation by reflection. entries waits until a browser page
 * has been painted and returns its entry vector with all pages, and names turns a range of it into
 * one string to compare. openFiles counts the open file connections under a path, so a test takes
 * the count before an action and compares it afterwards to catch connections left open. queued
 * waits for the program's task queue to run what was queued before, and the upload tests compare
 * the files stored in AppRunner.data with the originals under stubs/files.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.microemu.app.util.MIDletSystemProperties;

import com.jallador.m2active.M2Active;

/**
 * Files on the phone (MicroEmulator's file system over stubs/files): the filescene browses and
 * scans them, shows photos, and a picked photo is uploaded to the gateway stand-in.
 */
public class FilesTest {

	@Test
	public void photoPickedInTheFileSceneArrivesAtTheGatewayByteForByte() throws Exception {
		AppRunner.open("http://gateway/boot.xml");
		AppRunner.select("Photo: pick, preview, upload");
		AppRunner.waitForScene(FileBrowserScene.class, "photos.xml");
		// entries holds every page, so index 0 is the first photo by name.
		assertEquals("beach.jpg", entries("Foto's - 1/2").elementAt(0).fileName);
		AppRunner.key(AppRunner.FIRE); // Kies
		MixScene picked = (MixScene) AppRunner.waitForScene(MixScene.class, "picked.xml");
		// Counted before the upload, so the comparison afterwards shows whether the upload closed
		// its connection.
		int open = openFiles("c/photos/beach.jpg");
		AppRunner.sceneCommand(picked, "Uploaden");
		AppRunner.waitForScene(MixScene.class, "/upload");
		assertEquals("file connections left open", open, openFiles("c/photos/beach.jpg"));
		// The upload's first file field is stored in AppRunner.data under a name ending in
		// -upload-file-1.bin.
		File[] stored = AppRunner.data.listFiles((dir, name) -> name.endsWith("-upload-file-1.bin"));
		assertArrayEquals(Files.readAllBytes(new File("stubs/files/c/photos/beach.jpg").toPath()),
				Files.readAllBytes(stored[stored.length - 1].toPath()));
		// After posting, the picked scene's form handler shows the processing text in its style
		// holder.
		assertEquals("Bezig met verwerken ...", ((StringItem) picked.formHandler.styleHolder).getText());
		AppRunner.open("photos.xml"); // a second pick is posted again, not answered from the cache
		entries("Foto's - 1/2");
		// DOWN moves from beach.jpg to the second photo, bike.jpg, which is then picked.
		AppRunner.key(AppRunner.DOWN);
		AppRunner.key(AppRunner.FIRE);
		AppRunner.sceneCommand(AppRunner.waitForScene(MixScene.class, "picked.xml"), "Uploaden");
		AppRunner.waitForScene(MixScene.class, "/upload");
		stored = AppRunner.data.listFiles((dir, name) -> name.endsWith("-upload-file-1.bin"));
		// Sorted by name, so the last element is the file with the greatest name, which must hold
		// bike.jpg.
		java.util.Arrays.sort(stored);
		assertArrayEquals(Files.readAllBytes(new File("stubs/files/c/photos/bike.jpg").toPath()),
				Files.readAllBytes(stored[stored.length - 1].toPath()));
	}

	@Test
	public void withMinTwoOnePickShowsTheMinTextAndTwoArePosted() throws Exception {
		AppRunner.open("twophotos.xml");
		entries("Twee foto's - 1/2");
		// One pick when two are required shows the alert with the scene's minimum text instead of
		// posting.
		AppRunner.key(AppRunner.FIRE);
		assertEquals("Kies twee foto's", FormsTest.alertText());
		FormsTest.dismiss();
		AppRunner.key(AppRunner.DOWN);
		AppRunner.key(AppRunner.FIRE);
		String answer = FormsTest.texts(AppRunner.waitForScene(MixScene.class, "/upload"));
		// Both files must reach the post, each with its own size field.
		assertTrue(answer, answer.contains("upload-fsize-1: 1719") && answer.contains("upload-fsize-2: 730"));
	}

	@Test
	public void photosComeSortedByNameInPagesWithVolgendeAndVorige() throws Exception {
		AppRunner.startAtTheBootScene();
		AppRunner.open("photos.xml");
		Vector<FileEntry> page = entries("Foto's - 1/2");
		// The first page holds three photos and then the Volgende entry; names uses the title for
		// entries without a file name.
		assertEquals("beach.jpg bike.jpg mountain.jpg Volgende", names(page, 0, 4));
		// Three DOWN presses reach Volgende, and FIRE opens the second page.
		AppRunner.key(AppRunner.DOWN);
		AppRunner.key(AppRunner.DOWN);
		AppRunner.key(AppRunner.DOWN);
		AppRunner.key(AppRunner.FIRE);
		entries("Foto's - 2/2");
		// page is the same vector that now holds both pages, so positions 4 to 6 are the second
		// page's entries.
		assertEquals("Vorige  street.jpg sunset.jpg", names(page, 4, 7));
		// The browser shows only the current page's three items, although the vector holds more.
		assertEquals(3, browser().getItemCount());
		AppRunner.key(AppRunner.FIRE); // Vorige, focused first
		entries("Foto's - 1/2");
		AppRunner.key(AppRunner.RIGHT_SOFT); // Terug
		AppRunner.waitForScene(MixScene.class, "boot.xml");
	}

	@Test
	public void browseModeOpensRootsAndFoldersAndGoesBackUp() throws Exception {
		AppRunner.open("files.xml");
		assertEquals("c/ e/", names(entries("Filebrowser"), 0, 2));
		AppRunner.key(AppRunner.FIRE);
		// Inside a root the first entry is "..", so the FIRE that follows leads back to the list
		// of roots.
		assertEquals(".. audio/ photos/", names(entries("c/"), 0, 3));
		AppRunner.key(AppRunner.FIRE);
		entries("Filebrowser");
		AppRunner.key(AppRunner.DOWN);
		AppRunner.key(AppRunner.FIRE);
		assertEquals(".. documents/ holiday.jpg", names(entries("e/"), 0, 3));
		// Counted before descending into documents, so the comparison below checks that opening
		// the folder left no connection behind.
		int open = openFiles("e/");
		AppRunner.key(AppRunner.DOWN);
		AppRunner.key(AppRunner.FIRE);
		assertEquals(".. notes.txt", names(entries("e/documents/"), 0, 2));
		assertEquals("file connections left open", open, openFiles("e/"));
	}

	@Test
	public void audioModeScansTheDescriptorsAudioDir() throws Exception {
		int open = openFiles("c/audio/");
		AppRunner.open("audio.xml");
		Vector<FileEntry> found = entries("Geluiden");
		assertEquals("file connections left open", open, openFiles("c/audio/"));
		assertEquals("c/audio/beep.wav", found.elementAt(0).folder + found.elementAt(0).fileName);
		assertEquals(3, found.elementAt(0).type);
		assertEquals(8044, found.elementAt(0).size);
		assertNotNull("audio icon", ((TextItem) found.elementAt(0).item).image);
	}

	@Test
	public void withoutReadPermissionThePermissionErrorSceneLoads() throws Exception {
		AppRunner.start();
		// Read access is revoked only around this load and restored in finally, so a failure does
		// not leave later tests unable to read files.
		MIDletSystemProperties.setPermission("javax.microedition.io.Connector.file.read", 0);
		try {
			AppRunner.onEventThread(() -> M2Active.getInstance().loadPage("http://gateway/files.xml"));
			AppRunner.waitForScene(MixScene.class, "permissionerror.xml");
		} finally {
			MIDletSystemProperties.setPermission("javax.microedition.io.Connector.file.read", 1);
		}
	}

	@Test
	public void bekijkenShowsThePhotoAt90PercentOfTheWidthAndTerugGoesBack() throws Exception {
		AppRunner.open("photos.xml");
		FileEntry beach = entries("Foto's - 1/2").elementAt(0);
		assertNotNull(((TextItem) beach.item).image);
		FileBrowser browser = browser();
		int open = openFiles("c/photos/beach.jpg");
		// The view command is run on the event thread directly instead of through key presses.
		AppRunner.onEventThread(() -> beach.onItemCommand(FileEntry.getViewCommand(beach), beach.item));
		AppRunner.waitFor(() -> AppRunner.current() != browser, "the preview");
		assertEquals("file connections left open", open, openFiles("c/photos/beach.jpg"));
		BaseForm preview = (BaseForm) AppRunner.current();
		assertEquals("Bekijken", preview.getTitle());
		java.lang.reflect.Field image = LabelItem.class.getDeclaredField("image");
		image.setAccessible(true);
		// The preview image is scaled to 90 percent of the form width with integer division, for
		// example 240 pixels wide gives 216.
		assertEquals(preview.getWidth() * 90 / 100,
				((javax.microedition.lcdui.Image) image.get(preview.getItem(0))).getWidth());
		AppRunner.onEventThread(() -> beach.commandAction(FileEntry.getBackCommand(beach), preview));
		// Terug must return to the same browser instance, not a new one.
		assertSame(browser, waitFor(FileBrowser.class));
	}

	@Test
	public void fileItemShowsThePickedPhotoAndItsCommandsKeepTheScene() throws Exception {
		AppRunner.open("photos.xml");
		entries("Foto's - 1/2");
		AppRunner.key(AppRunner.FIRE);
		MixScene picked = (MixScene) AppRunner.waitForScene(MixScene.class, "picked.xml");
		TextItem shown = (TextItem) ((Choice) picked.items.elementAt(1)).owner;
		// The picked photo is shown 45 pixels wide in the file item.
		assertEquals(45, shown.image.getWidth());
		AppRunner.key(AppRunner.DOWN);
		AppRunner.key(AppRunner.FIRE); // its Kies: nothing to pick into
		// Kies runs on the task queue, so the test waits for it before checking that the scene and
		// screen are unchanged.
		queued();
		assertSame(picked, M2Active.getCurrentScene(M2Active.getInstance()));
		assertSame(picked.screen, AppRunner.current());
		// The file item's listener is the FileEntry that owns its commands.
		FileEntry entry = (FileEntry) shown.listener;
		AppRunner.onEventThread(() -> entry.onItemCommand(FileEntry.getViewCommand(entry), shown)); // Bekijken, then Terug
		AppRunner.waitFor(() -> AppRunner.current() != picked.screen, "the preview");
		AppRunner.onEventThread(() -> entry.commandAction(FileEntry.getBackCommand(entry), AppRunner.current()));
		AppRunner.waitFor(() -> AppRunner.current() == picked.screen, "the picked page again");
	}

	/** Waits until the program's task queue, where file commands run, has run what was queued before. */
	static void queued() throws Exception {
		// Running the empty FutureTask from a task queued behind the earlier ones marks when they
		// are done; get fails with a TimeoutException after ten seconds.
		FutureTask<Object> done = new FutureTask<Object>(() -> {
		}, null);
		M2Active.getInstance().getTaskQueue().enqueue(new Task() {
			public void execute() {
				done.run();
			}
		});
		done.get(10, TimeUnit.SECONDS);
	}

	/**
	 * How many file connections to the path (or under it) MicroEmulator's file system holds open (once the
	 * program runs); other tests' threads may still close their own.
	 */
	static int openFiles(String path) throws Exception {
		AppRunner.start();
		// MicroEmulator's implementation for file URLs keeps its open connections in the private
		// openConnection list, read here by reflection.
		Object files = org.microemu.microedition.ImplFactory.getCGFImplementation("file:///c/");
		java.lang.reflect.Field open = files.getClass().getDeclaredField("openConnection");
		open.setAccessible(true);
		int count = 0;
		// toArray copies the list into a new array, so connections closed by other threads during
		// the loop do not disturb it.
		for (Object c : ((java.util.List<?>) open.get(files)).toArray()) {
			// A prefix match counts the path itself and everything under it, so "e/" also counts
			// "e/documents/".
			count += ((javax.microedition.io.file.FileConnection) c).getURL().startsWith("file:///" + path) ? 1 : 0;
		}
		return count;
	}

	static FileBrowser browser() {
		return (FileBrowser) AppRunner.current();
	}

	/**
	 * Waits for the file browser to show the title and to have painted its page (the first paint
	 * focuses the first entry; while a page's items are swapped in, refreshing is false and that
	 * paint is not yet due), and returns all its entries (all pages).
	 */
	@SuppressWarnings("unchecked")
	static Vector<FileEntry> entries(String title) throws Exception {
		java.lang.reflect.Field painted = FileBrowser.class.getDeclaredField("needsRefresh");
		painted.setAccessible(true);
		// The browser must be current, carry the wanted title, have items, be refreshing and have
		// needsRefresh cleared, which means the page has been painted.
		AppRunner.waitFor(() -> AppRunner.current() instanceof FileBrowser && title.equals(browser().getTitle())
				&& browser().getItemCount() > 0 && browser().refreshing && !painted.getBoolean(browser()), "the file list " + title);
		java.lang.reflect.Field items = FileBrowser.class.getDeclaredField("items");
		items.setAccessible(true);
		return (Vector<FileEntry>) items.get(browser());
	}

	static String names(Vector<FileEntry> entries, int from, int to) {
		StringBuffer s = new StringBuffer();
		for (int i = from; i < to; i++) {
			FileEntry e = entries.elementAt(i);
			// Names are joined by single spaces, and an entry without a file name shows its title.
			s.append(i > from ? " " : "").append(e.fileName != null ? e.fileName : e.title);
		}
		return s.toString();
	}

	/**
	 * Polls until the current displayable is of the class and returns it cast to that class.
	 */
	static <T> T waitFor(Class<T> type) throws Exception {
		AppRunner.waitFor(() -> type.isInstance(AppRunner.current()), "a " + type.getSimpleName());
		return type.cast(AppRunner.current());
	}
}
