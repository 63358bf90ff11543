package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Gives the inflated bytes of a gzip stream (RFC 1952 header and trailer around RFC 1951
 * deflate data). The whole body is inflated when the stream is made, so a bad header, corrupt
 * data or a wrong checksum throws IOException there and the caller can use the bytes as they
 * are. Written out here because CLDC has no java.util.zip.
 */
public class DeflateStream extends InputStream {
	/**
	 * Indexed by length symbol minus 257. Symbol 265 is index 8: base 11 plus 1 extra bit gives 11
	 * or 12. Symbol 285 is always 258.
	 */
	private static final int[] LENGTH_BASE = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31,
			35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258 };
	private static final int[] LENGTH_EXTRA = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3,
			3, 4, 4, 4, 4, 5, 5, 5, 5, 0 };
	/**
	 * Distance code 4 is base 5 plus 1 extra bit, giving 5 or 6.
	 */
	private static final int[] DIST_BASE = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193,
			257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
	private static final int[] DIST_EXTRA = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8,
			9, 9, 10, 10, 11, 11, 12, 12, 13, 13 };
	/** Order in which the code length code lengths are sent. */
	private static final int[] CODE_ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2,
			14, 1, 15 };

	private final InputStream in;
	private int bitBuffer;
	private int bitCount;

	/**
	 * Starts at 4096 bytes and grows by doubling in ensure.
	 */
	private byte[] out = new byte[4096];
	private int outLength;
	private int readPos;

	// Huffman tables: count[len] codes of each length, symbols ordered by code.
	private final int[] litCount = new int[16];
	private final int[] litSymbol = new int[288];
	private final int[] distCount = new int[16];
	private final int[] distSymbol = new int[30];

	public DeflateStream(InputStream in) throws IOException {
		this.in = in;
		readHeader();
		int last;
		do {
			// Every block starts with a last-block flag bit and a 2-bit type.
			last = bits(1);
			int type = bits(2);
			if (type == 0) {
				stored();
			} else if (type == 1) {
				fixed();
			} else if (type == 2) {
				dynamic();
			} else {
				throw new IOException("Invalid block type");
			}
		} while (last == 0);
		// The trailer follows the last block only.
		readTrailer();
	}

	public int read() {
		// & 0xff keeps bytes 128 to 255 from coming out negative.
		return readPos < outLength ? out[readPos++] & 0xff : -1;
	}

	public int read(byte[] b, int off, int len) {
		// A read of 0 bytes returns 0 even at the end of data.
		if (len == 0) {
			return 0;
		}
		if (readPos >= outLength) {
			return -1;
		}
		if (len > outLength - readPos) {
			len = outLength - readPos;
		}
		System.arraycopy(out, readPos, b, off, len);
		readPos += len;
		return len;
	}

	public int available() {
		return outLength - readPos;
	}

	private int readByte() throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new IOException("Unexpected end of gzip data");
		}
		return b;
	}

	private void readHeader() throws IOException {
		if (readByte() != 0x1f || readByte() != 0x8b || readByte() != 8) {
			throw new IOException("Not in gzip format");
		}
		int flags = readByte();
		// modification time, extra flags, operating system
		for (int i = 0; i < 6; i++) {
			readByte();
		}
		if ((flags & 4) != 0) {
			// Multi-byte gzip fields are little-endian.
			int extraLength = readByte() | (readByte() << 8);
			for (int i = 0; i < extraLength; i++) {
				readByte();
			}
		}
		// file name and comment are zero-terminated
		if ((flags & 8) != 0) {
			while (readByte() != 0) {
			}
		}
		if ((flags & 16) != 0) {
			while (readByte() != 0) {
			}
		}
		if ((flags & 2) != 0) {
			readByte();
			readByte();
		}
	}

	/** Checks the CRC-32 and size of the trailer against the inflated data. */
	private void readTrailer() throws IOException {
		// The trailer starts on a byte boundary, so the bits left of the last byte are dropped.
		bitBuffer = 0;
		bitCount = 0;
		int crc = readByte() | (readByte() << 8) | (readByte() << 16) | (readByte() << 24);
		int size = readByte() | (readByte() << 8) | (readByte() << 16) | (readByte() << 24);
		if (size != outLength || crc != crc32()) {
			throw new IOException("gzip checksum mismatch");
		}
	}

	private int crc32() {
		// Reflected CRC-32 with initial value all ones and a final inversion.
		int crc = 0xffffffff;
		for (int i = 0; i < outLength; i++) {
			crc ^= out[i] & 0xff;
			for (int k = 0; k < 8; k++) {
				// -(crc & 1) is all ones only when the low bit is set, so the polynomial is XORed
				// in only then.
				crc = (crc >>> 1) ^ (0xedb88320 & -(crc & 1));
			}
		}
		return ~crc;
	}

	/** Next n bits of the stream, least significant bit first. */
	private int bits(int n) throws IOException {
		while (bitCount < n) {
			// At most 13 bits are asked for at once, so the buffer never holds more than 20 bits.
			bitBuffer |= readByte() << bitCount;
			bitCount += 8;
		}
		// n of 0 gives a mask of 0 and reads nothing, as the zero extra-bit entries need.
		int value = bitBuffer & ((1 << n) - 1);
		bitBuffer >>>= n;
		bitCount -= n;
		return value;
	}

	private void ensure(int n) {
		if (outLength + n > out.length) {
			// Doubling until the data fits. With out at 4096, outLength 4000 and n 258, the buffer
			// becomes 8192.
			int size = out.length * 2;
			while (size < outLength + n) {
				size *= 2;
			}
			byte[] grown = new byte[size];
			System.arraycopy(out, 0, grown, 0, outLength);
			out = grown;
		}
	}

	private void stored() throws IOException {
		// A stored block starts on a byte boundary; the bits left are at most the rest of a byte.
		bitBuffer = 0;
		bitCount = 0;
		int len = readByte() | (readByte() << 8);
		int check = readByte() | (readByte() << 8);
		// NLEN is the one's complement of LEN.
		if (len != (~check & 0xffff)) {
			throw new IOException("Invalid stored block length");
		}
		ensure(len);
		for (int i = 0; i < len; i++) {
			out[outLength++] = (byte) readByte();
		}
	}

	private void fixed() throws IOException {
		int[] lengths = new int[288 + 30];
		for (int i = 0; i < 288; i++) {
			// Fixed code: 0-143 take 8 bits, 144-255 take 9, 256-279 take 7 and 280-287 take 8.
			lengths[i] = i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8;
		}
		for (int i = 0; i < 30; i++) {
			lengths[288 + i] = 5;
		}
		build(litCount, litSymbol, lengths, 0, 288);
		build(distCount, distSymbol, lengths, 288, 30);
		codes();
	}

	private void dynamic() throws IOException {
		// HLIT gives 257 to 288 and HDIST gives 1 to 32; only up to 286 and 30 are used.
		int nlen = bits(5) + 257;
		int ndist = bits(5) + 1;
		int ncode = bits(4) + 4;
		if (nlen > 286 || ndist > 30) {
			throw new IOException("Invalid code counts");
		}
		// At least 19 entries so every CODE_ORDER index fits; code lengths not sent stay 0.
		int[] lengths = new int[nlen + ndist + 19];
		for (int i = 0; i < ncode; i++) {
			lengths[CODE_ORDER[i]] = bits(3);
		}
		// The code length code is held in the literal tables until the real ones are built.
		build(litCount, litSymbol, lengths, 0, 19);
		int[] codeLengths = new int[nlen + ndist];
		int index = 0;
		while (index < nlen + ndist) {
			int symbol = decode(litCount, litSymbol);
			if (symbol < 16) {
				codeLengths[index++] = symbol;
			} else {
				// Symbols 17 and 18 repeat zeros (3-10 and 11-138). Symbol 16 repeats the previous
				// length 3 to 6 times.
				int len = 0;
				int repeat;
				if (symbol == 16) {
					if (index == 0) {
						throw new IOException("Repeat without a length");
					}
					len = codeLengths[index - 1];
					repeat = 3 + bits(2);
				} else if (symbol == 17) {
					repeat = 3 + bits(3);
				} else {
					repeat = 11 + bits(7);
				}
				if (index + repeat > nlen + ndist) {
					throw new IOException("Too many code lengths");
				}
				while (repeat-- > 0) {
					codeLengths[index++] = len;
				}
			}
		}
		// Without a code for 256, codes() could never end the block.
		if (codeLengths[256] == 0) {
			throw new IOException("No end-of-block code");
		}
		build(litCount, litSymbol, codeLengths, 0, nlen);
		build(distCount, distSymbol, codeLengths, nlen, ndist);
		codes();
	}

	/** Canonical Huffman table from code lengths; an over-subscribed set is corrupt data. */
	private static void build(int[] count, int[] symbol, int[] lengths, int off, int n) throws IOException {
		for (int len = 0; len < 16; len++) {
			count[len] = 0;
		}
		for (int s = 0; s < n; s++) {
			// count[0] counts unused symbols; the checks below start at length 1.
			count[lengths[off + s]]++;
		}
		int left = 1;
		for (int len = 1; len < 16; len++) {
			// Room left for longer codes. A negative value means more codes than the length
			// allows. A positive value, an incomplete code, is accepted; decode then rejects the
			// unused codes.
			left = (left << 1) - count[len];
			if (left < 0) {
				throw new IOException("Over-subscribed code");
			}
		}
		int[] offsets = new int[16];
		// Symbols are sorted by code length, then by value, which is the canonical code order.
		for (int len = 1; len < 15; len++) {
			offsets[len + 1] = offsets[len] + count[len];
		}
		for (int s = 0; s < n; s++) {
			if (lengths[off + s] != 0) {
				symbol[offsets[lengths[off + s]]++] = s;
			}
		}
	}

	private int decode(int[] count, int[] symbol) throws IOException {
		int code = 0;
		int first = 0;
		int index = 0;
		for (int len = 1; len < 16; len++) {
			// Huffman codes are read most significant bit first, one bit at a time.
			code |= bits(1);
			int c = count[len];
			// The code lies within the c codes of this length that start at first.
			if (code - c < first) {
				return symbol[index + (code - first)];
			}
			index += c;
			first = (first + c) << 1;
			code <<= 1;
		}
		throw new IOException("Invalid Huffman code");
	}

	private void codes() throws IOException {
		int symbol;
		while ((symbol = decode(litCount, litSymbol)) != 256) {
			if (symbol < 256) {
				ensure(1);
				out[outLength++] = (byte) symbol;
			} else {
				// Symbols 286 and 287 give 29 and 30 here, and are rejected.
				symbol -= 257;
				if (symbol >= 29) {
					throw new IOException("Invalid length code");
				}
				int len = LENGTH_BASE[symbol] + bits(LENGTH_EXTRA[symbol]);
				int d = decode(distCount, distSymbol);
				if (d >= 30) {
					throw new IOException("Invalid distance code");
				}
				int dist = DIST_BASE[d] + bits(DIST_EXTRA[d]);
				// A match can only copy bytes already inflated.
				if (dist > outLength) {
					throw new IOException("Distance too far back");
				}
				ensure(len);
				// Copies byte by byte so an overlapping match repeats recent bytes. Distance 1
				// with length 5 gives the last byte five times.
				for (int i = 0; i < len; i++) {
					out[outLength] = out[outLength - dist];
					outLength++;
				}
			}
		}
	}
}
