/*
 * Holds one global mutable flag that starts false; the class cannot be instantiated.
 */
package unnamed;

/**
 * アイコンボタンモードを一時的に止める印。ボタンのドラッグを普通のドラッグとして他のモードに渡し直す間、
 * その押下をアイコンボタンモードが取り直さないように立てます。
 */
public final class ModeGuard {

    /** 立っている間、アイコンボタンモードは押下を無視します。 */
    public static boolean disabled;

    private ModeGuard() {
    }
}
