/*
 * Checks the bitmap font path on the headless device: each test loads /medium.bmf, wraps a string
 * and lays it out within width limits with a given line spacing. It then either reads the
 * resulting line measurements or draws into an off-screen Image and counts the dark pixels. The
 * device is started once before any Image is made. TextSplitter's splitting of over-narrow lines
 * is also checked, for both a plain lcdui Font and a Font2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Text is drawn with the bundled bitmap fonts: Font2 reads the .bmf glyph strip, WrappedText lays
 * the glyphs out in lines and draws them.
 */
public class FontTest {

	/**
	 * HeadlessDevice.start is synchronized and guarded by a flag, so each test class may call it
	 * and the device still starts only once per JVM.
	 */
	@BeforeClass
	public static void startDevice() {
		HeadlessDevice.start();
	}

	@Test
	public void drawsAStringFromTheMediumFont() {
		WrappedText text = Font2.load("/medium.bmf").wrap("Alle velden");
		// Both width limits are 1000, wide enough to keep the two words on one line; the third
		// argument adds spacing between lines (see the two-line case below).
		text.layout(1000, 1000, 0, Graphics.LEFT);
		// The image is exactly the measured text box, so any dark pixel counted comes from the
		// drawn glyphs.
		Image image = Image.createImage(text.getMaxLineWidth(), text.getTotalHeight());
		text.draw(0, 0, image.getGraphics());
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		int dark = 0;
		for (int i = 0; i < pixels.length; i++) {
			// Only the low (blue) byte is compared; a new mutable MIDP image starts white, so
			// glyph ink falls below 0x80.
			if ((pixels[i] & 0xff) < 0x80) {
				dark++;
			}
		}
		// Total height divided by line height gives the line count, here exactly one.
		assertEquals(1, text.getTotalHeight() / text.getLineHeight());
		assertTrue("glyphs drawn: " + dark, dark > 40);
	}

	@Test
	public void linesAfterALineWiderThanTheClipAreDrawn() {
		WrappedText text = Font2.load("/medium.bmf").wrap("Alle velden\nAlle");
		text.layout(1000, 1000, 0, Graphics.LEFT);
		Image image = Image.createImage(text.getMaxLineWidth(), text.getTotalHeight());
		Graphics g = image.getGraphics();
		// The clip is 10 pixels wide, narrower than the first line, so drawing the first line runs
		// past the clip.
		g.setClip(0, 0, 10, image.getHeight());
		text.draw(0, 0, g);
		int[] pixels = new int[10 * text.getLineHeight()];
		// Reads the 10 by lineHeight block starting at row lineHeight, which is the second line's
		// band; ink there shows drawing went on after the clipped line.
		image.getRGB(pixels, 0, 10, 0, text.getLineHeight(), 10, text.getLineHeight());
		int dark = 0;
		for (int i = 0; i < pixels.length; i++) {
			if ((pixels[i] & 0xff) < 0x80) {
				dark++;
			}
		}
		assertTrue("second line drawn: " + dark, dark > 0);
	}

	/**
	 * The timeout makes a layout that never stops wrapping fail the test.
	 */
	@Test(timeout = 10000)
	public void wrapsAtSpacesAndNewLines() {
		WrappedText text = Font2.load("/medium.bmf").wrap("Alle verplichte velden");
		text.layout(1000, 1000, 0, Graphics.LEFT);
		int oneLine = text.getMaxLineWidth();
		// Half the one-line width leaves room for only one of the three words per line, giving
		// three lines.
		text.layout(oneLine / 2, oneLine / 2, 0, Graphics.LEFT);
		assertTrue(text.getMaxLineWidth() <= oneLine / 2);
		assertEquals(3 * text.getLineHeight(), text.getTotalHeight());

		WrappedText lines = Font2.load("/medium.bmf").wrap("a\nb");
		lines.layout(1000, 1000, 2, Graphics.LEFT);
		// Spacing 2 is added once, between the two lines: 2 * lineHeight + 2.
		assertEquals(2 * lines.getLineHeight() + 2, lines.getTotalHeight());

		// a list row measured while its view had no width yet: one glyph a line, no endless wrap
		WrappedText narrow = Font2.load("/medium.bmf").wrap("Delft");
		// A negative width still makes progress: each of the five letters of "Delft" gets its own
		// line.
		narrow.layout(-2, -2, 0, Graphics.LEFT);
		assertEquals(5 * narrow.getLineHeight(), narrow.getTotalHeight());

		// a word wider than its line wraps inside it, each line within the width
		WrappedText word = Font2.load("/medium.bmf").wrap("verplichte");
		word.layout(1000, 1000, 0, Graphics.LEFT);
		int whole = word.getMaxLineWidth();
		// The single word is wider than half its own width, so it must be broken inside the word.
		word.layout(whole / 2, whole / 2, 0, Graphics.LEFT);
		assertTrue(word.getMaxLineWidth() + " of " + whole, word.getMaxLineWidth() <= whole / 2);
	}

	@Test(timeout = 10000)
	public void splitsTextOneCharALineWhenTheLineIsNarrowerThanAChar() {
		List<String> chars = Arrays.asList("D", "e", "l", "f", "t");
		// A width of 1 is narrower than any glyph, so each character becomes its own string, the
		// same for both fonts.
		assertEquals(chars, Arrays.asList(TextSplitter.splitText("Delft", Font.getDefaultFont(), 1, 1)));
		assertEquals(chars, Arrays.asList(TextSplitter.splitText("Delft", Font2.load("/medium.bmf"), 1, 1)));
	}

	@Test
	public void aMissingFontGivesNoText() {
		// Loading a resource that does not exist does not throw; the wrap it gives returns null.
		assertNull(Font2.load("/missing.bmf").wrap("x"));
	}
}
