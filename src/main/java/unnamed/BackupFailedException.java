package unnamed;

/**
 * サーバのバックアップに失敗した。
 */
public class BackupFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    public BackupFailedException(String message) {
        super(message);
    }
}
