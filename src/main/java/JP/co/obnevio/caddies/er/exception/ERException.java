/*
 * Unchecked exception, so ensureWellFormed in the relationship classes can throw it without
 * declaring it.
 */
package JP.co.obnevio.caddies.er.exception;

/**
 * ER モデルの規則に反する編集を拒否したときに投げる例外。
 */
public class ERException extends RuntimeException {

    public ERException() {
        super();
    }

    public ERException(String message) {
        super(message);
    }
}
