/*
 * Decodes bytes, shorts, chars and ints, lowest byte first, from the wrapped InputStream while
 * keeping a running byte count. Callers set stream before any read, and close resets the count to
 * zero.
 */
package com.jb.text.reader.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads little-endian values from the wrapped stream. bytesRead grows by the requested size of a
 * read, whatever the stream actually returns; skip adds the count actually skipped.
 */
public class StreamReader {
	public InputStream stream;
	public long bytesRead = 0;

	public final int read(byte[] b) throws IOException {
		bytesRead += b.length;
		return stream.read(b, 0, b.length);
	}

	public final int read(byte[] b, int off, int len) throws IOException {
		bytesRead += len;
		return stream.read(b, off, len);
	}

	public final byte readByte() throws IOException {
		int ch = stream.read();
		bytesRead += 1;
		if (ch < 0) {
			throw new EOFException();
		}
		return (byte) (ch);
	}

	public final short readShort() throws IOException {
		int ch1 = stream.read();
		int ch2 = stream.read();
		bytesRead += 2;
		// OR-ing the two reads is negative when either is -1, the end-of-stream marker.
		if ((ch1 | ch2) < 0) {
			throw new EOFException();
		}
		return (short) ((ch2 << 8) + (ch1 << 0));
	}

	public final char readChar() throws IOException {
		int ch1 = stream.read();
		int ch2 = stream.read();
		bytesRead += 2;
		if ((ch1 | ch2) < 0) {
			throw new EOFException();
		}
		return (char) ((ch2 << 8) + (ch1 << 0));
	}

	public final int readInt() throws IOException {
		int ch1 = stream.read();
		int ch2 = stream.read();
		int ch3 = stream.read();
		int ch4 = stream.read();
		bytesRead += 4;
		if ((ch1 | ch2 | ch3 | ch4) < 0) {
			throw new EOFException();
		}
		// The lowest byte comes first: bytes 01 02 00 00 give 0x0201, which is 513.
		return ((ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0));
	}

	public final int skip(long n) throws IOException {
		int total = 0;
		// Stream skip may move fewer bytes than asked, so this loops until n is reached or a call
		// skips nothing.
		while (total < n) {
			long gap = n - total;
			int i = (int) stream.skip(gap);
			if (i <= 0) {
				break;
			}
			bytesRead += i;
			total += i;
		}
		return total;
	}

	public final String readString(int len) {
		if (len < 0)
			len = 0;
		StringBuffer sb = new StringBuffer(len);
		// Reads len / 2 chars, so len counts bytes: len 5 reads two chars from four bytes.
		for (int i = 0; i < len / 2; i++) {
			try {
				sb.append(readChar());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public void close() throws IOException {
		stream.close();
		bytesRead = 0;
	}
}
