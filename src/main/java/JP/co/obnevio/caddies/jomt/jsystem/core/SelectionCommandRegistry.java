/*
 * Holds the selection-command name in one static field written by setManagerClassName, which is
 * synchronized so that writes from different threads do not interleave.
 */
package JP.co.obnevio.caddies.jomt.jsystem.core;

/**
 * 図エディタで選択を扱うコマンドの名前 (製品の設定 jude.default_selection_command_manager) を覚えておく所。
 * 図エディタを開くたびに設定から読み直されます。
 */
public final class SelectionCommandRegistry {

    private static String managerClassName;

    private SelectionCommandRegistry() {
    }

    /**
     * @param className 選択を扱うコマンドの名前
     */
    public static synchronized void setManagerClassName(String className) {
        managerClassName = className;
    }
}
