package com.obvino.util;

public class XorCipher {
	/**
	 * 解密单字节
	 * @param buf
	 * @param key
	 * @return	数据Buffer
	 */
	public static byte[] xorByte(byte[] buf, byte key) {
		int i;
		byte[] dst = new byte[buf.length];

		for (i = 0; i < buf.length; i++) {
			dst[i] = (byte) (buf[i] ^ key);
		}

		return dst;
	}

	/**
	 * 解密多字节
	 * @param input
	 * @param key
	 * @return	数据Buffer
	 */
	public static byte[] xorBytes(byte[] input, byte[] key) {
		for (int i = 0; i < key.length; i++) {
			input = xorByte(input, key[i]);
		}
		return input;
	}

	/**
	 * 用字符串的utf-8字节作为key解密，失败时返回null
	 */
	public static byte[] xorString(byte[] buf, String key) {
		try {
			return xorBytes(buf, key.getBytes("utf-8"));
		} catch (Exception e) {

		}

		return null;
	}

	/***
	 * buf生成解密文件时的key用字符串来表示
	 * 
	 * @param buf
	 * @param key
	 * @return
	 */
	public static byte[] xorText(byte[] buf, String key) {
		try {
			return xorBytes(buf, key.getBytes("utf-8"));
		} catch (Exception e) {

		}

		return null;
	}
}
