/*
 * Signals a failed server backup after which the server must be restarted, as a
 * ServerFaultException.
 */
package unnamed;

/**
 * サーバのバックアップに失敗し、サーバの再起動が必要。
 */
public class BackupRebootRequiredException extends ServerFaultException {

    private static final long serialVersionUID = 1L;

    public BackupRebootRequiredException(String message) {
        super(message);
    }
}
