/*
 * Computes the SHA-1 digest of a fixed text, encoded as UTF-8, and keeps it as a 40-character
 * lowercase hex string. compute must run before getDigest returns anything but null.
 */
package JP.co.obnevio.caddies.golf.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文字列のダイジェスト (SHA-1, 16 進の小文字).
 */
public class StringDigest {

	private final String text;

	private String digest;

	public StringDigest(String text) {
		this.text = text;
	}

	/**
	 * ダイジェストを計算する.
	 */
	public void compute() {
		try {
			byte[] bytes = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder buf = new StringBuilder(bytes.length * 2);
			for (int i = 0; i < bytes.length; i++) {
				// The high nibble goes first. Masking with 0xf drops the sign bits that >> copies,
				// so byte -1 gives 'f' then 'f'.
				buf.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
				buf.append(Character.forDigit(bytes[i] & 0xf, 16));
			}
			digest = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * compute で計算したダイジェスト. 計算前は null.
	 */
	public String getDigest() {
		return digest;
	}
}
