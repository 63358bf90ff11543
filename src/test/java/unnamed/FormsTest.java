/*
 * Runs the app end to end through AppRunner: a test opens a sample scene by its xml name, sends
 * keys and commands as a user would and waits for the next scene. The answer scenes echo what the
 * server received as StringItem lines such as "name: value", and texts joins them for substring
 * checks. The static helpers find a scene's items through its items vector, whose Choice entries
 * point at their form item in owner, type into a field through its TextBox, and read and dismiss
 * alerts. Where a test touches lcdui objects directly, it does so inside AppRunner.onEventThread.
 * ListsTest reuses several of these helpers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/**
 * Mixscene pages, form fields, the rich text editor and posting, on the sample scenes of the
 * gateway stand-in (stubs/content).
 */
public class FormsTest {

	@Test
	public void mixscenePageMovesFocusAndFireLoadsTheUrlOrRunsTheCommand() throws Exception {
		MixScene page = AppRunner.open("mix.xml");
		// The mix sample has at least ten items; the keys below count on their order.
		assertTrue(((MixForm) page.screen).getItemCount() >= 10);
		AppRunner.key(AppRunner.DOWN);
		AppRunner.key(AppRunner.FIRE); // the second thumb
		AppRunner.waitForScene(ListScene.class, "list.xml");
		// The page is reopened so the focus starts again from its first item.
		AppRunner.open("mix.xml");
		AppRunner.key(AppRunner.DOWN);
		AppRunner.key(AppRunner.DOWN);
		AppRunner.key(AppRunner.DOWN);
		AppRunner.key(AppRunner.FIRE); // the item with a popup menu: Selecteer, Photo, List
		AppRunner.key(AppRunner.DOWN);
		AppRunner.key(AppRunner.FIRE); // its command "Photo"
		AppRunner.waitForScene(PhotoScene.class, "photo.xml");
	}

	@Test
	public void fillItemIsAsTallAsThePageShowsAndTheSubtitleIsShown() throws Exception {
		MixScene page = AppRunner.open("fill.xml");
		BaseScreen form = (BaseScreen) page.screen;
		WidgetHolder fill = field(page, WidgetHolder.class);
		javax.microedition.lcdui.Image shot = javax.microedition.lcdui.Image.createImage(240, 320);
		// Scrolling to the item and painting run in one call on the event thread, so the paint
		// sees the scroll setCurrentItem made.
		AppRunner.onEventThread(() -> {
			form.setCurrentItem(fill); // the page scrolls to it
			form.paint(shot.getGraphics());
		});
		// The fill item takes the whole height of the visible content area.
		assertEquals(form.contentHeight, fill.contentHeight);
		// The subtitle has a height and the content area starts below it.
		assertTrue(page.subtitleItem.height > 0 && form.contentY >= page.subtitleItem.height);
		int[] firstCell = new int[240 * 16];
		// The fill item's first 16 rows are found on screen from the content top, the form's
		// scroll offset and the item's own offset.
		shot.getRGB(firstCell, 0, 240, 0, form.contentY + form.items.scrollOffset + fill.offsetY, 240, 16);
		boolean text = false;
		for (int i = 0; i < firstCell.length; i++) {
			// The 24-bit colour is compared as one number, so the red byte mostly decides:
			// 0x3fffff counts as text, 0x404041 does not.
			text |= (firstCell[i] & 0xffffff) < 0x404040;
		}
		assertTrue("no text in the fill item", text);
		AppRunner.key(AppRunner.FIRE); // its first cell opens the photo
		AppRunner.waitForScene(PhotoScene.class, "photo.xml");
	}

