/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package unnamed;

/**
 * サーバにそのグループ (エントリ) が無い。すでに削除されている。
 */
public class GroupDeletedException extends Exception {

    private static final long serialVersionUID = 1L;

    public GroupDeletedException(String message) {
        super(message);
    }
}
