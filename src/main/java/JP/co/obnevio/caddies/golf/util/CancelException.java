/*
 * Checked exception that signals the user cancelled an operation, with an optional message.
 */
package JP.co.obnevio.caddies.golf.util;

/**
 * 利用者が処理を取り消したときに投げられる.
 */
public class CancelException extends Exception {
	private static final long serialVersionUID = 1L;

	public CancelException() {
		super();
	}

	public CancelException(String message) {
		super(message);
	}
}