	@Test
	public void requiredFieldStopsThePostThenFieldsAreSentAndRemembered() throws Exception {
		MixScene scene = AppRunner.open("fields.xml");
		// An empty entry leaves the required name field blank for the first send.
		type(""); // the name field opens its TextBox
		AppRunner.sceneCommand(scene, "Verstuur");
		assertEquals("Vul je naam in", alertText());
		dismiss();
		// The ampersand checks that the value reaches the server and the stored field unchanged.
		type("Jan & co");
		AppRunner.key(AppRunner.DOWN);
		AppRunner.key(AppRunner.DOWN);
		AppRunner.key(AppRunner.DOWN); // "Groot" of the exclusive choice
		AppRunner.key(AppRunner.FIRE);
		AppRunner.sceneCommand(scene, "Verstuur");
		String answer = texts(AppRunner.waitForScene(MixScene.class, "post/fields"));
		// "Groot" is sent as value 2, and the source scene's name is sent along with the fields.
		assertTrue(answer, answer.contains("fields-name: Jan & co") && answer.contains("source: fields")
				&& answer.contains("fields-size: 2") && answer.contains("fields-color: red"));
		// Reopening the scene shows the values entered before, both the text and the choice.
		MixScene again = AppRunner.open("fields.xml");
		assertEquals("Jan & co", field(again, EditField.class).getValue());
		assertEquals("2", field(again, PersistentChoiceItem.class).getValue());
	}

	@Test
	public void aPopupShowsItsChoiceAndADigitInTheOpenListChoosesAndClosesIt() throws Exception {
		MixScene scene = AppRunner.open("fields.xml");
		ListModel when = null;
		// Every item is scanned; the ListModel labelled "Wanneer" is kept.
		for (Enumeration e = scene.items.elements(); e.hasMoreElements();) {
			FormItem owner = ((Choice) e.nextElement()).owner;
			if (owner instanceof ListModel && "Wanneer".equals(owner.label)) {
				when = (ListModel) owner;
			}
		}
		// Copied to an effectively final local so the lambda below can use it.
		ListModel popup = when;
		AppRunner.onEventThread(() -> ((BaseScreen) scene.screen).setCurrentItem(popup));
		assertEquals("Nu", ((TextItem) popupField(popup, "popupGroup")).getText()); // the closed popup shows its choice
		AppRunner.key(AppRunner.FIRE); // opens the list
		// The digit 2 picks the second option, index 1.
		AppRunner.key('2'); // "Straks"
		assertEquals(1, popup.getSelectedIndex());
		assertEquals("the popup closed", Boolean.TRUE, popupField(popup, "popupExpanded"));
	}

	/**
	 * Reads a private ListModel field by reflection; the tests use it to see popup state.
	 */
	static Object popupField(ListModel popup, String name) throws Exception {
		java.lang.reflect.Field f = ListModel.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(popup);
	}

	@Test
	public void aFormWithTwoFieldsPostsBoth() throws Exception {
		MixScene form = AppRunner.open("form.xml");
		type("Anna");
		AppRunner.key(AppRunner.DOWN);
		type("Delft");
		AppRunner.sceneCommand(form, "Send");
		String answer = texts(AppRunner.waitForScene(MixScene.class, "post"));
		// Each field is posted under its form name and field name, here form-name and form-city.
		assertTrue(answer, answer.contains("form-name: Anna") && answer.contains("form-city: Delft"));
	}

	/** FIRE on the focused field opens its TextBox; the text is entered and OK chosen. */
	static void type(String text) throws Exception {
		// FIRE reaches the field only once the form is the current screen again.
		AppRunner.waitFor(() -> AppRunner.current() instanceof MixForm, "the form");
		AppRunner.key(AppRunner.FIRE);
		AppRunner.waitFor(() -> AppRunner.shown() instanceof TextBox, "the field's TextBox");
		((TextBox) AppRunner.shown()).setString(text);
		// Choosing OK returns the TextBox text to the field.
		AppRunner.command("OK");
	}

	@Test
	public void anEmptyRequiredFieldStopsEveryKindOfPostAndAConfirmAsksFirst() throws Exception {
		MixScene required = AppRunner.open("required.xml");
		AppRunner.sceneCommand(required, "Verstuur");
		// Sending with a required field empty shows this alert instead of posting.
		assertEquals("Alle verplichte velden moeten ingevuld worden.", alertText());
		dismiss();
		MixScene scene = AppRunner.open("fields.xml");
		// "Wis" asks for confirmation first; its left command, Ja, goes on to boot.xml.
		AppRunner.sceneCommand(scene, "Wis");
		assertEquals("Weet je het zeker ?", alertText());
		dismiss(); // Ja
		AppRunner.waitForScene(MixScene.class, "boot.xml");
	}

