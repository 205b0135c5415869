/*
 * Unchecked exception for a failed entity-store save, carrying a message and optionally the cause
 * for chaining.
 */
package JP.co.obnevio.caddies.golf.model;

/**
 * エンティティストアの保存に失敗したときに投げられる.
 */
public class SaveFailedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public SaveFailedException(String message) {
		super(message);
	}

	public SaveFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
