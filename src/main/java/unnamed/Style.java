package unnamed;

import java.util.Hashtable;

/**
 * A run of plain text in a ChatFlow, drawn in one font and wrapped over lines like the text of a
 * DateTextElement. In an editor the text is typed into through KeyListener.
 */
public class Style extends DateTextElement implements KeyListener
{
    /** Name of the bitmap font, or null for the system font. */
    String fontName;

    /** Set in a password field: the text is shown as '*'. */
    private boolean masked = false;

    /** The last character is still being typed and is shown as it is, even when masked. */
    private boolean showLast = false;

    public Style(Hashtable attributes, String text, String fontName)
    {
        // The caller's table is kept, not copied, and "display" is set to inline in it. copy() and
        // forKey() pass the same table on, so every element made from this one shares it.
        this.attributes = attributes;

        // text elements are inline by default, but parent could be different
        attributes.put("display", "inline");

        this.fontName = fontName;

        // this can be null, in which case we'll use the system font
        if(fontName!=null)
        {
            font = Font2.load("/" + fontName + ".bmf");
        }

        this.text = text;

        // reset() reads text when masked, so it must run after text is set.
        reset();
    }

    public void setFlags(boolean masked, boolean showLast)
    {
        this.masked = masked;
        // The flags take effect only at the next reset(), which builds the shown words.
        this.showLast = showLast;
    }

    public void reset()
    {
        super.reset();

        if(masked)
        {
            StringBuffer shown = new StringBuffer();
            for(int i=0; i<text.length(); i++)
            {
                // Example: text "abc" with showLast set is shown as "**c"; without it, as "***".
                shown.append(showLast && i == text.length()-1 ? text.charAt(i) : '*');
            }
            splitWords(shown.toString());
        }
    }

    public int length()
    {
        return text.length();
    }

    public ElementData copy()
    {
        // The copy shares the attributes table, and masked and showLast start false in it.
        return new Style(attributes, text, fontName);
    }

    /** Inserts ch at the given offset of the text. */
    public void keyTyped(char ch, int offset)
    {
        // offset must lie within 0 and length(), or substring throws.
        text = text.substring(0, offset) + ch + text.substring(offset);
    }

    /** Deletes the character before the given offset of the text. */
    public void keyAction(int offset)
    {
        // At offset 0 there is nothing before the cursor, and the text stays as it is.
        if(offset > 0)
        {
            text = text.substring(0, offset-1) + text.substring(offset);
        }
    }

    /** Splits the text at the given offset: this keeps the first part, the returned element the rest. */
    public KeyListener forKey(int offset)
    {
        // The rest starts with the flags off and shares the attributes table.
        Style rest = new Style(attributes, text.substring(offset), fontName);
        text = text.substring(0, offset);
        return rest;
    }

    public String toString()
    {
        return text;
    }
}
