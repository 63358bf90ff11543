package unnamed;

import java.io.IOException;

public interface Drawable {
    /**
     * Writes the object's bytes to the buffer; getLength gives the count.
     */
    void writeTo(final OutputBuffer ob) throws IOException;
    
    int getLength();
}
