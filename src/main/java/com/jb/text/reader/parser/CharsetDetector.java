/*
 * Guesses a file's charset from the first read of up to 1024 bytes: byte-order marks first, then a
 * UTF-8 bit-pattern walk, then GB2312 and Big5 pair scoring, with GBK as the fallback.
 * detectFileEncoding returns null when the file cannot be opened or read or gives fewer than 3
 * bytes. isUtf8 and checkUtf8Sequence share the static position cursor, so checkUtf8Sequence's
 * progress carries back into isUtf8's loop.
 */
package com.jb.text.reader.parser;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 检测文件编码
 */
public class CharsetDetector {
    /**当前检测到的字节位置*/  
    private static int position;

    /**
     * 检测文件编码
     * @param filePath 文件路径
     * @return 编码名称，无法检测时为 null
     */
    public static String detectFileEncoding(String filePath) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(filePath);
            byte[] buffer = new byte[1024];
            // Only this one read is examined; an empty file (read returns -1) gives null. Slots it
            // does not fill stay zero, and every check below skips zero bytes.
            if (in.read(buffer) >= 3) {
                return detectEncoding(buffer[0], buffer[1], buffer[2], buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 编码识别规则如下：<br>
     * 1、utf-16le和utf-16be的BOM最直接。<br>
     * 2、utf-8存在有BOM的情形:0xEFBBBF<br>
     * 3、如何区分utf8和gbk。<br>
     * 4、如何区分gbk和gb2312<br>
     */
    private static String detectEncoding(byte b0, byte b1, byte b2,
            byte[] rawtext) {
        // An all-ASCII buffer fails the UTF-8 walk and both scores, so it comes back as GBK.
        if (b0 == (byte) 0xFF && b1 == (byte) 0xFE) {
            return "utf-16le";
        } else if (b0 == (byte) 0xFE && b1 == (byte) 0xFF) {
            return "utf-16be";
        } else if (b0 == (byte) 0xEF && b1 == (byte) 0xBB && b2 == (byte) 0xBF) {
            return "utf-8";
        } else if (isUtf8(rawtext)) {
            return "utf-8";
        } else if (isGb2312(rawtext)) {
            return "GB2312";
        } else if (isBig5(rawtext)) {
            return "Big5";
		} else {
			return "GBK";
		}
	}

	/**
	 * 是否GB2312编码
	 * 
	 * @param rawtext
	 * @return true or false
	 */
	private static boolean isGb2312(byte[] rawtext) {
		// score counts pairs of a high-bit lead 176–247 and a trail 160–254; scoreB counts other
		// high-bit leads above 176. The result is true only when more than 10 are counted and
		// pairs exceed 95%, e.g. 40 pairs and 1 miss give 4000/41 = 97, true, but 20 and 1 give
		// 95, false.
		int score = 0, scoreA = 0, scoreB = 0;
		boolean isGb2312 = false;
		int length = rawtext.length;
		for (int i = 0; i < length; ++i) {
			// toHexString sign-extends, so (byte)0xB0 gives "ffffffb0" and its last two digits
			// 176; ASCII bytes stay below 128 and bytes 0–15 give one digit, so both are passed
			// over.
			String start = Integer.toHexString(rawtext[i]);
			if (start.length() >= 2) {
				int tem = Integer.parseInt(start.substring(start.length() - 2, start.length()), 16);
				if ((tem >> 7) != 0 && i < length - 1) {
					if (tem >= 176 && tem <= 247) {
						int next = i + 1;
						String temStr = Integer.toHexString(rawtext[next]);
						if (temStr.length() < 2)
							continue;
						temStr = temStr.substring(
								temStr.length() - 2, temStr.length());

						int tem2 = Integer.parseInt(temStr, 16);
						if (tem2 >= 160 && tem2 <= 254) {
							score++;
							i = next;
							continue;
						}
					}
					if (tem > 176) {
						scoreB++;
					}
					i++;
				}
			}
		}
		scoreA = score + scoreB;
		if (scoreA > 10) {
			score = score * 100 / scoreA;
		} else {
			score = 0;
		}
		if (score > 95)
			isGb2312 = true;
		return isGb2312;
	}

	/**
	 * 是否Big5编码
	 * 
	 * @param rawtext
	 * @return true or false
	 */
	private static boolean isBig5(byte[] rawtext) {
		// Same scoring as isGb2312, with leads 129–254 and trails 64–126 or 161–254.
		int score = 0, scoreA = 0, scoreB = 0;
		boolean isBig5 = false;
		int length = rawtext.length;
		for (int i = 0; i < length; ++i) {
			String start = Integer.toHexString(rawtext[i]);
			if (start.length() >= 2) {
				int tem = Integer.parseInt(start.substring(start.length() - 2, start.length()), 16);
				if ((tem >> 7) != 0 && i < length - 1) {
					if (tem >= 129 && tem <= 254) {
						int next = i + 1;
						String temStr = Integer.toHexString(rawtext[next]);
						if (temStr.length() < 2)
							continue;
						temStr = temStr.substring(
								temStr.length() - 2, temStr.length());
						int tem2 = Integer.parseInt(temStr, 16);
						if ((tem2 >= 64 && tem2 <= 126) || (tem2 >= 161 && tem2 <= 254)) {
							score++;
							i = next;
							continue;
						}
					}
					if (tem >= 129) {
						scoreB++;
					}
					i++;
				}
			}
		}
		scoreA = score + scoreB;
		if (scoreA > 10) {
			score = score * 100 / scoreA;
		} else {
			score = 0;
		}
		if (score > 95)
			isBig5 = true;
		return isBig5;
	}

	/**
	 * 是否utf-8编码
	 * 
	 * @param rawtext
	 * @return true or false
	 */
	private static boolean isUtf8(byte[] rawtext) {
		// position is a shared static cursor. checkUtf8Sequence advances it to the last byte it
		// reads.
		position = 0;
		boolean isUtf8 = true, firstFlag = true;
		int utf8Len = 0;
		while (position < 1024 && position < rawtext.length) {
			// An ASCII byte has at most 7 binary digits and is passed over; a high-bit byte gives
			// 32 digits, cut to its last 8.
			String temStr = Integer.toBinaryString(rawtext[position]);
			if (temStr.length() <= 8) {
				position++;
				continue;
			}
			temStr = temStr.substring(
					temStr.length() - 8, temStr.length());
			if (temStr.startsWith("10")) {
				++utf8Len;
				if (utf8Len >= 1024)
					return false;
			} else if (temStr.startsWith("1110")) {
				isUtf8 = checkUtf8Sequence(2, "1110", rawtext);
				if (!isUtf8)
					return false;
			} else if (temStr.startsWith("110")) {
				isUtf8 = checkUtf8Sequence(1, "110", rawtext);
				if (!isUtf8)
					return false;
			} else if (temStr.startsWith("11110")) {
				isUtf8 = checkUtf8Sequence(3, "11110", rawtext);
				if (!isUtf8)
					return false;
			} else if (temStr.startsWith("111110")) {
				isUtf8 = checkUtf8Sequence(4, "111110", rawtext);
				if (!isUtf8)
					return false;
			} else if (temStr.startsWith("1111110")) {
				isUtf8 = checkUtf8Sequence(5, "1111110", rawtext);
				if (!isUtf8)
					return false;
			} else if (temStr.startsWith("11111110")) {
				isUtf8 = checkUtf8Sequence(6, "11111110", rawtext);
				if (!isUtf8)
					return false;
			}
			firstFlag = false;
			position++;
		}
		// firstFlag stays true when no high-bit byte appears, so pure ASCII is not reported as
		// UTF-8.
		if (firstFlag)
			isUtf8 = false;
		return isUtf8;
	}

	/**
	 * 检查utf-8编码顺序
	 * 
	 * @param len 后续字节数
	 * @param flag 首字节前缀
	 * @param rawtext
	 * @return true or false
	 */
	private static boolean checkUtf8Sequence(int len, String flag, byte[] rawtext) {
		// Begins on the lead byte, which matches flag without counting, then needs len bytes
		// starting with 10; an ASCII byte or any other prefix returns false. Stepping back one
		// leaves position on the last byte read, e.g. E4 B8 AD with len 2 moves position from 0 to
		// 3 and back to 2, and the caller's increment reaches 3.
		for (int j = 0; j < len && position < rawtext.length;) {
			String temStr = Integer.toBinaryString(rawtext[position]);
			if (temStr.length() <= 8)
				return false;
			temStr = temStr.substring(temStr.length() - 8, temStr.length());
			if (!temStr.startsWith(flag)) {
				if (!temStr.startsWith("10"))
					return false;
				j++;
			}
			position++;
		}
		position--;
		return true;
	}
}
