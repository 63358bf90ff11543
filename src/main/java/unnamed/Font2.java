package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class Font2 {
	
	/**
	 * One instance per resource name. The cache is never evicted.
	 */
	private static Hashtable fontCache = new Hashtable();
	
	private boolean caseSensitive;
	private String charset;
	private short[] glyphOffsets;
	private byte[] advances;
	private Image glyphImage;
	private int spaceIndex;
	private int lineHeight;
	private String resourcePath;

	
	/**
	 * Creates a new bitmap font; the font data is loaded on first use.
	 * @param resourcePath the resource path of the font data
	 */
	private Font2( String resourcePath ) {
		this.resourcePath = resourcePath;
	}



	/**
	 * Returns WrappedText that includes an array of character image indices
	 * for the given text.
	 * <p> This is for example used to paint the text string. </p>
	 * @param text The string for which the glyph characters are to be returned.
	 * @return The WrappedText for this string, or null when the font could not be loaded.
	 */
    public WrappedText wrap( String text ) {
		// Loads on first use. A failed load leaves glyphImage null, so the next call tries again.
		if ( this.glyphImage == null ) {
			InputStream in = null;
			try {
				in = getClass().getResourceAsStream( this.resourcePath );
				// A missing resource returns null instead of throwing.
				if (in == null) return null;
				DataInputStream din = new DataInputStream( in );
				this.caseSensitive = din.readBoolean();
				this.charset = din.readUTF();
				// -1 when the charset has no space.
				this.spaceIndex = this.charset.indexOf(' ');
				int numberOfCharacters =  this.charset.length();
				this.advances = new byte[ numberOfCharacters ];
				this.glyphOffsets = new short[ numberOfCharacters ];
				// Offsets are running sums of the advances: 5, 3, 4 give 0, 5, 8. The total must
				// stay within 32767 to fit a short.
				int offset = 0;
				for (int i = 0;  i < numberOfCharacters; i++) {
					// Signed byte, so an advance must lie in 0..127.
					byte advance = din.readByte();
					this.advances[i] = advance;
					this.glyphOffsets[i] =(short) offset;
					offset += advance;
				}
				// The image is read from the same stream after the header: a boolean, the UTF
				// charset, then one advance byte per character.
				this.glyphImage = Image.createImage( in );
				this.lineHeight = this.glyphImage.getHeight();
				this.resourcePath = null;
			} catch (IOException e) {
				//#debug error
				Logger.log("error", "de.enough.polish.util.BitMapFont", 136, "Unable to load bitmap-font [" + this.resourcePath+ "]", e );
				return null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {}
				}

			}
		}
		// Lowercased input requires the charset of a case-insensitive font to hold lowercase
		// glyphs.
		if (!this.caseSensitive) {
			text = text.toLowerCase();
		}
		int txtLen = text.length();
		int[] indexes = new int[ txtLen ];
		for( int i = txtLen -1; i >= 0 ; i-- ) {
			char c = text.charAt( i );
			if ( c == '\n' ) {
				// -2 marks a line break. A character missing from the charset gets -1 from
				// indexOf.
				indexes[i] = -2;
			} else {
				indexes[i] = this.charset.indexOf( c );
			}
		}
		return new WrappedText( this.glyphImage, indexes, this.glyphOffsets, this.advances, this.lineHeight, this.spaceIndex, 1 );
	}



    /**
	 * Retrieves the given font
	 *
	 * @param resourceName the resource name
	 * @return the font
	 */
	public static Font2 load( String resourceName ) {
		Font2 font = (Font2) fontCache.get(resourceName);
		if (font == null) {
			font = new Font2(resourceName);
			fontCache.put(resourceName, font);
		}
		return font;
	}

}
