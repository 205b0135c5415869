/*
 * A checked exception carrying only a message, for a project name that already exists on the
 * server.
 */
package unnamed;

/**
 * サーバに同じ名前のプロジェクトがすでにある。
 */
public class SameProjectException extends Exception {

    private static final long serialVersionUID = 1L;

    public SameProjectException(String message) {
        super(message);
    }
}
