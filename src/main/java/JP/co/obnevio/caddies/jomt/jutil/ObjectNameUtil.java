/*
 * Turns any value into display text: an empty string for null, the model name for a UModelElement,
 * and toString for anything else.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * オブジェクトを表示用の名称に変換するユーティリティです。
 */
public class ObjectNameUtil {

    private ObjectNameUtil() {
    }

    /**
     * 表示用の名称を返します。モデル要素はその名前、null は空文字、それ以外は文字列表現です。
     * @param value 対象
     * @return 表示用の名称
     */
    public static String getName(Object value) {
        // Null is checked first, so toString is never called on it.
        if (value == null) {
            return "";
        }
        if (value instanceof UModelElement) {
            return ((UModelElement) value).getNameString();
        }
        return value.toString();
    }
}
