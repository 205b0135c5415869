/*
 * Checked exception for an unknown user id, carrying only a message.
 */
package unnamed;

/**
 * 指定した ID の利用者がサーバに無い。
 */
public class NoSuchMemberException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoSuchMemberException(String message) {
        super(message);
    }
}