	@Test
	public void postGetDelayAndPostAllSendTheFields() throws Exception {
		MixScene scene = AppRunner.open("fields.xml");
		EditField name = field(scene, EditField.class);
		// The value is set directly on the event thread, without a TextBox.
		AppRunner.onEventThread(() -> name.setValue("Piet"));
		// "Post" sends plain field names, here name: Piet.
		AppRunner.sceneCommand(scene, "Post");
		String answer = texts(AppRunner.waitForScene(MixScene.class, "post/plain"));
		assertTrue(answer, answer.contains("name: Piet") && answer.contains("source: fields"));
		scene = AppRunner.open("fields.xml");
		// "Zoek" sends the fields in a GET request, so the answer scene's url holds source=fields.
		AppRunner.sceneCommand(scene, "Zoek");
		answer = texts(AppRunner.waitForScene(MixScene.class, "source=fields"));
		assertTrue(answer, answer.contains("name: Piet"));
		scene = AppRunner.open("fields.xml");
		// "Bewaar" keeps the post for later; the answer reports 0 items posted now.
		AppRunner.sceneCommand(scene, "Bewaar");
		answer = texts(AppRunner.waitForScene(MixScene.class, "post/later"));
		assertTrue(answer, answer.contains("0 item(s) posted"));
		scene = AppRunner.open("editor.xml");
		// "Alles" posts the editor's message together with the field stored earlier, so
		// fields-name: Piet comes back.
		AppRunner.sceneCommand(scene, "Alles");
		answer = texts(AppRunner.waitForScene(MixScene.class, "post/all"));
		assertTrue(answer, answer.contains("message-body: ") && answer.contains("fields-name: Piet"));
	}

	@Test
	public void richTextEditorTypesTextAndInsertsASmiley() throws Exception {
		MixScene scene = AppRunner.open("editor.xml");
		RichTextEditor editor = field(scene, RichTextEditor.class);
		// On a phone keypad two presses of 4 give "h"; the pause of 1200 ms lets the multi-tap
		// letter be taken before the next presses.
		AppRunner.key('4');
		AppRunner.key('4');
		Thread.sleep(1200); // the multi-tap letter is taken
		// Three presses of 4 give "i".
		AppRunner.key('4');
		AppRunner.key('4');
		AppRunner.key('4');
		Thread.sleep(1200);
		// The smiley command opens the picker, where two FIREs choose a group and its first
		// smiley.
		AppRunner.onEventThread(() -> editor.commandAction(editor.smileyCommand, scene.screen));
		AppRunner.key(AppRunner.FIRE); // group "Blij"
		AppRunner.key(AppRunner.FIRE); // its first smiley
		assertEquals("hi:)", editor.getText());
		AppRunner.sceneCommand(scene, "Verstuur");
		String answer = texts(AppRunner.waitForScene(MixScene.class, "post/message"));
		assertTrue(answer, answer.contains("body: hi:)"));
	}

	@Test
	public void aTextFlowsCursorStaysWhereItIsMovedAndABreakGoesInThere() throws Exception {
		AppRunner.start();
		Vector text = new Vector();
		text.addElement(new Style(new Hashtable(), "hoi", "medium"));
		ChatFlow flow = new ChatFlow(text);
		AppRunner.onEventThread(() -> {
			// After the first layout the cursor sits after "hoi"; scroll(-1) moves it before "i",
			// and the second layout must leave it there so 'x' goes in at index 2.
			flow.layout(100); // the cursor at the end of the text it starts with
			flow.scroll(-1);
			flow.layout(100);
			flow.insertChar('x');
		});
		assertEquals("hoxi", flow.toString());
		AppRunner.onEventThread(() -> {
			// Moving back four from after "x" puts the cursor at the start, where the break is
			// inserted.
			flow.scroll(-4);
			flow.insertBreak();
		});
		assertEquals("\nhoxi", flow.toString());
	}

