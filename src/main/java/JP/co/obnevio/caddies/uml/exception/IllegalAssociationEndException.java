/*
 * Unchecked exception carrying at most a detail message, so methods can throw it without declaring
 * it.
 */
package JP.co.obnevio.caddies.uml.exception;

/**
 * 関連端がその関連に属さないときに投げる.
 */
public class IllegalAssociationEndException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /** 詳細なしで作る. */
    public IllegalAssociationEndException() {
    }

    /** 詳細メッセージを指定して作る. */
    public IllegalAssociationEndException(String message) {
        super(message);
    }
}
