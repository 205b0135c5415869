/*
 * Splits text into tokens with StringTokenizer, on whitespace or on given delimiter characters,
 * and returns an empty array for null.
 */
package JP.co.obnevio.caddies.golf.util;

import java.util.StringTokenizer;

/**
 * 文字列を語の配列に分ける.
 */
public final class StringArrayUtil {

	private StringArrayUtil() {
	}

	/**
	 * 空白で区切られた語の配列. null なら空の配列.
	 */
	public static String[] split(String text) {
		return text == null ? new String[0] : toArray(new StringTokenizer(text));
	}

	/**
	 * 区切り文字で区切られた語の配列 ("a,b" と "," なら {"a", "b"}). 空の語は含まない. null なら空の配列.
	 */
	public static String[] split(String text, String delimiters) {
		return text == null ? new String[0] : toArray(new StringTokenizer(text, delimiters));
	}

	private static String[] toArray(StringTokenizer tokenizer) {
		// countTokens is read before any token is taken, which sizes the array exactly; for
		// example, " a  b " gives {a, b}.
		String[] result = new String[tokenizer.countTokens()];
		for (int i = 0; i < result.length; i++) {
			result[i] = tokenizer.nextToken();
		}
		return result;
	}
}
