package JP.co.obnevio.caddies.golf.util;

import java.util.Base64;

/**
 * バイト列と文字列 (Base64) の変換.
 */
public final class ByteStringCodec {

	private ByteStringCodec() {
	}

	/**
	 * バイト列を Base64 の文字列にする.
	 */
	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Base64 の文字列をバイト列に戻す. 正しくない文字列なら IllegalArgumentException.
	 */
	public static byte[] decode(String text) {
		return Base64.getMimeDecoder().decode(text);
	}
}
