package unnamed;

import java.io.Reader;

import org.kxml2.io.KXmlParser;

/**
 * The XmlPull parser the scenes read from, with the parser's checked exceptions turned into
 * ParseException, as its callers declare none. Event codes: 1 end of document, 2 start tag,
 * 3 end tag, 4 text.
 */
public class XmlParser extends KXmlParser {

	public void setInput(Reader reader) {
		try {
			super.setInput(reader);
		} catch (Exception e) {
			// ParseException is thrown undeclared here, so it is unchecked. Only the cause's text
			// is kept, not its stack trace.
			throw new ParseException(e.toString());
		}
	}

	public int getEventType() {
		try {
			return super.getEventType();
		} catch (Exception e) {
			throw new ParseException(e.toString());
		}
	}

	public int next() {
		try {
			return super.next();
		} catch (Exception e) {
			throw new ParseException(e.toString());
		}
	}
}
