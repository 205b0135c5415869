package JP.co.obnevio.caddies.jomt.jsystem;

/**
 * 製品の版。値は同梱の製品プロパティ (JudeProp) から読む。
 */
public final class VersionInfo {

    private VersionInfo() {
    }

    private static String get(String key) {
        String value = SystemSettings.getJudeProperties().getString(key);
        return value != null ? value.trim() : "";
    }

    private static int getInt(String key) {
        try {
            return Integer.parseInt(get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 製品の版 (例 "1.0")。
     * @return 版
     */
    public static String getVersion() {
        return get("product.version");
    }

    /**
     * エディション名に版を続けた文字列 (例 "professional 1.0")。
     * @return 版の文字列
     */
    public static String getVersionString() {
        return getEdition() + " " + getVersion();
    }

    /**
     * API が公開するエディション名 ("professional", "UML", "community", "think" など)。
     * 一文字のエディションコードとは別のもの。
     * @return エディション名
     */
    public static String getEdition() {
        String name = get("product.edition." + SystemSettings.getEdition());
        return name;
    }

    /**
     * このプログラムが書くモデルの版。
     * @return モデルの版
     */
    public static int getModelVersion() {
        return getInt("product.model_version");
    }

    /**
     * API の版。
     * @return API の版
     */
    public static String getApiVersion() {
        return get("product.api_version");
    }

    /**
     * API が扱うモデルの版。
     * @return API のモデルの版
     */
    public static int getApiModelVersion() {
        return getInt("product.api_model_version");
    }
}
