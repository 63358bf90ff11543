/*
 * Builds a MixForm holding a long text, a centred image label, a two-option choice and a text item
 * with a default command, then paints it into 240 by 320 images to check where the items land and
 * that they are inked. The other tests each take one widget on its own. These cover an Alert's
 * soft key, FIRE on a CommandItem, a StringItem restyled to a plain font, the menu bar on a larger
 * screen, focus moves in BannerView grids and a GaugeItem's value when its maximum drops. Ink is
 * counted as in the font tests, by a blue byte below 0x80.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A form of items lays them out one below the other in its content area, paints them there, moves
 * the focus with the keys and hands FIRE to the focused item's command.
 */
public class FormPaintTest {

	@BeforeClass
	public static void startDevice() {
		HeadlessDevice.start();
	}

	/**
	 * These fields are filled only by buildForm; JUnit makes a new instance per test, so each test
	 * that reads them calls buildForm first.
	 */
	private MixForm form;
	private TextItem text;
	private LabelItem image;
	private ListModel choice;
	private TextItem link;

	private void buildForm() throws Exception {
		// The form's style and the item styles are looked up by name in StyleRegistry.
		form = new MixForm(null, StyleRegistry.getStyle("mixformstyle"), "Formulier", "f1", "", false, false);
		text = new TextItem(null, "Een tekstregel die lang genoeg is om af te breken.", null,
				StyleRegistry.normalTextStyle);
		image = new LabelItem(null, Image.createImage("/home.png"), 0, null, StyleRegistry.imageItemCenterStyle);
		choice = new ListModel("Keuze", 1, new String[] { "Een", "Twee" }, null, StyleRegistry.getStyle("choicestyle"),
				false);
		link = new TextItem(null, "Een link", null, StyleRegistry.normalTextStyle);
		// An ITEM command set as default gives the link a command for FIRE to run.
		link.setDefaultCommand(new Command("Open", Command.ITEM, 0));
		form.addItem(text);
		form.addItem(image);
		form.addItem(choice);
		form.addItem(link);
		// showNotify is called before any paint, as when the form is shown on the display.
		form.showNotify();
	}

	@Test
	public void itemsArePaintedWhereTheLayoutPutsThem() throws Exception {
		buildForm();
		Image screen = Image.createImage(240, 320);
		form.paint(screen.getGraphics());
		FormItem[] items = { text, image, choice, link };
		// Each item must start at or below the bottom of the one before it: with text at offsetY 0
		// and height 30, the image's offsetY must be 30 or more.
		for (int i = 1; i < items.length; i++) {
			assertTrue("item " + i + " at " + items[i].offsetY + " below " + items[i - 1].offsetY + "+"
					+ items[i - 1].height, items[i].offsetY >= items[i - 1].offsetY + items[i - 1].height);
		}
		// offsetY is relative to the content area, so the text's screen row is contentY plus its
		// offset.
		int top = form.contentY + text.offsetY;
		int[] band = new int[240 * text.height];
		screen.getRGB(band, 0, 240, 0, top, 240, text.height);
		int inked = 0;
		for (int i = 0; i < band.length; i++) {
			if ((band[i] & 0xff) < 0x80) {
				inked++;
			}
		}
		assertTrue("text drawn in its band", inked > 100);
	}

	@Test
	public void anAlertWhoseOwnCommandIsRemovedGetsItsOkBack() throws Exception {
		Alert alert = new Alert("Let op", "Bericht", null, AlertType.INFO, StyleRegistry.getStyle("mixformstyle"));
		Command retry = new Command("Opnieuw", Command.SCREEN, 1);
		// Adding and then removing the alert's only own command leaves it with none.
		alert.addCommand(retry);
		alert.removeCommand(retry);
		Command[] fired = new Command[1];
		// The lambda cannot assign a local, so the fired command goes into a one-element array.
		alert.setCommandListener((Command c, Displayable d) -> fired[0] = c);
		alert.paint(Image.createImage(240, 320).getGraphics());
		alert.keyPressed(AppRunner.LEFT_SOFT);
		// The left soft key must fire the alert's shared dismissCommand, the OK it falls back to.
		assertSame(Alert.dismissCommand, fired[0]);
	}

	@Test
	public void fireOnAMenuEntryOfNoScreenIsNotTaken() {
		CommandItem item = new CommandItem(new Command("Open", Command.SCREEN, 1), null, StyleRegistry.menuItem);
		// 8 is Canvas.FIRE; a menu entry built without a screen must not consume it.
		assertFalse(item.handleKey(0, 8));
	}

