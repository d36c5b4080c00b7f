package com.obvino.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;

import jb.activity.mbook.utils.Md5Hasher;

/**
 * MD5 signing: request signatures, cache file names and file checks.
 */
public class SignUtil {

	private static final SignUtil instance = new SignUtil();

	private final Md5Hasher hasher = new Md5Hasher();

	public static SignUtil getInstance() {
		return instance;
	}

	/** The MD5 hex of the text; also names cache files after their URL. */
	public String sign(String text) {
		return hasher.md5Hex(text == null ? "" : text);
	}

	/** The MD5 hex of the text, URL-encoded first when encode is true. */
	public static String sign(String text, boolean encode) throws UnsupportedEncodingException {
		return instance.sign(encode ? URLEncoder.encode(text, "utf-8") : text);
	}

	/** Whether the file's MD5 is the one given; a missing file does not match. */
	public static boolean checkFileMd5(String path, String md5) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(path);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; )
					digest.update(buffer, 0, n);
			} finally {
				in.close();
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest())
				hex.append(String.format("%02x", b & 0xFF));
			return hex.toString().equalsIgnoreCase(md5);
		} catch (Exception e) {
			return false;
		}
	}
}
