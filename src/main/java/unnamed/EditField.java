/*
 * Holds the field's text in text, which the scene's value sets first and a value saved under the
 * field's name replaces when storeValue is on. setValue changes it, saves it again when storeValue
 * is on and marks the item for measuring. layoutText sets labelWidth and boxWidth, and paintAt
 * draws with them, so measuring must come before painting. With nativeInput on, edit opens a
 * TextBox through show, which remembers the form's screen. commandAction then copies the TextBox
 * text back with setValue and close returns to that screen.
 */
package unnamed;

import com.jallador.m2active.M2Active;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreException;

/**
 * Text field of a mixscene form: its label and a box with its text. FIRE (or a character key)
 * opens a TextBox in which the text is edited, unless the field types in place (nativeInput
 * off). The text is posted with the form under the field's name.
 */
public class EditField extends FormItem implements QueryField, CommandListener {

    /**
     * The field's current value: it is shown in the box, posted with the form and saved when
     * storeValue is on.
     */
    protected String text;

    /** The text the scene gave the field, "" for none. */
    private String initialText;

    private String name;

    protected int maxChars;

    protected int constraints;

    private boolean mandatory;

    private boolean nativeInput;

    /** Width of the text box in pixels, -1 for the whole line. */
    private int fieldWidth;

    private boolean labelOnNewLine;

    private boolean autoNext;

    private boolean storeValue;

    protected MixScene host;

    private int labelWidth;

    private int boxWidth;

    private TextBox textBox;

    /**
     * Screen shown before the TextBox. It is set only while null, so it keeps pointing to the form
     * until close clears it.
     */
    private Displayable returnScreen;

    private Command okCommand;

    private Command backCommand;

    public EditField(String label, String text, int maxChars, int constraints, String name, boolean mandatory,
            boolean nativeInput, int width, boolean labelOnNewLine, int inputMode, String inputPattern,
            boolean autoNext, boolean storeValue, boolean filterController, MixScene host, Style2 style) {
        super(label, 0, 3, style);
        this.text = text;
        this.initialText = text;
        this.maxChars = maxChars;
        this.constraints = constraints;
        this.name = name;
        this.mandatory = mandatory;
        this.nativeInput = nativeInput;
        this.fieldWidth = width;
        this.labelOnNewLine = labelOnNewLine;
        this.autoNext = autoNext;
        this.storeValue = storeValue;
        this.host = host;
        // A value saved under the field's name replaces the scene's text, but initialText keeps
        // the scene's text. If the store fails, the scene's text stays.
        if (storeValue) {
            try {
                String stored = new SettingsStore(name).get("value");
                if (stored != null) {
                    this.text = stored;
                }
            } catch (RecordStoreException e) {
            }
        }
    }

    public String getName() {
        return name;
    }

    /** The text the scene put in the field, or null when it gave none. */
    public String getPlaceholder() {
        // A null and an empty initial text both give null.
        return initialText == null || initialText.length() == 0 ? null : initialText;
    }

    /** A mandatory field without text has no value. */
    public String getValue() {
        // An empty mandatory field gives null, so toQueryString also gives null for it.
        return mandatory && text.length() == 0 ? null : text;
    }

    public String toQueryString() {
        String value = getValue();
        // For a field named q, the result is "q=" followed by the URL-encoded value.
        return value == null ? null : name + "=" + UrlEncoder.encode(value);
    }

    public void setValue(String value) {
        text = value;
        // Each change is saved at once, so typing in place writes the store on every key.
        if (storeValue) {
            try {
                new SettingsStore(name).putAndSave("value", value);
            } catch (RecordStoreException e) {
            }
        }
        relayout();
    }

    public String toString() {
        return text;
    }

    private Font getFont() {
        return style != null && style.font != null ? style.font : Font.getDefaultFont();
    }

    protected void layoutText(int firstLineWidth, int lineWidth) {
        Font font = getFont();
        // Example: a 56 px label gets labelWidth 60, and the box is the font height plus 4 px for
        // its border and inset.
        labelWidth = label == null ? 0 : font.stringWidth(label) + 4;
        int boxHeight = font.getHeight() + 4;
        // Example: with lineWidth 200 and labelWidth 60, free is 140. A fieldWidth of 100 gives
        // boxWidth 100, while 150 or -1 gives 140.
        int free = labelOnNewLine ? lineWidth : lineWidth - labelWidth;
        boxWidth = fieldWidth > 0 && fieldWidth < free ? fieldWidth : free;
        // A label on its own line makes the item take the whole line, with the label's height
        // above the box. Without a label, labelWidth is 0 and only the box counts.
        if (labelOnNewLine && label != null) {
            contentWidth = lineWidth;
            contentHeight = font.getHeight() + boxHeight;
        } else {
            contentWidth = labelWidth + boxWidth;
            contentHeight = boxHeight;
        }
    }

