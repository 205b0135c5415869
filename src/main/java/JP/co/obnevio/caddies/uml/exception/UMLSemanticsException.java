/*
 * Unchecked exception holding only an optional detail message, so callers are never forced to
 * catch it.
 */
package JP.co.obnevio.caddies.uml.exception;

/**
 * UML の規則 (名前の重複など) に反する編集のときに投げる.
 */
public class UMLSemanticsException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /** 詳細なしで作る. */
    public UMLSemanticsException() {
    }

    /** 詳細メッセージを指定して作る. */
    public UMLSemanticsException(String message) {
        super(message);
    }
}
