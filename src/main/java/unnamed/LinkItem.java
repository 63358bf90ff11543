/*
 * Keeps two fonts and swaps the font Style draws with when selection changes; the link's command
 * is exposed through getCommand.
 */
package unnamed;

import java.util.Hashtable;

/**
 * A text link in a ChatFlow: selectable, drawn in its selected font while selected, and firing its
 * command.
 */
public class LinkItem extends Style {

    private ExtendedCommand command;

    private Font2 normalFont;

    private Font2 selectedFont;

    private String selectedFontName;

    public LinkItem(Hashtable attributes, ExtendedCommand command, String fontName, String selectedFontName, String text) {
        super(attributes, text, fontName);
        this.command = command;
        this.selectedFontName = selectedFontName;
        // Keeps the font the Style constructor set from fontName, so setSelected can restore it.
        normalFont = font;
        if (selectedFontName != null) {
            selectedFont = Font2.load("/" + selectedFontName + ".bmf");
        }
    }

    public ExtendedCommand getCommand() {
        return command;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        // With no selected font, selecting leaves normalFont in place.
        font = selected && selectedFont != null ? selectedFont : normalFont;
    }

    public ElementData copy() {
        // Rebuilt from the stored constructor arguments rather than from the current font.
        return new LinkItem(attributes, command, fontName, selectedFontName, text);
    }
}
