/*
 * Turns objects into text and joins them: toText reads streams and readers to the end, joins
 * arrays and collections with ", ", and otherwise uses toString, while join calls toText on each
 * element. copyCharsLong does the character copying behind the stream and reader paths, and md5Hex
 * hashes a string's UTF-8 bytes to lowercase hex.
 */
package jb.activity.mbook.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class StringUtils {

	public static <T> String join(String sep, Collection<T> collection) {
		if (collection == null || collection.isEmpty()) {
			return "";
		}
		Iterator<T> iterator = collection.iterator();
		// The first element is always kept, even if blank; later blank ones are skipped with their
		// separator, so join(",", "a", " ", "b") gives "a,b" but join(",", " ", "b") gives " ,b".
		StringBuilder result = new StringBuilder(toText(iterator.next()));
		for (; iterator.hasNext();) {
			T obj = iterator.next();
			String text = toText(obj);
			if (text.trim().length() != 0) {
				result.append(sep).append(text);
			}
		}
		return result.toString();
	}

	public static <T> String join(String sep, T... args) {
		return join(sep, Arrays.asList(args));
	}

	public static String readStream(InputStream is) {
		StringWriter sw = new StringWriter();
		copyChars(new InputStreamReader(is, Charset.forName("utf-8")), sw);
		return sw.toString();
	}

	public static String readReader(Reader reader) {
		StringWriter writer = new StringWriter();
		copyChars(reader, writer);
		return writer.toString();
	}

	public static int copyChars(Reader r, Writer w) {
		long count = copyCharsLong(r, w);
		// Counts past Integer.MAX_VALUE come back as -1 instead of an overflowed negative number.
		return count > Integer.MAX_VALUE ? -1 : (int) count;
	}

	public static long copyCharsLong(Reader r, Writer w)
			throws RuntimeException {
		try {
			long count = 0;
			char[] chars = new char[1024 * 4];
			int readcount = 0;
			while (-1 != (readcount = r.read(chars))) {
				w.write(chars, 0, readcount);
				count += readcount;
			}
			return count;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static String toText(Object obj) {
		return toText(obj, "");
	}

	public static String toText(Object obj, String defaultValue) {
		if (obj == null) {
			return defaultValue;
		} else if (obj instanceof InputStream) {
			return readStream((InputStream) obj);
		} else if (obj instanceof Reader) {
			return readReader((Reader) obj);
		} else if (obj instanceof Object[]) {
			// Only object arrays match here; a primitive array such as int[] falls through to
			// toString.
			return join(", ", (Object[]) obj);
		} else if (obj instanceof Collection) {
			return join(", ", (Collection<?>) obj);
		}
		return obj.toString();
	}

	public static boolean hasText(Object obj) {
		// For a stream or reader this consumes it, since toText reads it to the end.
		return toText(obj).trim().length() != 0;
	}

	public static String md5Hex(String source) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(source.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : bytes) {
				// toHexString sign-extends negative bytes: -128 gives "ffffff80" and the last two
				// characters "80" are kept; 10 gives "a", padded to "0a".
				String s = Integer.toHexString(b);
				if (s.length() == 1) {
					builder.append('0');
					builder.append(s.charAt(s.length() - 1));
				} else {
					builder.append(s.substring(s.length() - 2));
				}
			}
			return builder.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
