/*
 * Gzip bodies are made with the JDK's GZIPOutputStream at each deflate level and read back through
 * the app's DeflateStream in 333-byte reads, and the result must equal the input byte for byte.
 * Input that is not gzip and a body whose trailer checksum was altered must both end in an
 * IOException.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/**
 * The app's own gzip inflater against gzip bodies made by the JDK.
 */
public class DeflateStreamTest {

	private static byte[] gzip(byte[] data, final int level) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// GZIPOutputStream has no constructor that takes a level, so an anonymous subclass sets it
		// on its protected Deflater in an instance initializer.
		GZIPOutputStream gzip = new GZIPOutputStream(bytes) {
			{
				def.setLevel(level);
			}
		};
		gzip.write(data);
		gzip.close();
		return bytes.toByteArray();
	}

	private static byte[] inflate(byte[] gz) throws IOException {
		DeflateStream in = new DeflateStream(new ByteArrayInputStream(gz));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[333];
		int n;
		// Reading stops at the first call that returns 0 or -1.
		while ((n = in.read(buffer, 0, buffer.length)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	@Test
	public void inflatesAtEveryLevel() throws IOException {
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?><mixscene>");
		for (int i = 0; i < 2000; i++) {
			sb.append("<text>regel ").append(i).append(" \u00e9\u00eb</text>");
		}
		byte[] xml = sb.append("</mixscene>").toString().getBytes("UTF-8");
		// Levels 0 to 9; level 0 writes stored, uncompressed blocks, so that path of the inflater
		// is covered too.
		for (int level = Deflater.NO_COMPRESSION; level <= Deflater.BEST_COMPRESSION; level++) {
			assertArrayEquals(xml, inflate(gzip(xml, level)));
		}
	}

	@Test
	public void plainXmlIsRejected() {
		try {
			inflate("<mixscene/>".getBytes());
			fail("plain bytes taken for gzip");
		} catch (IOException expected) {
		}
	}

	@Test
	public void corruptBodyIsRejected() throws IOException {
		byte[] gz = gzip("<mixscene><text>hallo hallo hallo</text></mixscene>".getBytes(), Deflater.DEFAULT_COMPRESSION);
		// The gzip trailer is the CRC-32 followed by the 4-byte input size, so the eighth byte
		// from the end is the first byte of the CRC.
		gz[gz.length - 8] ^= 0x55; // the CRC-32 of the trailer
		try {
			inflate(gz);
			fail("corrupt body accepted");
		} catch (IOException expected) {
		}
	}
}
