/*
 * Converts bytes to a lowercase hex string with two characters per byte, so n bytes give 2n
 * characters.
 */
package com.obvino.util;

import java.security.SecureRandom;

/**
 * 编码工具类
 */
public class HexUtils {
	/**
	 * 将字节数据转换成小写字符ASCII码格式
	 * @param bytes 二进制数据
	 * @return 返回转换后的编码字符串
	 */
	public static final String bytesToHex(byte[] bytes) {
		StringBuffer md5str = new StringBuffer(bytes.length * 2);
		// 把数组每一字节换成16进制连成字符串
		int digital = 0;
		for (int i = 0; i < bytes.length; i++) {
			digital = bytes[i];
			if (digital < 0) {
				// Signed bytes are shifted into 0..255, e.g. -41 becomes 215, which prints as d7.
				digital += 256;
			}
			// 10进制,自动转成16进制
			if (digital < 16) {
				// Values below 16 get a leading zero, so 10 prints as 0a rather than a.
				md5str.append('0');
			}
			md5str.append(Integer.toHexString(digital));
		}
		return md5str.toString().toLowerCase();
	}

	private static final SecureRandom random = new SecureRandom();
	private static long lastTimestamp = -1L;
	private static String cachedValue = null;

}
