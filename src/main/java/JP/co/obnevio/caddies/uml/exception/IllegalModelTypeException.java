/*
 * Unchecked exception that adds no fields or behaviour to RuntimeException beyond its optional
 * message.
 */
package JP.co.obnevio.caddies.uml.exception;

/**
 * モデルがその操作に適さない種類のときに投げる.
 */
public class IllegalModelTypeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /** 詳細なしで作る. */
    public IllegalModelTypeException() {
    }

    /** 詳細メッセージを指定して作る. */
    public IllegalModelTypeException(String message) {
        super(message);
    }
}
