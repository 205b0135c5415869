/*
 * Reads settings from the style map of the root model and returns them as text, a boolean or a
 * colour. A key with no value in the project falls back to AppContext.preferences, and both
 * lookups give null when neither has a value. A colour may take its alpha from a separate key
 * ending in ".alpha".
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;

import java.awt.Color;
import java.util.Map;

import unnamed.AwtColorValue;
import unnamed.ColorValue;

/**
 * プロジェクトプロパティ (ルートモデルのスタイルマップ) を読むユーティリティ。
 * プロジェクトに値が無いキーは設定 (AppContext.preferences) の値を使います。
 */
public class ProjectPropertyUtil {

    /** α値を別に持つキーの接尾辞。 */
    private static final String ALPHA_SUFFIX = ".alpha";

    /** ステレオタイプの色のキーの接頭辞 (ステレオタイプ名は小文字)。 */
    public static final String STEREOTYPE_COLOR_PREFIX = "stereotype.color.";

    private ProjectPropertyUtil() {
    }

    /**
     * プロジェクトプロパティの文字列値。
     *
     * @param key キー
     * @return 値。プロジェクトにも設定にも無いときは null
     */
    public static String getTextValue(String key) {
        // Any non-null project value wins, converted with toString. The preferences are asked only
        // when the project has no value for the key.
        String value = getProjectValue(key);
        if (value != null) {
            return value;
        }
        return AppContext.preferences != null ? AppContext.preferences.getString(key) : null;
    }

    /**
     * プロジェクトプロパティの論理値。"true" (大文字小文字は問わない) だけが true。
     *
     * @param key キー
     * @return 値
     */
    public static boolean getBooleanValue(String key) {
        // A missing value reaches parseBoolean as null and gives false.
        return Boolean.parseBoolean(getTextValue(key));
    }

    /**
     * プロジェクトプロパティの色。α値はキー + ".alpha" (16 進 2 桁) から読み、無ければ不透明。
     *
     * @param key キー
     * @return 色。値が無いか読めないときは null
     */
    public static ColorValue getColorValue(String key) {
        String value = getProjectValue(key);
        if (value == null) {
            // Preferences are used only when the project has no value at all. A project value that
            // cannot be decoded returns null below without falling back.
            return AppContext.preferences != null ? AppContext.preferences.getColorValue(key) : null;
        }
        Color color;
        try {
            // Color.decode accepts forms such as "#FF8000", "0xFF8000" or plain decimal. Any other
            // text makes the method return null.
            color = Color.decode(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        int alpha = 255;
        // The alpha is looked up only in the project, never in the preferences.
        String alphaValue = getProjectValue(key + ALPHA_SUFFIX);
        if (alphaValue != null) {
            try {
                // The alpha is parsed as hex and clamped to 0 to 255. For example, "80" gives 128,
                // "1ff" gives 511 clamped to 255, and "-1" gives 0.
                alpha = Math.max(0, Math.min(255, Integer.parseInt(alphaValue.trim(), 16)));
            } catch (NumberFormatException e) {
                // An unreadable alpha falls back to fully opaque.
                alpha = 255;
            }
        }
        return new AwtColorValue(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
    }

    /**
     * ステレオタイプに設定された色。
     *
     * @param stereotype ステレオタイプ名 (大文字小文字は区別しない)
     * @return 色。ステレオタイプが空か、色が設定されていないときは null
     */
    public static ColorValue getStereotypeColor(String stereotype) {
        if (stereotype == null || stereotype.length() == 0) {
            return null;
        }
        // For example, the stereotype "Entity" is looked up under the key
        // "stereotype.color.entity".
        return getColorValue(STEREOTYPE_COLOR_PREFIX + stereotype.toLowerCase());
    }

    private static String getProjectValue(String key) {
        // With no model, this returns null, so the public getters fall back to the preferences.
        UModel model = ModelUtil.getModel();
        if (model == null) {
            return null;
        }
        Map styles = model.getStyleMap();
        Object value = styles != null ? styles.get(key) : null;
        return value != null ? value.toString() : null;
    }
}
