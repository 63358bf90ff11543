/*
 * Shows an image beside wrapped lines of text as one list row. The constructor applies the style
 * (font, colour, image size percent, padding, margin, image side) and then sets the content. Each
 * text entry is split at newlines, and the image is read as a resource or else requested by URL at
 * a scaled size, with a spinner in its place until imageLoaded or statusChanged delivers it or an
 * error image. layoutLines wraps the lines into rows: narrow ones beside the image band, and
 * full-width ones below it only when fillWidth is set or there is no image URL, otherwise later
 * text is dropped. paintContent repeats the same band rule to place each row, and
 * getHeightForWidth reports the taller of the text and the image area.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ThumbListItem extends LayoutItem implements EventListener {
	/**
	 * Overwritten with 240 in the constructor, then replaced by layoutText and onSizeChanged.
	 */
	private int width = 500;
	/**
	 * Holds the last value computed by getHeightForWidth; 50 applies only until then.
	 */
	private int height = 50;

	/**
	 * A non-null URL makes layout and painting reserve the image area even before an image exists.
	 */
	private String imageUrl;
	private Image image;
	private Vector lines; // original text lines (one string per line, is never
	// changed)
	private Vector wrappedLines; // current view (one string per row, changes
	// when width is resized)
	private int contentHeight = -1;
	private Font font = null;
	private int textColor = 0; // default
	private int lineSpacing = 2;
	/**
	 * -1 means unset; applyStyle fills it from the style once and then keeps it, defaulting to 40.
	 */
	private int sizePercent = -1; // percentage, based on width
	/**
	 * Side of the square image area, worked out as width * sizePercent / 100 - 2 * padding.
	 */
	private int imageSize;
	private int padding = 0;
	private int margin = 0;
	private boolean imageOnLeft = true; // alt: image right
	private boolean fillWidth = false;
	private boolean fixedHeight = false;
	/**
	 * Stays -1 while the style alone decides the image side.
	 */
	private int alignment = -1;
	/**
	 * While false and a placeholder exists, the spinner is painted instead of the image.
	 */
	private boolean imageLoaded = false;
	private ImageLoader imageLoader = null;
	private Spinner placeholder = null;

	private Decoration topBorder = null;
	private Decoration bottomBorder = null;
	private BorderBase leftBorder = null;
	private BorderBase rightBorder = null;

	public static ThumbListItem create(String styleName, Vector text,
			String imageUrl, boolean fillWidth, boolean fixedHeight,
			int alignment) {
		// An unknown or null style name falls back to the registry's default thumb list style, and
		// a failed lookup is only logged.
		Style2 style = null;
		if (null != styleName) {
			style = StyleRegistry.getStyle(styleName);
		}
		if (null == style) {
			if (null != styleName) {
				Logger.log("error", "com.jallador.m2active.ThumbListItem",
						84, "Style " + styleName, " doesn't exist, "
								+ "falling back to default");
			}
			style = StyleRegistry.getStyle("thumblistitemstyle");
			if (null == style) {
				Logger.log("error", "com.jallador.m2active.ThumbListItem",
						90, "ThumbListItemStyle not found!!");
			}
		}
		return new ThumbListItem(text, imageUrl, fillWidth, fixedHeight,
				alignment, style);
	}

	public ThumbListItem(Vector text, String imageUrl, boolean fillWidth,
			boolean fixedHeight, int alignment, Style2 style) {
		super(null, style);
		// The width is fixed to 240 before applyStyle so imageSize is first worked out from it, e.g.
		// 240 * 40 / 100 - 2 * 4 = 88 with 40 percent and padding 4.
		width = 240;
		applyStyle(style);
		// Content is set after the style, so padding and imageSize are known when the scaled URL
		// is built.
		setContent(text, imageUrl, fillWidth, fixedHeight, alignment);
	}

	private void setContent(Vector text, String imageUrl, boolean fillWidth,
			boolean fixedHeight, int alignment) {
		// Each piece of a split entry keeps the entry's colour, alignment, font and styleInfo. For
		// example, "a\nb" becomes two lines with the same look.
		this.lines = new Vector();
		for (int i = 0; i < text.size(); i++) {
			TextStyle s = (TextStyle) text.elementAt(i);
			Vector split = splitLines(s.text);
			for (int j = 0; j < split.size(); j++) {
				lines.addElement(new TextStyle((String) split.elementAt(j),
						s.color, s.align, s.font, s.styleInfo));
			}
		}
		this.fillWidth = fillWidth;
		this.fixedHeight = fixedHeight;
		this.alignment = alignment;
		// 1: image left, 2: image right
		if (alignment == 1) {
			imageOnLeft = true;
		} else if (alignment == 2) {
			imageOnLeft = false;
		}
		imageSize = width * sizePercent / 100 - 2 * padding;
		this.imageUrl = imageUrl;
		if (imageUrl != null) {
			try {
				// An IOException from loading the resource is taken to mean the string is a URL.
				image = Image.createImage(imageUrl);
				imageLoaded = true;
			} catch (IOException e) {
				// image is URL
				String scaledUrl;

				if (imageUrl.indexOf('?') != -1) {
					// The scale parameter is the image area as a percent of the width, appended
					// with & when a query already exists. With width 240 and imageSize 88, that is
					// 88 * 100 / 240 = 36.
					scaledUrl = imageUrl + "&scale=" + (imageSize * 100 / width);
				} else {
					scaledUrl = imageUrl + "?scale=" + (imageSize * 100 / width);
				}

				scaledUrl += "&scale_to=width";
				this.imageLoader = new ImageLoader();
				try {
					// A non-null result is used at once. A null result leaves the item waiting for
					// the listener callback, with a spinner shown meanwhile.
					image = imageLoader.loadImage(scaledUrl, this);
					if (image != null) {
						imageLoaded = true;
					} else {
						loadPlaceholder();
					}
				} catch (AppException ex) {
					Logger.log("error",
							"com.jallador.m2active.ThumbListItem", 175,
					"Failed to load images, transfer active");
					// Both failure paths go through statusChanged, so the error image replaces the
					// spinner.
					statusChanged(0, scaledUrl);
				} catch (IOException e1) {
					Logger.log("error",
							"com.jallador.m2active.ThumbListItem", 178,
					"IOException while loading image");
					statusChanged(0, scaledUrl);
				}
			}
		}
	}

	protected void layoutText(int maxWidth, int maxHeight) {
		width = maxWidth;
		if (width < 0) {
			// negative width is treated as zero
			width = 0;
			maxWidth = 0;
			maxHeight = 0;
		}
		layoutLines();

		// wrappedLines is rebuilt before the superclass lays out.
		super.layoutText(maxWidth, maxHeight);
	}

	private void layoutLines() {

		wrappedLines = new Vector();

		int y = margin;

		int maxy;
		// maxy is the bottom of the image band, and rows starting above it are narrowed. With
		// fixedHeight, 999999 makes every row count as beside the image.
		if (fixedHeight) {
			maxy = 999999;
		} else if (image != null) {

			maxy = image.getHeight() + 2 * padding;
		} else if (imageUrl != null) {
			maxy = imageSize + 2 * padding;
		} else {
			maxy = 0;
		}

		for (int i = 0; i < lines.size(); i++) {
			// the central layouting loop
			TextStyle textStyle = (TextStyle) lines.elementAt(i);
			String line = new String(textStyle.text);

			// remaining starts at 2 so the loop runs. Each pass emits one row and continues with
			// the rest while the splitter returns more than one piece.
			int remaining = 2;
			if (textStyle.styleInfo == null) {

				while (remaining > 1) {
					int lineWidth = lineWidth(y, maxy, width);
					// -1 means the row is below the band and text may not flow under the image.
					// The rest of this line is dropped, and every later line stops the same way
					// because y no longer grows.
					if (lineWidth == -1) {
						break;
					}
					Font f;
					if (textStyle.font != null) {
						f = textStyle.font;
					} else {
						f = font;
					}
					String[] wrappedLine = TextSplitter.splitText(line, f,
							lineWidth, lineWidth);
					remaining = wrappedLine.length;
					wrappedLines.addElement(new TextStyle(wrappedLine[0],
							textStyle.color, textStyle.align, textStyle.font,
							textStyle.styleInfo));
					if (remaining > 1) {
						line = line.substring(wrappedLine[0].length()).trim();
					}
					// Each row advances by font height plus spacing. With font 16, spacing 2,
					// margin 0 and an image 40 high with padding 4, maxy is 48. Rows at 0, 18 and
					// 36 are narrow, and the row at 54 is full width or cut.
					y += f.getHeight() + lineSpacing;
				}

			} else {

				remaining = 2;

				// Styled lines use one row height, measured once by wrapping a sample string, for
				// all their rows.
				int totalHeight = textStyle.styleInfo.wrap("DUMMY").
						getTotalHeight();

				while (remaining > 1) {
					int lineWidth = lineWidth(y, maxy, width);
					if (lineWidth == -1) {
						break;
					}
					String[] wrappedLine;
					wrappedLine = TextSplitter.splitText(line,
							textStyle.styleInfo, lineWidth, lineWidth);
					remaining = wrappedLine.length;

					wrappedLines.addElement(new TextStyle(wrappedLine[0],
							textStyle.color, textStyle.align, textStyle.font,
							textStyle.styleInfo));
					if (remaining > 1) {
						line = line.substring(wrappedLine[0].length()).trim();
					}
					y += totalHeight + lineSpacing;
				}
			}

		}

		// The height includes the top margin and the spacing after the last row.
		contentHeight = y;
	}

	/**
	 * Beside the band, the image column and both margins are subtracted. With width 240, image
	 * width 80, padding 4 and margin 2, that gives 240 - 80 - 8 - 4 = 148. Below the band the
	 * width is 236, or -1 when text may not flow under the image.
	 */
	private int lineWidth(int y, int maxy, int width) {
		int lineWidth = -1;
		if (y < maxy) {
			if (image != null) {
				lineWidth = width - image.getWidth() - 2 * padding - 2 * margin;
			} else {
				lineWidth = width - imageSize - 2 * padding - 2 * margin;
			}
		} else {
			if (fillWidth || imageUrl == null) {
				lineWidth = width - 2 * margin;
			} else {
				lineWidth = -1;
			}
		}
		return lineWidth;
	}

	protected String getTypeName() {
		return "thumblistitem";
	}

	protected int getPreferredWidth(int maxWidth) {
		return width;
	}

	/**
	 * Only a placeholder uses w. The result is the larger of the text height and the image or
	 * spinner height plus both paddings.
	 */
	protected int getHeightForWidth(int w) {
		if (imageUrl != null) {
			if (image != null) {
				if (contentHeight > image.getHeight() + 2 * padding) {

					height = contentHeight;
				} else {

					height = image.getHeight() + 2 * padding;
				}
			} else {
				// the placeholder stands in until the image or the error image comes

				if (contentHeight > placeholder.getHeightForWidth(w)
						+ 2 * padding) {
					height = contentHeight;
				} else {

					height = placeholder.getHeightForWidth(w) + 2 * padding;

				}
			}
		} else {
			height = contentHeight;
		}
		return height;
	}

	/**
	 * A negative width is clamped, and rows are rewrapped only when the width really changes.
	 */
	protected void onSizeChanged(int w, int h) {
		if (w < 0) {
			w = 0;
		}
		if (w != width) {
			width = w;
			layoutLines();
		}
	}

	protected void paintContent(Graphics g, int w, int h) {
		paintContent(g, w, h, true);
	}

	private void paintContent(Graphics g, int w, int h, boolean paintImageToo) {

		// text left border with image left ...
		int textLeftBound;
		// textLeftBound is the width of the image column including padding. It also offsets
		// right-aligned text when the image sits on the right.
		if (image != null) {
			textLeftBound = image.getWidth() + 2 * padding;
		} else if (imageUrl != null) {
			textLeftBound = imageSize + 2 * padding;
		} else {
			textLeftBound = 0;
		}

		int rightBound = w;

		// The left and top borders frame the image column, and the right and bottom borders frame
		// the text area beside it.
		if (leftBorder != null) {
			if (image != null) {

				leftBorder.paint(0, 0, textLeftBound - 1, image.getHeight()
						+ 1, g);
			} else {
				leftBorder.paint(0, 0, textLeftBound - 1, h - 1, g);
			}
		}

		if (rightBorder != null) {
			rightBorder.paint(textLeftBound, 0, rightBound - textLeftBound
					- 1, h - 1, g);
		}
		if (topBorder != null) {
			if (image != null) {
				topBorder.paint(0, 0, textLeftBound - 1, image.getHeight()
						+ topBorder.weight + 1, g);
			} else {
				topBorder.paint(0, 0, textLeftBound - 1, h - 1, g);
			}
		}
		if (bottomBorder != null) {
			bottomBorder.paint(textLeftBound, 0, rightBound - textLeftBound
					- 1, h - 1, g);
		}

		if (imageUrl != null) {
			if (imageLoaded == false && placeholder != null) {
				// draw the placeholder clipped to the image area
				int x = g.getClipX();
				int y = g.getClipY();
				int width = g.getClipWidth();
				int height = g.getClipHeight();
				g.clipRect(padding, padding, imageSize, imageSize);
				g.translate(padding, padding);
				placeholder.paintContent(g, imageSize, imageSize);
				g.translate(-padding, -padding);
				g.setClip(x, y, width, height);
			} else if (imageOnLeft) {
				if (paintImageToo) {
					g.drawImage(image, padding, padding, Graphics.LEFT
							| Graphics.TOP);
				}
			} else {
				if (paintImageToo) {
					g.drawImage(image, w - padding, padding, Graphics.RIGHT
							| Graphics.TOP);
				}
			}
		}

		int y = margin;
		// This uses the same band rule as layoutLines, so painting switches to full-width
		// placement at the same y where wide rows began.
		int maxy;
		if (fixedHeight) {
			maxy = 999999;
		} else if (image != null) {
			maxy = image.getHeight() + 2 * padding;
		} else if (imageUrl != null) {
			maxy = imageSize + 2 * padding;
		} else {
			maxy = 0;
		}

		// vertical alignment flags set: center the text vertically
		if ((layoutFlags & 0x30) != 0) {
			// For example, h 100, contentHeight 60 and margin 0 give y = 20.
			y = (h - contentHeight + margin) / 2;
		}

		for (int i = 0; i < wrappedLines.size(); i++) {
			TextStyle textStyle = (TextStyle) wrappedLines.elementAt(i);

			WrappedText label = null;
			if (textStyle.styleInfo != null){
				label = textStyle.styleInfo.wrap(textStyle.text);
			}

			Font textFont;
			if (textStyle.font == null) {
				textFont = font;
			} else {
				textFont = textStyle.font;
			}

			g.setFont(textFont);

			if (textStyle.color == -1) {
				g.setColor(textColor);
			} else {
				g.setColor(textStyle.color);
			}

			// 1: left, 2: right, 3: center
			int align;
			if (textStyle.align == -1) {
				// Takes the low two bits of layoutFlags; 0 becomes left.
				align = layoutFlags & 3; // default
				if (align == 0) {
					align = 1;
				}
			} else {
				align = textStyle.align;
			}

			// Rows in the band are shifted past the image column on the image side, and rows below
			// it use the whole width.
			if (y < maxy) {
				switch (align) {
				case 1:
					if (imageOnLeft) {
						if (null == label) {
							g.drawString(textStyle.text, textLeftBound + margin, y,
									g.TOP | g.LEFT);
						} else {
							// Rows were already wrapped to fit, so styled rows are laid out with
							// wide 1000 bounds.
							label.layout(1000, 1000, margin, Graphics.TOP | Graphics.LEFT);
							label.draw(textLeftBound + margin, y, g);
						}
					} else {
						if (null == label) {
							g.drawString(textStyle.text, margin, y, g.TOP
									| g.LEFT);
						} else {
							label.layout(1000, 1000, margin, Graphics.TOP | Graphics.LEFT);
							label.draw(margin, y, g);
							
						}
					}
					break;
				case 2:
					if (imageOnLeft) {
						if (null == label) {
							g.drawString(textStyle.text, w - margin, y, g.TOP
									| g.RIGHT);
						} else {
							label.layout(1000, 1000, margin, Graphics.TOP | Graphics.RIGHT);
							label.draw(w - margin, y, g);
						}
					} else {
						if (null == label) {
							g.drawString(textStyle.text, w - textLeftBound
									- margin, y, g.TOP | g.RIGHT);
						} else {
							label.layout(1000, 1000, margin, Graphics.TOP | Graphics.RIGHT);
							label.draw(w - textLeftBound - margin, y, g);
						
						}
					}
					break;
				case 3:
					if (imageOnLeft) {
						if (null == label) {
							g.drawString(textStyle.text,
									textLeftBound + (w - textLeftBound) / 2,
									y, g.TOP | g.HCENTER);
						} else {
							label.layout(1000, 1000, margin, Graphics.TOP | Graphics.HCENTER);
							label.draw(textLeftBound + (w - textLeftBound) / 2, y, g);
						}
					} else {
						if (null == label) {
							g.drawString(textStyle.text,
									(w - textLeftBound) / 2, y,
									g.TOP | g.HCENTER);
						} else {
							label.layout(1000, 1000, margin, Graphics.TOP | Graphics.HCENTER);
							label.draw((w - textLeftBound) / 2, y, g);
						}
						
					}
					break;
				}
			} else {
				switch (align) {
				case 1:
					if (null == label) {
						g.drawString(textStyle.text, margin, y, g.TOP | g.LEFT);
					} else {
						label.layout(1000, 1000, margin, Graphics.TOP | Graphics.LEFT);
						label.draw(margin, y, g);
					}
					break;
				case 2:
					if (null == label) {
						g.drawString(textStyle.text, w - margin, y, g.TOP
								| g.RIGHT);
					} else {
						label.layout(1000, 1000, margin, Graphics.TOP | Graphics.RIGHT);
						label.draw(w - margin, y, g);
					}
					break;
				case 3:
					if (null == label) {
						g.drawString(textStyle.text, w / 2, y, g.TOP
								| g.HCENTER);
					} else {
						label.layout(1000, 1000, margin, Graphics.TOP | Graphics.HCENTER);
						label.draw(w / 2, y, g);
					}
					break;
				}
			}
			// The advance matches layoutLines: font height, or the wrapped label's height, plus
			// spacing.
			if (label == null) {
				y += textFont.getHeight() + lineSpacing;
			} else {
				y += label.getTotalHeight() + lineSpacing;
			}
		}
	}

	/**
	 * Splits at every '\n' and keeps empty pieces. "a\n" gives "a" and "", and "a\n\nb" gives "a",
	 * "", "b".
	 */
	private Vector splitLines(String text) {

		Vector lines = new Vector();

		int from = 0;
		int to = text.indexOf('\n');
		if (to != -1) {
			while (to != -1) {
				lines.addElement(text.substring(from, to));
				from = to + 1;
				if (from < text.length()) {
					to = text.indexOf('\n', from);
				} else {
					to = -1;
				}
			}
			lines.addElement(text.substring(from));
		} else {
			// use as is
			lines.addElement(text);
		}

		return lines;
	}

	private void loadPlaceholder() {
		// Locks on the item, like imageLoaded, so a spinner is not created once a callback has
		// already set imageLoaded.
		synchronized (this) {
			if (!imageLoaded) {
				placeholder = new Spinner(imageSize, imageSize);
				invalidateLayout();
			}
		}
	}

	/**
	 * Returns false when no placeholder was ever made, for example for a resource image or an item
	 * without an image.
	 */
	public boolean isReady() {
		synchronized (this) {
			if (placeholder != null) {
				return placeholder.isReady();
			} else {
				return false;
			}
		}
	}

	public void applyStyle(Style2 style) {
		super.applyStyle(style);
		font = style.font;
		textColor = style.getColor();

		// Accepts "30%" or "30"; any other text makes parseInt throw. It is read only while
		// sizePercent is -1, so the first style applied decides it.
		String scale = style.getString(243);
		if (scale != null && sizePercent == -1) {
			int pos = scale.indexOf('%');
			if (pos != -1) {
				sizePercent = Integer.parseInt(scale.substring(0, pos));
			} else {
				sizePercent = Integer.parseInt(scale);
			}
		}
		if (sizePercent == -1) {
			sizePercent = 40; // default
		}

		Integer paddingValue = style.getInteger(246);
		if (paddingValue != null) {
			padding = paddingValue.intValue();
		}

		Integer marginValue = style.getInteger(279);
		if (marginValue != null) {
			margin = marginValue.intValue();
		}
		
		String alignStr = style.getString(278);
		// "right" puts the image on the right only while no explicit alignment was given.
		if (null != alignStr && alignment == -1 && alignStr.equals("right")) {
			imageOnLeft = false;
		}

		// With width 240, 40 percent and padding 4, this gives 96 - 8 = 88.
		imageSize = width * sizePercent / 100 - 2 * padding;
	}

	/**
	 * Every status is handled as a failure: the bundled error image is loaded as the image, and if
	 * that also fails, only the spinner is destroyed.
	 */
	public void statusChanged(int requestId, String url) {
		try {
			imageLoaded(Image.createImage("/error.png"), url);
		} catch (Exception e) {
			if (placeholder != null) {
				placeholder.destroy();
			}
		}
	}

	public void imageLoaded(Image image, String url) {
		synchronized (this) {
			// The image, spinner and loader are swapped under the lock, and layout is invalidated
			// after releasing it. The placeholder reference is kept, so isReady still consults it.
			this.image = image;
			if (placeholder != null) {
				placeholder.destroy();
			}
			imageLoader = null;
			imageLoaded = true;
		}
		invalidateLayout();
	}

	public void stop() {
		// imageLoader is cleared once an image arrives, so only a load still pending is cancelled.
		if (imageLoader != null) {
			imageLoader.cancel();
		}
	}
}
