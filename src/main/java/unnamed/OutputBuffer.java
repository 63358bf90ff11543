/*
 * Encodes protocol buffers wire-format fields (a tag followed by a varint or a length-delimited
 * string or nested message) into a fixed byte array. The array is written to the OutputStream
 * whenever it fills or flush is called. The static compute*Size methods mirror the write methods,
 * and writeMessageField writes message.getLength() as the prefix before message.writeTo, so the
 * two must agree. Without a stream, filling the buffer throws OutOfSpaceException.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public final class OutputBuffer {
    private final byte[] buffer;
    private final int bufferCapacity;
    private int bufferPosition;
    private final OutputStream output;

    private OutputBuffer(OutputStream output, byte[] buffer) {
        this.output = output;
        this.buffer = buffer;
        this.bufferPosition = 0;
        this.bufferCapacity = buffer.length;
    }

    public static OutputBuffer create(OutputStream output) {
        return createWithBufferSize(output, 4096);
    }

    public static OutputBuffer createWithBufferSize(OutputStream output, int bufferSize) {
        return new OutputBuffer(output, new byte[bufferSize]);
    }

    public void writeVarintField(int fieldTag, int value) throws IOException {
        writeTag(fieldTag, 0);
        writeInt32(value);
    }

    /**
     * Negative values are sign-extended to 64 bits and always take ten bytes, matching the +10 in
     * computeVarintFieldSize; e.g. -1 becomes nine 0xFF bytes and a final 0x01.
     */
    public void writeInt32(int value) throws IOException {
        if (value >= 0) {
            writeRawVarint32(value);
        } else {
            writeRawVarint64(value);
        }
    }

    public void writeStringField(int fieldTag, String value) throws IOException {
        writeTag(fieldTag, 2);
        writeString(value);
    }

    /**
     * The length prefix counts UTF-8 bytes, not chars, so a two-byte character adds 2.
     */
    public void writeString(String value) throws IOException {
        byte[] utf8Bytes = value.getBytes("UTF-8");
        writeRawVarint32(utf8Bytes.length);
        writeRawBytes(utf8Bytes);
    }

    public void writeMessageField(int fieldTag, Message message) throws IOException {
        writeTag(fieldTag, 2);
        writeRawVarint32(message.getLength());
        message.writeTo(this);
    }

    public static int computeVarintFieldSize(int fieldTag, int value) {
        return value >= 0 ? computeTagSize(fieldTag) + computeRawVarint32Size(value) : computeTagSize(fieldTag) + 10;
    }

    public static int computeStringFieldSize(int fieldTag, String value) {
        try {
            byte[] utf8Bytes = value.getBytes("UTF-8");
            return computeTagSize(fieldTag) + computeRawVarint32Size(utf8Bytes.length) + utf8Bytes.length;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 not supported.");
        }
    }

    public static int computeMessageFieldSize(int fieldTag, Message message) {
        int messageLength = message.getLength();
        return computeTagSize(fieldTag) + computeRawVarint32Size(messageLength) + messageLength;
    }

    private void flushBuffer() throws IOException {
        if (this.output == null) {
            throw new OutOfSpaceException();
        } else {
            this.output.write(this.buffer, 0, this.bufferPosition);
            this.bufferPosition = 0;
        }
    }

    /**
     * With no stream this does nothing, and the bytes stay in the buffer.
     */
    public void flush() throws IOException {
        if (this.output != null) {
            this.flushBuffer();
        }

    }

    public void writeRawByte(byte value) throws IOException {
        if (this.bufferPosition == this.bufferCapacity) {
            this.flushBuffer();
        }

        this.buffer[this.bufferPosition++] = value;
    }

    public void writeRawByteInt(int value) throws IOException {
        this.writeRawByte((byte)value);
    }

    public void writeRawBytes(byte[] value) throws IOException {
        this.writeRawBytesRange(value, 0, value.length);
    }

    /**
     * When the data does not fit, fills the remaining space, flushes, and then either buffers the
     * rest or writes it straight to the stream if it exceeds capacity. Example: capacity 4096,
     * position 4000, length 5000: 96 bytes are copied, the buffer is flushed, and the remaining
     * 4904 are written directly, leaving position 0.
     */
    public void writeRawBytesRange(byte[] value, int offset, int length) throws IOException {
        if (this.bufferCapacity - this.bufferPosition >= length) {
            System.arraycopy(value, offset, this.buffer, this.bufferPosition, length);
            this.bufferPosition += length;
        } else {
            int bytesWrittenSoFar = this.bufferCapacity - this.bufferPosition;
            System.arraycopy(value, offset, this.buffer, this.bufferPosition, bytesWrittenSoFar);
            offset += bytesWrittenSoFar;
            length -= bytesWrittenSoFar;
            this.bufferPosition = this.bufferCapacity;
            this.flushBuffer();
            if (length <= this.bufferCapacity) {
                System.arraycopy(value, offset, this.buffer, 0, length);
                this.bufferPosition = length;
            } else {
                this.output.write(value, offset, length);
            }
        }

    }

    public void writeTag(int fieldTag, int wireType) throws IOException {
        this.writeRawVarint32(BitPacker.makeTag(fieldTag, wireType));
    }

    public static int computeTagSize(int fieldTag) {
        return computeRawVarint32Size(BitPacker.makeTag(fieldTag, 0));
    }

    /**
     * Emits the low 7 bits per byte, least significant first, with the high bit marking that more
     * bytes follow; the unsigned shift makes negative ints stop after five bytes. Example: 300
     * gives 0xAC 0x02.
     */
    public void writeRawVarint32(int value) throws IOException {
        while((value & -128) != 0) {
            this.writeRawByteInt(value & 127 | 128);
            value >>>= 7;
        }

        this.writeRawByteInt(value);
    }

    /**
     * Each mask tests for bits above 7, 14, 21 and 28; any negative int has the top bit set and
     * gives 5.
     */
    public static int computeRawVarint32Size(int value) {
        if ((value & -128) == 0) {
            return 1;
        } else if ((value & -16384) == 0) {
            return 2;
        } else if ((value & -2097152) == 0) {
            return 3;
        } else {
            return (value & -268435456) == 0 ? 4 : 5;
        }
    }

    /**
     * Same scheme as writeRawVarint32 for 64-bit values, taking up to ten bytes.
     */
    public void writeRawVarint64(long value) throws IOException {
        while((value & -128L) != 0L) {
            this.writeRawByteInt((int)value & 127 | 128);
            value >>>= 7;
        }

        this.writeRawByteInt((int)value);
    }
}
