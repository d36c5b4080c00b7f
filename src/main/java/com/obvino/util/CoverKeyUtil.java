package com.obvino.util;

/**
 * The keys under which ImageLoader caches a cover or picture. Covers are downloaded and cached
 * under their source address, so both keys are the source itself.
 */
public class CoverKeyUtil {

	/** The key of the picture itself. */
	public static String getCoverKey(String source) {
		return source;
	}

	/** The key of what is shown while the picture loads. */
	public static String getFallbackKey(String source) {
		return source;
	}
}
