package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Inline text built from a date pattern. It is broken into words and laid out one line per layout
 * call.
 */
public class DateTextElement extends ElementData
{
    int wrapWidth;

    Vector words;

    Font2 font = null;

    String text;

    int alignment;

    private String pattern;
    private int offsetSeconds = 0;

    private int frameCount = 0;

    /**
     * The caller's attributes table is changed: display is forced to inline.
     */
    public DateTextElement(Hashtable attributes, String fontFile, String pattern, int offsetSeconds)
    {
        this.attributes = attributes;

        // text elements are inline by default, but parent could be different
        attributes.put("display", "inline");

        // this can be null, in which case we'll use the system font
        if(fontFile!=null)
        {
            font = Font2.load("/" + fontFile + ".bmf");
        }

        this.pattern = pattern;

        this.offsetSeconds = offsetSeconds;

        // The time is formatted once, here. copy and reset reuse this text and never read the
        // clock again.
        text = formatPattern();

        splitWords(text); // break into seperate words
    }

    DateTextElement()
    {
    }

    /**
     * The attributes are not carried over. The word list is rebuilt by reset from the copied text.
     */
    public ElementData copy()
    {
        DateTextElement cpy = new DateTextElement();

        cpy.text        = text;
        cpy.wrapWidth   = wrapWidth;
        cpy.font        = font;
        cpy.alignment   = alignment;
        cpy.pattern=pattern;
        cpy.offsetSeconds=offsetSeconds;
        cpy.frameCount=frameCount;

        cpy.reset();

        return cpy;
    }

    /**
     * Spaces are kept as tokens of their own, so a line is rebuilt by plain concatenation. "a b"
     * gives "a", " ", "b". A double space yields an empty token, and "" yields no tokens.
     */
    void splitWords(String text)
    {
        words = new Vector();

        while(text.length()!=0)
        {
            int pos = text.indexOf(' ');

            if(pos!=-1)
            {
                String token = text.substring(0, pos);

                words.addElement(token);
                words.addElement(" "); // space

                text = text.substring(pos+1);
            }
            else
            {
                words.addElement(text);

                text = ""; // end of word
            }
        }
    }

    /**
     * Consumes words from the front and emits at most one TextChunk per call, then re-queues
     * itself if words remain. It returns true when a word did not fit in maxWidth.
     */
    public boolean layout(int maxWidth, int maxWidth2, ChatFlow queue)
    {
        laidOut = true;

        boolean stop = false;
        Font sysFont = Font.getDefaultFont(); // used when no bitmap font is given
        String lastLine = null;

        while(words.size()>0 && !stop)
        {
            // try adding the first word and see if it still fits on the line
            // if no text on the line yet, we add the word regardless of size
            // since the Word Wrapper will take care of splitting it up

            String trialLine;

            if(lastLine == null)
            {
                trialLine = (String)words.elementAt(0); // first word
            }
            else
            {
                trialLine = lastLine + (String)words.elementAt(0); // all words with this one
            }

            int len = 0;

            if(font!=null)
            {
                WrappedText word1 = font.wrap(trialLine);
                len = word1.getMaxLineWidth();
            }
            else
            {
                len = sysFont.stringWidth(trialLine);
            }

            // if we have not words on this line yet
            // but the first word is larger then the total max width (maxWidth2)
            // then add it anyway
            // it will break it up within the Word Wrapper

            if(lastLine==null && maxWidth==maxWidth2 && len>maxWidth)
            {
                // add anyway (see above)

                lastLine = trialLine;

                words.removeElementAt(0);

                break;
            }


            if(len>maxWidth)
            {
                stop = true; // no room
            }
            else
            {
                lastLine = trialLine; // word fits

                words.removeElementAt(0); // remove from working set
            }
        }

        if(lastLine != null)
        {
            // add line
            if(font!=null)
            {
                WrappedText wrappedPhrase = font.wrap(lastLine);

                queue.layoutBox(new TextChunk(this, attributes, lastLine, wrappedPhrase));
            }
            else
            {
                queue.layoutBox(new TextChunk(this, attributes, lastLine, sysFont));
            }
        }

        if(words.size()>0)
        {
            // more text, add back on the queue to lay out
            // on subsequent lines or pages

            queue.queueItem(this);
        }

        return stop; // signal more text to be put on the page
    }

    public void reset()
    {
        super.reset();

        splitWords(text);
    }

    /**
     * Formats the pattern with the current time plus the offset.
     *
     * %h - hour (24 hour format)
     * %M - minute, two digits
     * %m - month name
     * %d - day of month
     * %w - day name
     */
    private String formatPattern()
    {
        Date date = new Date(); // create date object

        // This is int arithmetic, so offsetSeconds must stay within ±2,147,483 for the product to
        // fit.
        date.setTime(System.currentTimeMillis() + offsetSeconds * 1000);

        Calendar cal = Calendar.getInstance();

        cal.setTime(date);

        StringBuffer val = new StringBuffer();

        char[] f = pattern.toCharArray();

        for(int i=0; i<f.length; i++)
        {
            if(f[i] != '%')
            {
                val.append(f[i]);
            }
            else
            {

                // The character after '%' is consumed. An unknown code drops both characters, and
                // a pattern ending in '%' throws ArrayIndexOutOfBoundsException.
                switch(f[++i])
                {
                    case 'h':
                        // The hour is not padded: 9 o'clock gives "9".
                        val.append(cal.get(Calendar.HOUR_OF_DAY));
                        break;

                    case 'M':

                        int t = cal.get(Calendar.MINUTE);

                        if(t<10) val.append("0");

                        val.append(t);

                        break;

                    case 'm':

                        // Calendar.MONTH starts at 0, so January maps to the first name.
                        val.append(monthNames[cal.get(Calendar.MONTH)]);

                        break;

                    case 'd':

                        val.append(cal.get(Calendar.DAY_OF_MONTH));

                        break;

                    case 'w':

                        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday). Sunday gives index 1
                        // ("Zondag"), and Saturday wraps to 0.
                        val.append(dayNames[(cal.get(Calendar.DAY_OF_WEEK))%7]);

                        break;
                }
            }
        }

        return val.toString();
    }

    private String[] monthNames =
        {
        "januari", "februari", "maart", "april", "mei", "juni", "juli",
        "augustus", "september", "oktober", "november", "december"
        };

    // indexed by DAY_OF_WEEK % 7, so Saturday comes first
    private String[] dayNames =
            {
        "Zaterdag","Zondag","Maandag","Dinsdag","Woensdag","Donderdag","Vrijdag"
            };

    public int getKind()
    {
        return 1;
    }

    /**
     * After this, words is null, so layout needs a reset first.
     */
    public void dispose()
    {
        super.dispose();

        this.font = null;

        words.removeAllElements();

        words = null;
    }
}
