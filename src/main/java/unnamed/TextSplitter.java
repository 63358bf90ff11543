/*
 * Splits strings: split cuts at a delimiter character, and splitText breaks text into lines that
 * fit pixel widths. The first line may use maxWidth and later lines use maxWidthAfterFirstLine.
 * Widths come from an LCDUI Font or from a Font2 wrap viewer. splitText first cuts at '\n', keeps
 * pieces that fit, and passes longer ones to wrapLine, which breaks at the last space or tab, or
 * inside a word when a line has none.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class TextSplitter {
	/**
	 * Worked example: "a:b:" with ':' gives "a", "b" and "", since the text after the last
	 * delimiter is always added. A value without the delimiter, including "", comes back as a
	 * one-element array holding the value itself.
	 */
	public static String[] split(String value, char splitChar ) {
	    char[] chars = value.toCharArray();
	    int startPos = 0;
	    ItemList result = null;
	    for (int i = 0; i < chars.length; i++) {
	        if (chars[i] == splitChar ) {
			    if (result == null) {
			        result = new ItemList();
			    }
			    result.add(new String(chars, startPos, i - startPos ));
			    startPos = i + 1;
	        }
	    }
	    if (result == null) {
	        return new String[] { value };
	    }
	    result.add(new String(chars, startPos, chars.length - startPos ));    
	    return (String[]) result.toArray( new String[result.size()] );
	}
	
	public static String[] splitText(String value, Font font, int maxWidth, int maxWidthAfterFirstLine ) {
	    // Non-positive widths cannot be wrapped, so they are logged and the text is returned as
	    // one line.
	    if ( maxWidth <= 0 || maxWidthAfterFirstLine <= 0) {
	        Logger.log("error", "de.enough.polish.util.TextUtil", 151, new StringBuffer().append("INVALID LINE WIDTH FOR SPLITTING ").append(maxWidth ).append(" / ").append( maxWidthAfterFirstLine).append(" ( for string ").append( value).append(")").toString());
	        return new String[] { value };
	    }
	    
	    boolean hasBreak = value.indexOf('\n') != -1;
	    int totalValueWidth = font.stringWidth(value); 
	    // Text that fits and has no line breaks stays one line without any per-character work.
	    if (totalValueWidth <= maxWidth && !hasBreak) {
	        return new String[]{ value };
	    } 
		ItemList result = new ItemList();
		if (!hasBreak) {
		    wrapLine( value, font, totalValueWidth, maxWidth, maxWidthAfterFirstLine, result );
		} else { // this line has line breaks:
		    char[] chars = value.toCharArray();
		    int startPos = 0;
		    int width;
		    char ch = ' ';
			for (int i = 0; i < chars.length; i++) {
			    ch = chars[i];
				// The last character closes the final piece even without a '\n'; for example
				// "ab\ncd" gives "ab" and "cd".
				if (ch == '\n' || i == chars.length - 1) {
				    String part = null;
				    if (i == chars.length - 1) {
				        part = new String( chars, startPos, (1+i - startPos ) );
				    } else {
				        part = new String( chars, startPos, i - startPos );
				    }
				    width = font.stringWidth(part);
					if (width <= maxWidth) {
						result.add(part);
					} else {
						wrapLine( part, font, width, maxWidth, maxWidthAfterFirstLine, result );
					}
					startPos = i + 1;
					// Only the first piece may use maxWidth; every piece after it is measured
					// against the later width.
					maxWidth = maxWidthAfterFirstLine;
				}
			}
			if (ch == '\n')
			    result.add(""); // there is a line-break at the end of the text.
		}
		return (String[]) result.toArray(new String[ result.size() ] );
	}
	
	/**
	 * Same as the Font version, but widths come from the viewer that Font2 creates for the
	 * string.
	 */
	public static String[] splitText(String value, Font2 font, int maxWidth, int maxWidthAfterFirstLine ) {
	    if ( maxWidth <= 0 || maxWidthAfterFirstLine <= 0) {
	        Logger.log("error", "de.enough.polish.util.TextUtil", 220, new StringBuffer().append("INVALID LINE WIDTH FOR SPLITTING ").append(maxWidth ).append(" / ").append( maxWidthAfterFirstLine).append(" ( for string ").append( value).append(")").toString());
	        return new String[] { value };
	    }
	    
	    boolean hasBreak = value.indexOf('\n') != -1;
	    // The width of the whole value is the widest line of the viewer that Font2 creates for it.
	    int totalValueWidth = font.wrap(value).getMaxLineWidth(); 
	    if (totalValueWidth <= maxWidth && !hasBreak) {
	        return new String[]{ value };
	    } 
		ItemList result = new ItemList();
		if (!hasBreak) {
		    wrapLine( value, font, totalValueWidth, maxWidth, maxWidthAfterFirstLine, result );
		} else { // this line has line breaks:
		    char[] chars = value.toCharArray();
		    int startPos = 0;
		    int width;
		    char ch = ' ';
			for (int i = 0; i < chars.length; i++) {
			    ch = chars[i];
				if (ch == '\n' || i == chars.length - 1) {
				    String part = null;
				    if (i == chars.length - 1) {
				        part = new String( chars, startPos, (1+i - startPos ) );
				    } else {
				        part = new String( chars, startPos, i - startPos );
				    }
				    // Each piece is measured with a new viewer for that piece.
				    width = font.wrap(part).getMaxLineWidth();
					if (width <= maxWidth) {
						result.add(part);
					} else {
						wrapLine( part, font, width, maxWidth, maxWidthAfterFirstLine, result );
					}
					startPos = i + 1;
					maxWidth = maxWidthAfterFirstLine;
				}
			}
			if (ch == '\n')
			    result.add(""); // there is a line-break at the end of the text.
		}
		return (String[]) result.toArray(new String[ result.size() ] );
	}
	
	/**
	 * Adds up character widths and breaks when the sum reaches maxWidth (>=, so a line reaching
	 * exactly maxWidth breaks too), provided at least one character is on the line. Example at
	 * width 1 per char, maxWidth 5: "ab cdef" gives "ab" and "cdef"; with maxWidth 3, "abcdef"
	 * gives "ab", "cd" and "ef".
	 */
	public static void wrapLine(String value, Font font, int totalValueWidth, int maxWidth, int maxWidthAfterFirstLine, ItemList result ) {
	    char[] chars = value.toCharArray();
	    int currentWidth = 0;
	    int startPos = 0;
	    int lastSpacePos = -1;
	    char ch;
	    int lastSpcWidth = 0;
	    
	    for (int i = 0; i < chars.length; i++) {
	        ch = chars[i];
	        currentWidth += font.charWidth( ch );
	        if (ch == '\n') {
	            result.add( new String( chars, startPos, i - startPos ) );
	            lastSpacePos = -1;
	            startPos = i + 1;
	            currentWidth = 0;
	            maxWidth = maxWidthAfterFirstLine;
	            i = startPos;
	        } else if (currentWidth >= maxWidth && i > startPos) {
	            if (lastSpacePos == -1) {
	                // no space on this line: break inside the word, before this char, which is read
	                // again as the first of the next line
	                i--;
	                System.out.println("value=" + value + ", i=" + i + ", startPos=" + startPos );
	                result.add( new String( chars, startPos, i + 1 - startPos ) );
	                startPos = i + 1;
	                currentWidth = 0;
	            } else {
	                // Leaves only the width of the characters after the space, which now start the
	                // next line.
	                currentWidth -= lastSpcWidth;
	                result.add( new String( chars, startPos, lastSpacePos - startPos ) );
	                startPos = lastSpacePos+1;
	                lastSpacePos = -1;
	            }
	            // Every break, with or without a space, switches to the later-line width.
	            maxWidth = maxWidthAfterFirstLine;
	        } else if (ch == ' ' || ch == '\t' ) {
	            // The width up to and including this space is stored so it can be subtracted if
	            // the line breaks here.
	            lastSpacePos = i;
		        lastSpcWidth = currentWidth;
	        }
	    }
		// The rest of the text is always added, even when it is empty.
		result.add( new String( chars, startPos, chars.length - startPos ) );

	}
	
	/**
	 * Same wrapping rules as the Font version; only the measure of each character differs.
	 */
	public static void wrapLine(String value, Font2 font, int totalValueWidth, int maxWidth, int maxWidthAfterFirstLine, ItemList result ) {
	    char[] chars = value.toCharArray();
	    int currentWidth = 0;
	    int startPos = 0;
	    int lastSpacePos = -1;
	    char ch;
	    int lastSpcWidth = 0;
	    
	    for (int i = 0; i < chars.length; i++) {
	        ch = chars[i];
	        // Each character is measured by wrapping it alone as a one-character string.
	        currentWidth += font.wrap( new Character( ch ).toString() ).getMaxLineWidth();
	        if (ch == '\n') {
	            result.add( new String( chars, startPos, i - startPos ) );
	            lastSpacePos = -1;
	            startPos = i + 1;
	            currentWidth = 0;
	            maxWidth = maxWidthAfterFirstLine;
	            i = startPos;
	        } else if (currentWidth >= maxWidth && i > startPos) {
	            if (lastSpacePos == -1) {
	                // no space on this line: break inside the word, before this char, which is read
	                // again as the first of the next line
	                i--;
	                System.out.println("value=" + value + ", i=" + i + ", startPos=" + startPos );
	                result.add( new String( chars, startPos, i + 1 - startPos ) );
	                startPos = i + 1;
	                currentWidth = 0;
	            } else {
	                currentWidth -= lastSpcWidth;
	                result.add( new String( chars, startPos, lastSpacePos - startPos ) );
	                startPos = lastSpacePos+1;
	                lastSpacePos = -1;
	            }
	            maxWidth = maxWidthAfterFirstLine;
	        } else if (ch == ' ' || ch == '\t' ) {
	            lastSpacePos = i;
		        lastSpcWidth = currentWidth;
	        }
	    }
		result.add( new String( chars, startPos, chars.length - startPos ) );

	}
	

}
