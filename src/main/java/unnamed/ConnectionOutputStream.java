package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Sends written bytes over a NetworkInfo connection identified by the wrapped Connection's id, one
 * send per write call. Every write fails with IOException unless the connection's state is 2.
 */
class ConnectionOutputStream extends OutputStream {
    private final Connection connection;

    ConnectionOutputStream(final Connection connection) {
        this.connection = connection;
    }

    public void write(final int b) throws IOException {
        if (Connection.getState(this.connection) != 2) {
            throw new IOException("Not connected!");
        }
        final byte[] array = new byte[1];

        // Keeps the low 8 bits, so 0x1FF is sent as 0xFF.
        array[0] = (byte) (b & 0xFF);

        NetworkInfo.getInstance().send(Connection.getConnectionId(this.connection), array);
    }

    public void write(final byte[] array) throws IOException {
        if (Connection.getState(this.connection) != 2) {
            throw new IOException("Not connected!");
        }
        NetworkInfo.getInstance().send(Connection.getConnectionId(this.connection), array);
    }

    public void write(final byte[] array, final int offset, final int length) throws IOException {
        if (Connection.getState(this.connection) != 2) {
            throw new IOException("Not connected!");
        }
        // Sends only bytes offset to offset+length-1, so offset 2 with length 3 sends array[2..4].
        // A range past the array end throws ArrayIndexOutOfBoundsException.
        final byte[] slice = new byte[length];
        for (int i = offset; i < offset + length; ++i) {
            slice[i - offset] = array[i];
        }
        NetworkInfo.getInstance().send(Connection.getConnectionId(this.connection), slice);
    }
}
