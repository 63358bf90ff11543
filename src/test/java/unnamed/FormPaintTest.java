package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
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

	private MixForm form;
	private TextItem text;
	private LabelItem image;
	private ListModel choice;
	private TextItem link;

	private void buildForm() throws Exception {
		form = new MixForm(null, StyleRegistry.getStyle("mixformstyle"), "Formulier", "f1", "", false, false);
		text = new TextItem(null, "Een tekstregel die lang genoeg is om af te breken.", null,
				StyleRegistry.normalTextStyle);
		image = new LabelItem(null, Image.createImage("/home.png"), 0, null, StyleRegistry.imageItemCenterStyle);
		choice = new ListModel("Keuze", 1, new String[] { "Een", "Twee" }, null, StyleRegistry.getStyle("choicestyle"),
				false);
		link = new TextItem(null, "Een link", null, StyleRegistry.normalTextStyle);
		link.setDefaultCommand(new Command("Open", Command.ITEM, 0));
		form.addItem(text);
		form.addItem(image);
		form.addItem(choice);
		form.addItem(link);
		form.showNotify();
	}

	@Test
	public void itemsArePaintedWhereTheLayoutPutsThem() throws Exception {
		buildForm();
		Image screen = Image.createImage(240, 320);
		form.paint(screen.getGraphics());
		FormItem[] items = { text, image, choice, link };
		for (int i = 1; i < items.length; i++) {
			assertTrue("item " + i + " at " + items[i].offsetY + " below " + items[i - 1].offsetY + "+"
					+ items[i - 1].height, items[i].offsetY >= items[i - 1].offsetY + items[i - 1].height);
		}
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
}
