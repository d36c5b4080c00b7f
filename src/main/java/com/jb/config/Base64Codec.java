/*
 * Decodes standard Base64 text (A to Z, a to z, 0 to 9, + and /, with = padding) into bytes, and
 * returns null for malformed input instead of throwing. The static tables are built once:
 * decodeTable maps an ASCII character to its 6-bit value or -1, and encodeTable holds the reverse
 * map. decode strips whitespace, checks the length, decodes every full group, then uses the last
 * group's padding to decide how many bytes it yields.
 */
package com.jb.config;

/**
 * Base64编码
 */
public final class Base64Codec {
	private static final byte[] decodeTable = new byte[0x80];
	private static final char[] encodeTable = new char[0x40];

	static {
		for (int i = 0; i < decodeTable.length; i++) {
			decodeTable[i] = -1;
		}

		for (int ich = (int) 'A'; ich <= (int) 'Z'; ich++) {
			decodeTable[ich] = (byte) (ich - (int) 'A');
		}

		for (int ich = (int) 'a'; ich <= (int) 'z'; ich++) {
			decodeTable[ich] = (byte) (ich - (int) 'a' + 26);
		}

		for (int ich = (int) '0'; ich <= (int) '9'; ich++) {
			decodeTable[ich] = (byte) (ich - (int) '0' + 52);
		}

		decodeTable[(int) '+'] = 62;
		decodeTable[(int) '/'] = 63;

		for (int i = 0; i <= 25; i++) {
			encodeTable[i] = (char) ('A' + i);
		}

		for (int i = 0, j = 26; i <= 25; i++, j++) {
			encodeTable[j] = (char) ('a' + i);
		}

		for (int i = 0, j = 52; i <= 9; i++, j++) {
			encodeTable[j] = (char) ('0' + i);
		}

		encodeTable[62] = '+';
		encodeTable[63] = '/';
	}

	/**
	 * Characters at or above 0x80 would index past the table, so they are rejected before the
	 * lookup. '=' maps to -1 and so counts as invalid here.
	 */
	private static boolean isValidChar(char c) {
		return c < 0x80 && decodeTable[c] != -1;
	}

    /**
     * 解码
     * 
     * @param string 文本
     * @return 字节数组
     */
	public static byte[] decode(String string) {
		if (string == null) {
			return null;
		}

		char[] chars = string.toCharArray();
		int bufLen = removeWhitespace(chars);
		// The whitespace-free length must be a multiple of 4; empty or whitespace-only input gives
		// an empty array.
		if (bufLen % 4 != 0) {
			return null;// length not multiple of 4
		}
		int len = bufLen / 4;// encoded group number
		if (len == 0) {
			return new byte[0];
		}

		// Sized for full groups; the padded cases below copy into a shorter array.
		byte[] decoded = new byte[len * 3];

		int pi = 0;
		int po = 0;

		for (int i = 0; i < len - 1; i++) {
			char pa = chars[pi++];
			if (!isValidChar(pa)) return null;
			char pb = chars[pi++];
			if (!isValidChar(pb)) return null;
			char pc = chars[pi++];
			if (!isValidChar(pc)) return null;
			char pd = chars[pi++];
			if (!isValidChar(pd)) return null;

			byte valueA = decodeTable[pa];
			byte valueB = decodeTable[pb];
			byte valueC = decodeTable[pc];
			byte valueD = decodeTable[pd];

			// Four 6-bit values pack into three bytes. "TWFu" gives 19, 22, 5 and 46, hence
			// 19<<2|22>>4 = 77, (22&15)<<4|5>>2 = 97, and 5<<6|46 cast to byte = 110.
			decoded[po++] = (byte) (valueA << 2 | valueB >> 4);
			decoded[po++] = (byte) ((valueB & 0xf) << 4 | ((valueC >> 2) & 0xf));
			decoded[po++] = (byte) (valueC << 6 | valueD);
		}

		// Padding is allowed only in the last group; an earlier '=' fails isValidChar and yields
		// null.
		char pa = chars[pi++];
		if (!isValidChar(pa)) return null;
		char pb = chars[pi++];
		if (!isValidChar(pb)) return null;
		char pc = chars[pi++];
		char pd = chars[pi++];

		if (!isValidChar(pc) || !isValidChar(pd)) {
			if (isPadding(pc) && isPadding(pd)) {// case2: xx==
				// With "xx==" only 8 bits are real, so the low 4 bits of the second value must be
				// 0. "TQ==" has values 19 and 16, which give the single byte 77.
				if ((decodeTable[pb] & 0xF) != 0) {// last 4 bits should be zero
					return null;
				}
				byte[] tmp = new byte[(len - 1) * 3 + 1];
				System.arraycopy(decoded, 0, tmp, 0, (len - 1) * 3);
				tmp[po] = (byte) (decodeTable[pa] << 2 | decodeTable[pb] >> 4);
				return tmp;
			} else if (isValidChar(pc) && isPadding(pd)) {// case3: xxx=
				byte valuec = decodeTable[pc];
				// With "xxx=" 16 bits are real, so the low 2 bits of the third value must be 0.
				if ((valuec & 3) != 0) {
					return null;
				}

				byte[] tmp = new byte[(len - 1) * 3 + 2];
				System.arraycopy(decoded, 0, tmp, 0, (len - 1) * 3);

				byte valuea = decodeTable[pa];
				byte valueb = decodeTable[pb];
				tmp[po] = (byte) (valuea << 2 | valueb >> 4);
				tmp[po + 1] = (byte) ((((valuec >> 2) & 15) | ((valueb & 0xf) << 4)));

				return tmp;
			} else {
				return null;
			}
		} else {// case1: xxxx
			byte valuea = decodeTable[pa];
			byte valueb = decodeTable[pb];
			byte valuec = decodeTable[pc];
			byte valued = decodeTable[pd];

			decoded[po++] = (byte) (valuea << 2 | valueb >> 4);
			decoded[po++] = (byte) ((valueb & 0xf) << 4 | ((valuec >> 2) & 0xf));
			decoded[po++] = (byte) (valued | valuec << 6);

			return decoded;
		}
	}

	/**
	 * Compacts in place: kept characters move to the front and their count is returned. Slots past
	 * that count keep stale characters that decode never reads. Only space, CR, LF and tab are
	 * removed.
	 */
	private static int removeWhitespace(char[] data) {
		if (data == null) {
			return 0;
		}

		int newSize = 0;
		int len = data.length;
		for (int i = 0; i < len; i++) {
			if (!isWhitespace(data[i])) {
				data[newSize++] = data[i];
			}
		}
		return newSize;
	}

	private static boolean isWhitespace(char ch) {
		return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t';
	}

	private static boolean isPadding(char ch) {
		return ch == '=';
	}

}
