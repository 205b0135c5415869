/*
 * Signals a failed server backup as a DatabaseException that carries only a message.
 */
package unnamed;

/**
 * サーバのバックアップに失敗した (データベースの失敗)。
 */
public class BackupFailedException extends DatabaseException {

    private static final long serialVersionUID = 1L;

    public BackupFailedException(String message) {
        super(message);
    }
}