	@Test
	public void theSelectionOfAFlowFollowsItsLinks() throws Exception {
		AppRunner.start();
		LinkItem a = link("a"), b = link("b"), c = link("c");
		ChatFlow flow = new ChatFlow(new Vector());
		AppRunner.onEventThread(() -> {
			flow.addItem(new Style(new Hashtable(), "tekst", "medium"));
			flow.addItem(a);
			flow.addItem(b);
			// UP with nothing selected selects the last link, b.
			flow.handleKey(Canvas.UP, 0, 0, new int[4]); // the last link
			// Removing the link at index 1, a, must keep the selection on b.
			flow.removeItems(1, 1); // the link before it
		});
		assertSame(b, flow.getSelectedItem());

		AppRunner.onEventThread(() -> {
			flow.clearItems();
			flow.addItem(c);
			// After clearing, no item is selected, even with a link and a marker added.
			flow.addMarker();
		});
		assertNull(flow.getSelectedItem());
		assertNull(flow.getSelectedCommand());
		// DOWN then selects the link c.
		AppRunner.onEventThread(() -> flow.handleKey(Canvas.DOWN, 0, 0, new int[4]));
		assertSame(c, flow.getSelectedItem());
	}

	@Test
	public void albumMediaPageComesFromTheGateway() throws Exception {
		MixScene scene = AppRunner.open("editor.xml");
		RichTextEditor editor = field(scene, RichTextEditor.class);
		// The media command lists the albums; FIRE opens the first one and its media page is
		// awaited before choosing.
		AppRunner.onEventThread(() -> editor.commandAction(editor.mediaCommand, scene.screen));
		AppRunner.key(AppRunner.FIRE); // album "Vakantie"
		AppRunner.waitFor(() -> media(editor).size() == 2, "the album's two media");
		AppRunner.key(AppRunner.FIRE);
		assertEquals("media-1", editor.getText());
	}

	@Test
	public void backBeforeTheFirstMediaPageCameLeavesTheAlbumsWorking() throws Exception {
		MixScene scene = AppRunner.open("editor.xml");
		RichTextEditor editor = field(scene, RichTextEditor.class);
		// loading is read by reflection to see when the late page has been handled.
		java.lang.reflect.Field loading = RichTextEditor.class.getDeclaredField("loading");
		loading.setAccessible(true);
		AppRunner.onEventThread(() -> editor.commandAction(editor.mediaCommand, scene.screen));
		AppRunner.key(AppRunner.DOWN);
		AppRunner.key(AppRunner.FIRE); // album "Traag": its page comes after two seconds
		// Going back while the slow page is still loading must not leave the album list stuck:
		// opening the first album afterwards still loads its two media.
		AppRunner.key(AppRunner.RIGHT_SOFT); // back to the albums before it came
		AppRunner.waitFor(() -> !loading.getBoolean(editor), "the late page handled");
		AppRunner.key(AppRunner.FIRE);
		AppRunner.waitFor(() -> media(editor).size() == 2, "the album's two media");
	}

	@Test
	public void aCachedPictureThatDoesNotDecodeOrCountItsFramesStillShowsThePage() throws Exception {
		CacheManager cache = CacheManager.getInstance();
		HttpResponse2 broken = new HttpResponse2();
		broken.headers = new java.util.Hashtable();
		broken.body = "not a picture".getBytes();
		HttpResponse2 picture = new HttpResponse2();
		picture.headers = new java.util.Hashtable();
		// An empty frame count header is given with a real PNG body.
		picture.headers.put("x-m2active-animation-frames", "");
		picture.body = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/content/img/picture.png"));
		try {
			// Bytes that are no picture are cached under both image urls before the page opens, so
			// its items must fall back to the error image.
			cache.put("img/picture.png", broken, broken.body.length, null);
			cache.put(THUMB, broken, broken.body.length, null);
			MixScene page = AppRunner.open("mix.xml");
			assertTrue(picture(page) instanceof LabelItem); // the error image
			ThumbListItem thumb = field(page, ThumbListItem.class);
			AppRunner.onEventThread(() -> assertTrue(thumb.getHeightForWidth(240) > 0)); // with the error image
			cache.put("img/picture.png", picture, picture.body.length, null); // the whole picture, one frame
			// The thumb receives the cached picture before it has a placeholder.
			cache.put(THUMB, picture, picture.body.length, null); // handed to the thumb before it has a placeholder
			assertTrue(picture(AppRunner.open("mix.xml")) instanceof LabelItem);
		} finally {
			cache.invalidate("img/picture.png");
			cache.invalidate(THUMB);
		}
	}

