/*
 * Unchecked exception for entity contents that do not agree with each other, so callers need not
 * declare it.
 */
package JP.co.obnevio.caddies.golf.model;

/**
 * エンティティの内容が整合していないときに投げられる.
 */
public class BadEntityException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public BadEntityException() {
		super();
	}

	public BadEntityException(String message) {
		super(message);
	}
}
