/*
 * Checked exception raised when a file being read has a format this version cannot load.
 */
package JP.co.obnevio.caddies.golf.util;

/**
 * 読み込もうとしたファイルの形式がこの版と互換でないときに投げられる.
 */
public class NonCompatibleException extends Exception {
	private static final long serialVersionUID = 1L;

	public NonCompatibleException() {
		super();
	}

	public NonCompatibleException(String message) {
		super(message);
	}
}
