/*
 * Unchecked exception EntityStore throws on a second begin, a commit with no transaction, or a
 * save or content replacement mid-transaction.
 */
package JP.co.obnevio.caddies.golf.model;

/**
 * トランザクションの開始・終了が正しくないときに投げられる.
 */
public class BadTransactionException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public BadTransactionException() {
		super();
	}

	public BadTransactionException(String message) {
		super(message);
	}
}
