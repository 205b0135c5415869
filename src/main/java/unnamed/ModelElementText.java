package unnamed;

import JP.co.obnevio.caddies.jomt.jutil.ElementNameUtil;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * 画面に出すモデル要素の文字 (エディタのタブのタイトルとツールチップ、ノートの本文など)。
 */
public class ModelElementText {

    private ModelElementText() {
    }

    /**
     * @param element 要素 (null 可)
     * @return 要素の文字。モデル要素ならその名前、null や名前の無い要素では ""
     */
    public static String getText(Object element) {
        return ElementNameUtil.getName(element);
    }

    /**
     * 要素が置かれている場所を示すツールチップ。ルートを除く所有者の名前を "::" でつないだ完全名です。
     *
     * @param element モデル要素 (null 可)
     * @return 完全名。null なら ""
     */
    public static String getToolTip(UModelElement element) {
        if (element == null) {
            return "";
        }
        return element.getFullNameWithoutRoot("::");
    }
}
