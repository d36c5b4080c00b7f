/*
 * Maps 【】 and 『』 to square brackets and ！ and ： to ASCII, drops § and spaces, then trims.
 */
package jb.activity.mbook.utils;

public class TextNormalizer {
	public static String normalizeText(String s) {
		return s.replaceAll("【", "[").replaceAll("】", "]")
				.replace("§", "").replaceAll("！", "!")
				.replaceAll("：", ":").replaceAll("『", "[")
				.replaceAll("』", "]").replaceAll(" ", "").trim();
	}

}
