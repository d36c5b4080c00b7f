/*
 * Maps the first character of a string to an uppercase key. CJK ideographs go through
 * PinyinConverter, Hangul syllables through the native Tools, and anything else is simply
 * uppercased. If a converter returns null, the method falls back to the uppercased first
 * character. The instance, converter and tools are public static fields shared with BookSorter,
 * which also closes the converter.
 */
package jb.activity.mbook.business.bookimport.until;

public class InitialHelper {
	public static InitialHelper instance;
	public static PinyinConverter chineseConverter;
	public static Tools hanyuTools;

	public static InitialHelper getInstance() {
		if (instance == null) {
			instance = new InitialHelper();
		}
		return instance;
	}

	public String getInitial(String initial) {
		String result;

		char c = initial.substring(0, 1).charAt(0);
		// CJK unified ideographs, then Hangul syllables
		if (c >= 0x4e00 && c <= 0x9fa5) {
			result = convertChinese(initial);
		} else if (c >= 0xAC00 && c <= 0xd7a3) {
			result = getHanyuInitial(c);
		} else {
			result = initial.substring(0, 1).toUpperCase();

		}

		if (result != null) {
			return result.toUpperCase();
		} else {
			return initial.substring(0, 1).toUpperCase();
		}
	}

	private String convertChinese(String cn) {
		if (chineseConverter == null) {
			chineseConverter = new PinyinConverter();
		}
		// Only the first character is converted. The converter is created and closed on every
		// call, so the static field is null between calls.
		String pinying = chineseConverter.toPinyin(cn.substring(0, 1));
		chineseConverter.close();
		chineseConverter = null;
		return pinying;
	}

	public String getHanyuInitial(char cn) {
		if (hanyuTools == null) {
			hanyuTools = new Tools();

		}
		int hyResult = hanyuTools.convert(cn);
		// -1 comes back when the native library failed to load or has no mapping; returning null
		// makes getInitial fall back to the plain uppercased character.
		if (hyResult == -1) {
			return null;
		}

		return String.valueOf((char) hyResult);

	}

}
