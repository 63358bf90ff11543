/*
 * Runs the list, menu and photo sample scenes through AppRunner, reusing FormsTest's helpers for
 * alerts and echoed answers. Lists must enforce their minimum number of choices, post the chosen
 * ids and run item commands. The menu must show its images and sprites and act on its selection. A
 * photo scene must animate, move on after its timeout and cope with an image that does not load or
 * decode. Private state is read by reflection through the two static helpers at the end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.jallador.m2active.M2Active;

/**
 * The listscene, implicitlistscene and photoscene samples of the gateway stand-in
 * (stubs/content).
 */
public class ListsTest {

	@Test
	public void listsceneNeedsItsMinimumThenPostsTheChosenIds() throws Exception {
		AppRunner.start();
		// The number of files in AppRunner.data before the test, compared at the end.
		int files = AppRunner.data.list().length;
		Scene list = AppRunner.open("list.xml");
		AppRunner.sceneCommand(list, "Stuur");
		// Sending before anything is chosen gives the minimum alert.
		assertEquals("Kies minstens een vriend", FormsTest.alertText());
		FormsTest.dismiss();
		AppRunner.key(AppRunner.FIRE); // Jan
		AppRunner.key(AppRunner.DOWN);
		AppRunner.key(AppRunner.DOWN);
		AppRunner.key(AppRunner.FIRE); // Klaas
		AppRunner.sceneCommand(list, "Stuur");
		String answer = FormsTest.texts(AppRunner.waitForScene(MixScene.class, "post/friends"));
		// The chosen ids are posted in order as friends-0 and friends-1: Jan is 1 and Klaas 3.
		assertTrue(answer, answer.contains("friends-0: 1") && answer.contains("friends-1: 3"));
		// Exactly one file more: the post, and no log file.
		assertEquals("the post and no uploaded log", files + 1, AppRunner.data.list().length);
	}

	@Test
	public void listItemEditCommandOpensItsUrlAndFocusMarksTheItemToChoose() throws Exception {
		Scene list = AppRunner.open("list.xml");
		// The focused row of the screen's focused BannerView, the first entry, Jan.
		FormItem jan = ((BannerView) ((BaseScreen) list.screen).items.focusedItem).focusedItem;
		// The item's "Wijzig" command is run on the event thread and loads its url with the item's
		// id.
		AppRunner.onEventThread(() -> ((BaseScreen) list.screen).executeCommand(command(jan, "Wijzig")));
		String answer = FormsTest.texts(AppRunner.waitForScene(MixScene.class, "get/edit?id=1"));
		assertTrue(answer, answer.contains("id: 1"));
		Scene pick = AppRunner.open("pick.xml");
		// The item marked focus in pick.xml starts focused, so FIRE chooses it, and it is posted
		// as id 8.
		AppRunner.key(AppRunner.FIRE); // the item marked <focus/>
		AppRunner.sceneCommand(pick, "Kies");
		answer = FormsTest.texts(AppRunner.waitForScene(MixScene.class, "post/pick"));
		assertTrue(answer, answer.contains("pick-0: 8"));
	}

	@Test
	public void listsceneWithoutStyleCoversTheScreenBefore() throws Exception {
		Scene pick = AppRunner.open("pick.xml");
		Image shot = Image.createImage(240, 320);
		Graphics g = shot.getGraphics();
		// The image is filled opaque red first, so any pixel the list leaves unpainted stays
		// 0xffff0000.
		g.setColor(0xff0000); // the pixels the screen before left
		g.fillRect(0, 0, 240, 320);
		// The paint is queued with callSerially, so it runs on the display thread; the wait below
		// polls for it.
		Display.getDisplay(M2Active.getInstance()).callSerially(() -> ((BaseScreen) pick.screen).paint(g));
		int[] pixel = new int[1];
		AppRunner.waitFor(() -> {
			// The pixel at (120, 100) is read until it is no longer the red fill.
			shot.getRGB(pixel, 0, 1, 120, 100, 1, 1);
			return pixel[0] != 0xffff0000;
		}, "the list painted over the screen before");
	}

	@Test
	public void menuShowsImagesAndSpritesAndSelectionLoadsTheUrlOrRunsTheCommand() throws Exception {
		Scene menu = AppRunner.open("menu.xml");
		ItemScreen screen = (ItemScreen) menu.screen;
		ListEntry photo = (ListEntry) screen.items.elementAt(0);
		// The first entry has both its normal and its focused image.
		assertNotNull(photo.image);
		assertNotNull(photo.focusImage);
		assertNotNull(((ListEntry) screen.items.elementAt(1)).sprite);
		AppRunner.key(AppRunner.DOWN);
		AppRunner.key(AppRunner.LEFT_SOFT); // Kies
		AppRunner.waitForScene(ListScene.class, "list.xml");
		AppRunner.open("menu.xml");
		// The digit 2 selects the second entry directly.
		AppRunner.key('2'); // Animatie
		AppRunner.waitForScene(ListScene.class, "list.xml");
		AppRunner.open("menu.xml");
		AppRunner.key(AppRunner.DOWN);
		AppRunner.key(AppRunner.DOWN);
		AppRunner.key(AppRunner.LEFT_SOFT); // "Terug" runs its command cmd://BACK
		AppRunner.waitForScene(ListScene.class, "list.xml");
	}

	@Test
	public void photoFromTheGatewayAnimatesThenMovesOnAfterItsTimeout() throws Exception {
		AppRunner.open("menu.xml");
		AppRunner.key(AppRunner.FIRE); // Foto
		Scene photo = AppRunner.waitForScene(PhotoScene.class, "photo.xml");
		// A photo loaded from the gateway has a sprite for its animation.
		assertNotNull(field(photo.screen, "sprite"));
		// The photo's timeout moves on to boot.xml without any key.
		AppRunner.waitForScene(MixScene.class, "boot.xml");
		AppRunner.open("errors.xml");
		AppRunner.select("A photo that cannot load");
		Scene missing = AppRunner.waitForScene(PhotoScene.class, "nophoto.xml");
		// A photo that cannot load shows this text in place of the picture.
		assertEquals("Kan plaatje niet laden", field(missing.screen, "loadingText"));
		AppRunner.key(AppRunner.RIGHT_SOFT); // Back
		AppRunner.waitForScene(MixScene.class, "errors.xml");
	}

	@Test
	public void photoWhoseCachedAnimationDoesNotDecodeIsShownWithoutIt() throws Exception {
		HttpResponse2 broken = new HttpResponse2();
		broken.headers = new java.util.Hashtable();
		broken.body = "not a picture".getBytes();
		// Bytes that are no image are cached under the animation's url before the scene opens.
		CacheManager.getInstance().put("img/strip.png", broken, broken.body.length, null);
		try {
			Scene photo = AppRunner.open("photo.xml");
			// The animation is dropped (no sprite), but the scene still opens.
			assertEquals(null, field(photo.screen, "sprite"));
			AppRunner.waitForScene(MixScene.class, "boot.xml"); // its timeout still moves on
		} finally {
			CacheManager.getInstance().invalidate("img/strip.png");
		}
	}

	/**
	 * Finds an item's command by its label among the commands bound to it, and fails the test if
	 * none matches.
	 */
	static Command command(FormItem item, String label) {
		for (int i = 0; i < item.commandBinding.size(); i++) {
			Command c = (Command) item.commandBinding.get(i);
			if (c.getLabel().equals(label)) {
				return c;
			}
		}
		throw new AssertionError("no command " + label);
	}

	/**
	 * getDeclaredField searches only the runtime class itself, not its superclasses.
	 */
	static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
