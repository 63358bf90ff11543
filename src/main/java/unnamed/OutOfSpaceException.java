package unnamed;

import java.io.IOException;

/**
 * IOException for a write that runs past the end of a fixed byte array.
 */
public class OutOfSpaceException extends IOException {
    OutOfSpaceException() {
        super("CodedOutputStream was writing to a flat byte array and ran out of space.");
    }
}