	@Test
	public void textRestyledWithoutItsBitmapFontIsPaintedInThePlainFont() {
		StringItem entry = new StringItem(null, "Een", StyleRegistry.normalTextStyle);
		// Measured first in the bitmap-font style, then restyled to the default style and given
		// new text; it must paint pixel for pixel like an item made in the default style from the
		// start.
		entry.measureHeight(200, 200);
		entry.applyStyle(StyleRegistry.defaultStyle);
		entry.setText("Twee");
		StringItem plain = new StringItem(null, "Twee", StyleRegistry.defaultStyle);
		assertArrayEquals(pixels(entry), pixels(plain));
	}

	/**
	 * Paints the item at the top left of a 200 by 40 image and returns all its pixels row by row
	 * for an exact comparison.
	 */
	private static int[] pixels(FormItem item) {
		Image image = Image.createImage(200, 40);
		item.paint(0, 0, 0, 200, image.getGraphics());
		int[] pixels = new int[200 * 40];
		image.getRGB(pixels, 0, 200, 0, 0, 200, 40);
		return pixels;
	}

	@Test
	public void theOpenMenuPaintsItsSoftKeysOnATallerScreen() throws Exception {
		buildForm();
		// Two screen commands give the menu bar labels to paint.
		form.addCommand(new Command("Een", Command.SCREEN, 1));
		form.addCommand(new Command("Twee", Command.SCREEN, 2));
		// The first paint happens at 240 by 320, before the screen size is changed.
		form.paint(Image.createImage(240, 320).getGraphics());
		// a screen of 360 by 640, its soft keys below the 432 rows of a smaller one
		form.screenWidth = 360;
		form.screenHeight = 640;
		form.menuBarY = 600;
		form.menuBar.setActive(true);
		Image screen = Image.createImage(360, 640);
		form.menuBar.paint(0, 600, 0, 360, screen.getGraphics());
		int[] keys = new int[360 * 40];
		// Reads the 40-row strip from row 600, where the soft key labels must appear.
		screen.getRGB(keys, 0, 360, 0, 600, 360, 40);
		int inked = 0;
		for (int i = 0; i < keys.length; i++) {
			if ((keys[i] & 0xff) < 0x80) {
				inked++;
			}
		}
		assertTrue("soft key labels drawn: " + inked, inked > 40);
	}

	@Test
	public void gridViewsMoveTheFocusWhileNoItemHasItYet() throws Exception {
		BannerView list = grid(StyleRegistry.dataContainerStyle, true);
		// With focusable rows and nothing focused, DOWN is taken and focuses the first row.
		assertTrue(list.handleKey(0, Canvas.DOWN));
		assertEquals(0, list.getSelectedIndex()); // the first row, not the second
		// Rows of plain StringItems cannot take focus, so DOWN is not taken.
		assertFalse(grid(StyleRegistry.browserStyle, false).handleKey(0, Canvas.DOWN));
		assertFalse(grid(StyleRegistry.profileGridView, true).handleKey(0, Canvas.DOWN)); // past the last row
	}

	/** A container of two rows, focusable or plain text, in the style's view, measured and unfocused. */
	private static BannerView grid(Style2 style, boolean focusable) {
		// Rows are added and measured below, but nothing is given focus.
		BannerView grid = new BannerView(null, false, style, -1);
		for (int i = 0; i < 2; i++) {
			grid.addItem(focusable ? new TextItem(null, "Rij " + i, null, StyleRegistry.normalTextStyle)
					: new StringItem(null, "Rij " + i, StyleRegistry.normalTextStyle));
		}
		// Measuring at width 240 gives the rows their sizes before any key is sent.
		grid.measureHeight(240, 240);
		return grid;
	}

	@Test
	public void gaugeBarFollowsItsMaximum() throws Exception {
		GaugeItem empty = new GaugeItem(null, false, 0, 0, StyleRegistry.cacheUpdateProgressStyle);
		// A gauge whose maximum is 0 still measures a positive height.
		assertTrue(empty.measureHeight(200, 200) > 0);
		GaugeItem gauge = new GaugeItem(null, false, Gauge.INDEFINITE, Gauge.INCREMENTAL_IDLE,
				StyleRegistry.cacheUpdateProgressStyle);
		gauge.setMaxValue(100);
		gauge.setValue(80);
		// Lowering the maximum from 100 to 50 while the value is 80 brings the value down to 50.
		gauge.setMaxValue(50);
		assertEquals(50, ListsTest.field(gauge, "value"));
	}
}
