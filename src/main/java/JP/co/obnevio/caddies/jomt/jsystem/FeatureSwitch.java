/*
 * Reads one product property through SystemSettings and turns the feature on for any non-blank
 * class name; a null, empty or whitespace-only value means off.
 */
package JP.co.obnevio.caddies.jomt.jsystem;

/**
 * 参照先プロジェクトの要素を読み取り専用にする機能が製品で有効かどうか。
 */
public final class FeatureSwitch {

    private FeatureSwitch() {
    }

    /**
     * 製品の設定が読み取り専用の判定に使うクラス (jude.read_only_merge_util) を指定していれば有効。
     * @return 有効なら true
     */
    public static boolean isEnabled() {
        String className = SystemSettings.getInstance().getString("jude.read_only_merge_util");
        return className != null && className.trim().length() > 0;
    }
}
