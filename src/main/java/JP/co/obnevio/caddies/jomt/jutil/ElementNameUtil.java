package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * 画面に出すモデル要素の名前を作るユーティリティ。
 */
public class ElementNameUtil {

    private ElementNameUtil() {
    }

    /**
     * 要素の名前。モデル要素ならその名前、それ以外は文字列表現。
     *
     * @param element 要素 (null 可)
     * @return 名前。null や名前の無い要素では ""
     */
    public static String getName(Object element) {
        if (element == null) {
            return "";
        }
        String name = element instanceof UModelElement
                ? ((UModelElement) element).getNameString()
                : element.toString();
        return name != null ? name : "";
    }

    /**
     * ツリーなどに表示する要素の名前。
     *
     * @param element 要素 (null 可)
     * @return 表示名。名前の無い要素では ""
     */
    public static String getDisplayName(UElement element) {
        return getName(element);
    }
}
