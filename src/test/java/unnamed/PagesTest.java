package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A dynamicloader pages photo items from stubs/content/pages/p<start>.xml (4 a page, at most 8
 * kept); their media: pictures and smile: smileys come from the gateway's image service.
 */
public class PagesTest {

	private static DynamicLoaderItem pages;

	@BeforeClass
	public static void start() throws Exception {
		AppRunner.start();
		AppRunner.waitForScene(MixScene.class, "boot.xml");
		AppRunner.select("Cities: data list, filter, pages, media");
		AppRunner.waitForScene(MixScene.class, "data.xml");
		AppRunner.select("Photo pages (media, smileys)");
		MixScene scene = (MixScene) AppRunner.waitForScene(MixScene.class, "pages.xml");
		pages = (DynamicLoaderItem) DataListTest.item(scene, DynamicLoaderItem.class);
	}

	@Test
	public void showsTheFirstPageWithPicturesFromTheImageService() throws Exception {
		DataListTest.waitFor(() -> pages.getItemCount() == 4 && Cleaner.getImage("media:media/photo4.png") != null);
		assertEquals("[0, 1, 2, 3]", indexes());
		Image photo = (Image) Cleaner.getImage("media:media/photo1.png");
		assertEquals(32, photo.getWidth());
		assertTrue(Cleaner.getImage("smile:happy") instanceof Image);
		Sprite wink = (Sprite) Cleaner.getImage("smile:wink"); // a strip of three frames
		assertEquals(3, wink.getFrameSequenceLength());
		assertEquals(16, wink.getHeight());
	}

	@Test
	public void movingPastEitherEndLoadsTheNextOrPreviousPage() throws Exception {
		DataListTest.waitFor(() -> pages.getItemCount() == 4);
		pressUntil(AppRunner.DOWN, "[0, 1, 2, 3, 4, 5, 6, 7]");
		pressUntil(AppRunner.DOWN, "[4, 5, 6, 7, 8, 9, 10, 11]"); // the first page dropped
		for (int i = 0; i < 8; i++) {
			AppRunner.key(AppRunner.DOWN); // past the last photo: the empty page p12 ends the pages
		}
		Thread.sleep(500);
		assertEquals("[4, 5, 6, 7, 8, 9, 10, 11]", indexes());
		pressUntil(AppRunner.UP, "[0, 1, 2, 3, 4, 5, 6, 7]"); // the last page dropped
		assertTrue(Cleaner.getImage("media:media/photo1.png") != null);
	}

	/** Presses the key (at most 12 times) until the loader holds the items of these idx. */
	private static void pressUntil(int key, String held) throws Exception {
		for (int i = 0; i < 12 && !held.equals(indexes()); i++) {
			AppRunner.key(key);
			Thread.sleep(200);
		}
		assertEquals(held, indexes());
	}

	/** The idx of the photo items the loader holds, in order. */
	private static String indexes() {
		StringBuffer s = new StringBuffer("[");
		for (int i = 0; i < pages.children.size(); i++) {
			s.append(i == 0 ? "" : ", ").append(((Choice) pages.children.elementAt(i)).index);
		}
		return s.append("]").toString();
	}
}