    protected void paintAt(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        Font font = getFont();
        g.setFont(font);
        g.setColor(style != null ? style.fontColor : 0);
        int boxX = x;
        int boxY = y;
        if (label != null) {
            if (labelOnNewLine) {
                g.drawString(label, x, y, Graphics.TOP | Graphics.LEFT);
                boxY += font.getHeight();
            } else {
                // The label is moved 2 px down so it lines up with the text, which starts 2 px
                // inside the box.
                g.drawString(label, x, y + 2, Graphics.TOP | Graphics.LEFT);
                boxX += labelWidth;
            }
        }
        int boxHeight = font.getHeight() + 4;
        g.drawRect(boxX, boxY, boxWidth - 1, boxHeight - 1);
        // The clip is saved so that it can be restored after the text is clipped to the inside of
        // the box.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(boxX + 1, boxY + 1, boxWidth - 2, boxHeight - 2);
        g.drawString(getShownText(), boxX + 2, boxY + 2, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /** The text as shown in the box: a password is shown as '*'. */
    protected String getShownText() {
        // Only a PASSWORD constraint masks the text, with one '*' per character.
        if ((constraints & TextField.PASSWORD) == 0) {
            return text;
        }
        StringBuffer masked = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            masked.append('*');
        }
        return masked.toString();
    }

    protected boolean handleKey(int keyCode, int gameAction) {
        if (!nativeInput) {
            // Typing in place: the clear key (-8) drops the last character, and character keys
            // append while the text is under maxChars. All other keys go to FormItem, where FIRE
            // runs the default command.
            if (keyCode == -8 && text.length() > 0) {
                setValue(text.substring(0, text.length() - 1));
                return true;
            }
            if (keyCode >= 32 && text.length() < maxChars) {
                setValue(text + (char) keyCode);
                return true;
            }
        } else if (gameAction == javax.microedition.lcdui.Canvas.FIRE || keyCode >= 32) {
            edit();
            return true;
        }
        return super.handleKey(keyCode, gameAction);
    }

    protected boolean handlePointer(int x, int y) {
        // Any pointer release opens the editor, wherever it lies on the item.
        if (nativeInput) {
            edit();
            return true;
        }
        return super.handlePointer(x, y);
    }

    /** Shows the screen of the field in front of the form. */
    protected void show(Displayable screen) {
        Display display = Display.getDisplay(M2Active.getInstance());
        if (returnScreen == null) {
            returnScreen = SceneCanvas.getCurrentDisplayable(display);
        }
        // The commands are made once and reused, because commandAction tells them apart by
        // identity.
        if (okCommand == null) {
            okCommand = new Command("OK", Command.OK, 1);
            backCommand = new Command("Terug", Command.BACK, 2);
        }
        screen.addCommand(okCommand);
        screen.addCommand(backCommand);
        screen.setCommandListener(this);
        SceneCanvas.show(display, screen);
    }

    /** Goes back to the form. */
    protected void close() {
        // returnScreen is cleared before showing, so the next show records the current screen
        // afresh.
        Displayable screen = returnScreen;
        returnScreen = null;
        textBox = null;
        SceneCanvas.show(Display.getDisplay(M2Active.getInstance()), screen);
    }

    /** Opens the TextBox in which the text is edited. */
    protected void edit() {
        try {
            textBox = new TextBox(label != null ? label : "", text, maxChars, constraints);
        } catch (IllegalArgumentException e) {
            // the text does not fit the size or constraints of the box
            textBox = new TextBox(label != null ? label : "", "", maxChars, constraints);
        }
        show(textBox);
    }

    public void commandAction(Command command, Displayable displayable) {
        // OK applies only to the current TextBox, while Back closes from any screen carrying these
        // commands.
        if (command == okCommand && displayable == textBox) {
            setValue(textBox.getString());
            close();
            // With autoNext, focus moves on after the form is shown again, but only on a MixForm.
            if (autoNext && getScreen() instanceof MixForm) {
                ((MixForm) getScreen()).focusNext();
            }
        } else if (command == backCommand) {
            close();
        }
    }
}
