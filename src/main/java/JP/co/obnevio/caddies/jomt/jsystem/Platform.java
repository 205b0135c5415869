package JP.co.obnevio.caddies.jomt.jsystem;

/**
 * 実行環境 (OS, Java) の情報。
 */
public final class Platform {

    private Platform() {
    }

    /**
     * Mac OS で動いているかどうか。
     * @return Mac OS なら true
     */
    public static boolean isMac() {
        String os = System.getProperty("os.name", "");
        return os.toLowerCase().startsWith("mac");
    }

    /**
     * 長い処理の間もアクションを有効なままにしておく環境かどうか。
     * Mac のメニューバーは画面上部に共有されるため、項目を個別に無効にはしない。
     * @return アクションを無効にしない環境なら true
     */
    public static boolean keepsActionsEnabled() {
        return isMac();
    }

    /**
     * ツールバーを切り離して浮かせてよい環境かどうか。
     * @return Mac 以外なら true
     */
    public static boolean allowsFloatingToolBars() {
        return !isMac();
    }

    /**
     * Java のバージョン。
     * @return java.version システムプロパティ
     */
    public static String getJavaVersion() {
        return System.getProperty("java.version");
    }

    /**
     * Java のベンダー。
     * @return java.vendor システムプロパティ
     */
    public static String getJavaVendor() {
        return System.getProperty("java.vendor");
    }
}
