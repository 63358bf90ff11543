/*
 * Contract for content that can write itself to an OutputBuffer and report its length.
 */
package unnamed;

import java.io.IOException;

public interface Message {
    void writeTo(final OutputBuffer ob) throws IOException;
    
    int getLength();
}
