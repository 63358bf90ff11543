package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;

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
		start();
		M2Active.getInstance().loadPage("http://gateway/boot.xml");
		AppRunner.waitForScene(MixScene.class, "boot.xml");
		AppRunner.select("Photo: pick, preview, upload");
		AppRunner.waitForScene(FileBrowserScene.class, "photos.xml");
		assertEquals("beach.jpg", entries("Foto's - 1/2").elementAt(0).fileName);
		AppRunner.key(AppRunner.FIRE); // Kies
		MixScene picked = (MixScene) AppRunner.waitForScene(MixScene.class, "picked.xml");
		run(picked, "Uploaden");
		AppRunner.waitForScene(MixScene.class, "/upload");
		File[] stored = AppRunner.data.listFiles((dir, name) -> name.endsWith("-upload-file-1.bin"));
		assertArrayEquals(Files.readAllBytes(new File("stubs/files/c/photos/beach.jpg").toPath()),
				Files.readAllBytes(stored[stored.length - 1].toPath()));
		assertEquals("Bezig met verwerken ...", ((MenuEntry) picked.formHandler.styleHolder).getText());
		open("photos.xml"); // a second pick is posted again, not answered from the cache
		entries("Foto's - 1/2");
		AppRunner.key(AppRunner.DOWN);
		AppRunner.key(AppRunner.FIRE);
		run(AppRunner.waitForScene(MixScene.class, "picked.xml"), "Uploaden");
		AppRunner.waitForScene(MixScene.class, "/upload");
		stored = AppRunner.data.listFiles((dir, name) -> name.endsWith("-upload-file-1.bin"));
		java.util.Arrays.sort(stored);
		assertArrayEquals(Files.readAllBytes(new File("stubs/files/c/photos/bike.jpg").toPath()),
				Files.readAllBytes(stored[stored.length - 1].toPath()));
	}

	@Test
	public void withMinTwoOnePickShowsTheMinTextAndTwoArePosted() throws Exception {
		open("twophotos.xml");
		entries("Twee foto's - 1/2");
		AppRunner.key(AppRunner.FIRE);
		assertEquals("Kies twee foto's", FormsTest.alertText());
		FormsTest.dismiss();
		AppRunner.key(AppRunner.DOWN);
		AppRunner.key(AppRunner.FIRE);
		String answer = FormsTest.texts(AppRunner.waitForScene(MixScene.class, "/upload"));
		assertTrue(answer, answer.contains("upload-fsize-1: 1719") && answer.contains("upload-fsize-2: 730"));
	}

	@Test
	public void photosComeSortedByNameInPagesWithVolgendeAndVorige() throws Exception {
		load("boot.xml");
		open("photos.xml");
		Vector<FileEntry> page = entries("Foto's - 1/2");
		assertEquals("beach.jpg bike.jpg mountain.jpg Volgende", names(page, 0, 4));
		AppRunner.key(AppRunner.DOWN);
		AppRunner.key(AppRunner.DOWN);
		AppRunner.key(AppRunner.DOWN);
		AppRunner.key(AppRunner.FIRE);
		entries("Foto's - 2/2");
		assertEquals("Vorige  street.jpg sunset.jpg", names(page, 4, 7));
		assertEquals(3, browser().getItemCount());
		AppRunner.key(AppRunner.FIRE); // Vorige, focused first
		entries("Foto's - 1/2");
		AppRunner.key(AppRunner.RIGHT_SOFT); // Terug
		AppRunner.waitForScene(MixScene.class, "boot.xml");
	}

	@Test
	public void browseModeOpensRootsAndFoldersAndGoesBackUp() throws Exception {
		open("files.xml");
		assertEquals("c/ e/", names(entries("Filebrowser"), 0, 2));
		AppRunner.key(AppRunner.FIRE);
		assertEquals(".. audio/ photos/", names(entries("c/"), 0, 3));
		AppRunner.key(AppRunner.FIRE);
		entries("Filebrowser");
	}

	@Test
	public void audioModeScansTheDescriptorsAudioDir() throws Exception {
		open("audio.xml");
		Vector<FileEntry> found = entries("Geluiden");
		assertEquals("c/audio/beep.wav", found.elementAt(0).folder + found.elementAt(0).fileName);
		assertEquals(3, found.elementAt(0).type);
		assertEquals(8044, found.elementAt(0).size);
		assertNotNull("audio icon", ((TextItem) found.elementAt(0).item).image);
	}

	@Test
	public void withoutReadPermissionThePermissionErrorSceneLoads() throws Exception {
		start();
		MIDletSystemProperties.setPermission("javax.microedition.io.Connector.file.read", 0);
		try {
			M2Active.getInstance().loadPage("http://gateway/files.xml");
			AppRunner.waitForScene(MixScene.class, "permissionerror.xml");
		} finally {
			MIDletSystemProperties.setPermission("javax.microedition.io.Connector.file.read", 1);
		}
	}

	@Test
	public void bekijkenShowsThePhotoAt90PercentOfTheWidthAndTerugGoesBack() throws Exception {
		open("photos.xml");
		FileEntry beach = entries("Foto's - 1/2").elementAt(0);
		assertNotNull(((TextItem) beach.item).image);
		FileBrowser browser = browser();
		beach.onItemCommand(FileEntry.getViewCommand(beach), beach.item);
		for (int i = 0; i < 100 && AppRunner.current() == browser; i++) {
			Thread.sleep(50);
		}
		BaseForm preview = (BaseForm) AppRunner.current();
		assertEquals("Bekijken", preview.getTitle());
		java.lang.reflect.Field image = LabelItem.class.getDeclaredField("image");
		image.setAccessible(true);
		assertEquals(preview.getWidth() * 90 / 100,
				((javax.microedition.lcdui.Image) image.get(preview.getItem(0))).getWidth());
		beach.commandAction(FileEntry.getBackCommand(beach), preview);
		assertSame(browser, waitFor(FileBrowser.class));
	}

	@Test
	public void fileItemShowsThePickedPhotoAndItsCommandsKeepTheScene() throws Exception {
		open("photos.xml");
		entries("Foto's - 1/2");
		AppRunner.key(AppRunner.FIRE);
		MixScene picked = (MixScene) AppRunner.waitForScene(MixScene.class, "picked.xml");
		TextItem shown = (TextItem) ((Choice) picked.items.elementAt(1)).owner;
		assertEquals(45, shown.image.getWidth());
		AppRunner.key(AppRunner.DOWN);
		AppRunner.key(AppRunner.FIRE); // its Kies: nothing to pick into
		Thread.sleep(300);
		assertSame(picked, M2Active.getCurrentScene(M2Active.getInstance()));
		assertSame(picked.screen, AppRunner.current());
		FileEntry entry = (FileEntry) shown.listener;
		entry.onItemCommand(FileEntry.getViewCommand(entry), shown); // Bekijken, then Terug
		for (int i = 0; i < 100 && AppRunner.current() == picked.screen; i++) {
			Thread.sleep(50);
		}
		entry.commandAction(FileEntry.getBackCommand(entry), AppRunner.current());
		Thread.sleep(300);
		assertSame(picked.screen, AppRunner.current());
	}

	/** The animation thread sizes its snapshot of a container before the loader thread adds to it. */
	@Test
	public void snapshotSizedBeforeTheListGrewHoldsWhatFits() {
		ItemList list = new ItemList();
		list.add("a");
		list.add("b");
		assertArrayEquals(new Object[] { "a" }, list.toArray(new Object[1]));
	}

	static boolean booted;

	/** Starts the program once and waits for its splash to reach the boot scene. */
	static void start() throws Exception {
		AppRunner.start();
		if (!booted) {
			AppRunner.waitForScene(MixScene.class, "boot.xml");
			booted = true;
		}
	}

	static void open(String scene) throws Exception {
		load(scene);
	}

	/** Loads the scene from the gateway and waits until it, not the one before, is shown. */
	static Scene load(String url) throws Exception {
		start();
		Scene before = M2Active.getCurrentScene(M2Active.getInstance());
		M2Active.getInstance().loadPage("http://gateway/" + url);
		for (int i = 0; i < 200 && M2Active.getCurrentScene(M2Active.getInstance()) == before; i++) {
			Thread.sleep(50);
		}
		return AppRunner.waitForScene(Scene.class, url);
	}

	static FileBrowser browser() {
		return (FileBrowser) AppRunner.current();
	}

	/** Waits for the file browser to show the title and returns all its entries (all pages). */
	@SuppressWarnings("unchecked")
	static Vector<FileEntry> entries(String title) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (AppRunner.current() instanceof FileBrowser && title.equals(browser().getTitle()) && browser().getItemCount() > 0) {
				java.lang.reflect.Field items = FileBrowser.class.getDeclaredField("items");
				items.setAccessible(true);
				return (Vector<FileEntry>) items.get(browser());
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no file list " + title + " on " + AppRunner.current());
	}

	static String names(Vector<FileEntry> entries, int from, int to) {
		StringBuffer s = new StringBuffer();
		for (int i = from; i < to; i++) {
			FileEntry e = entries.elementAt(i);
			s.append(i > from ? " " : "").append(e.fileName != null ? e.fileName : e.title);
		}
		return s.toString();
	}

	static <T> T waitFor(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 100 && !type.isInstance(AppRunner.current()); i++) {
			Thread.sleep(50);
		}
		return type.cast(AppRunner.current());
	}

	static void run(Scene scene, String label) {
		for (Enumeration<?> e = scene.commands.elements(); e.hasMoreElements();) {
			Object c = e.nextElement();
			if (c instanceof Command && ((Command) c).getLabel().equals(label)) {
				scene.commandAction((Command) c, scene.screen);
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}
}