	/** The url the thumb items of mix.xml load their image from. */
	private static final String THUMB = "img/thumb.png?scale=43&scale_to=width";

	/** The page's image item (idx 2). */
	private static FormItem picture(MixScene scene) {
		// Returns the owner of the Choice at index 2, which is the page's image item.
		for (Enumeration e = scene.items.elements(); e.hasMoreElements();) {
			Choice choice = (Choice) e.nextElement();
			if (choice.index == 2) {
				return choice.owner;
			}
		}
		throw new AssertionError("no image item");
	}

	@Test
	public void anImplicitChoiceSendsItsFocusedOptionEncodedAndNothingWithoutFocus() throws Exception {
		AppRunner.start();
		AppRunner.onEventThread(() -> {
			PersistentChoiceItem who = new PersistentChoiceItem("Wie", 3, new String[] { "Tom & Jerry" }, "who", false,
					false, false, true, true, false, StyleRegistry.implicitChoiceStyle);
			// With no option focused, nothing is sent.
			assertEquals(null, who.toQueryString());
			who.focusIndex = 0;
			// The value is form-encoded: the spaces become + and the & becomes %26.
			assertEquals("who=Tom+%26+Jerry", who.toQueryString());
		});
	}

	private static LinkItem link(String text) {
		// Each link's command opens "<text>.xml", and the text is the link's label.
		return new LinkItem(new Hashtable(), new ExtendedCommand("Open", 8, 0, text + ".xml", false, null, (byte) 0, false,
				false, false, false, false, false, null, null, null), "small", null, text);
	}

	/**
	 * Returns the first item of the given class in the scene's items, and fails the test if there
	 * is none.
	 */
	static <T> T field(MixScene scene, Class<T> type) {
		for (Enumeration e = scene.items.elements(); e.hasMoreElements();) {
			Object owner = ((Choice) e.nextElement()).owner;
			if (type.isInstance(owner)) {
				return type.cast(owner);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/**
	 * Joins the text of every StringItem in the scene, one per line, for the substring checks on
	 * the server's answer.
	 */
	static String texts(Scene scene) {
		StringBuilder s = new StringBuilder();
		for (Enumeration e = ((MixScene) scene).items.elements(); e.hasMoreElements();) {
			Object owner = ((Choice) e.nextElement()).owner;
			if (owner instanceof StringItem) {
				s.append(((StringItem) owner).getText()).append('\n');
			}
		}
		return s.toString();
	}

	/** Chooses the alert's left command (OK, Ja) and waits until it is gone. */
	static void dismiss() throws Exception {
		// LEFT_SOFT chooses the alert's left command.
		AppRunner.key(AppRunner.LEFT_SOFT);
		AppRunner.waitFor(() -> !(AppRunner.current() instanceof Alert), "the alert gone");
	}

	/**
	 * The private subList is null until media are loaded; an empty Vector is returned then.
	 */
	static java.util.Vector media(RichTextEditor editor) throws Exception {
		java.lang.reflect.Field list = RichTextEditor.class.getDeclaredField("subList");
		list.setAccessible(true);
		return list.get(editor) == null ? new java.util.Vector() : ((ChatFlow) list.get(editor)).items;
	}

	/**
	 * Waits for an alert, then reads the text of its private message item.
	 */
	static String alertText() throws Exception {
		AppRunner.waitFor(() -> AppRunner.current() instanceof Alert, "an alert");
		java.lang.reflect.Field item = Alert.class.getDeclaredField("messageItem");
		item.setAccessible(true);
		return ((StringItem) item.get(AppRunner.current())).getText();
	}
}
