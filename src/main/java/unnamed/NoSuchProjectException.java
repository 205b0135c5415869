/*
 * Checked exception for a missing project, carrying only a message.
 */
package unnamed;

/**
 * 指定したプロジェクトがサーバに無い。
 */
public class NoSuchProjectException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoSuchProjectException(String message) {
        super(message);
    }
}
