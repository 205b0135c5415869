package JP.co.obnevio.caddies.er.util;

import java.util.List;

/**
 * UML モデルと ER モデルを互いに変換するダイアログで、利用者が前に選んだ要素を覚えておく。
 * 次にダイアログを開いたとき、前にも一覧にあった (古い) 要素は前の選択を引き継ぎ、新しい要素は
 * 選んだものとして始める。ER モデルへの変換 (ER モード) と UML モデルへの変換で別々に覚える。
 */
public class ConvertERUtil {

    private static List uiSelectedModelElements;

    private static List uiAllModelElements;

    private static List uiSelectedERModelElements;

    private static List uiAllERModelElements;

    private ConvertERUtil() {
    }

    /** UML モデルへ変換するとき利用者が選んだ要素を覚える。 */
    public static void setUISelectedModelElements(List elements) {
        uiSelectedModelElements = elements;
    }

    /** @return UML モデルへ変換するとき前に選んだ要素。まだ無ければ null */
    public static List getUISelectedModelElements() {
        return uiSelectedModelElements;
    }

    /** UML モデルへ変換するときダイアログに出したすべての要素を覚える。 */
    public static void setUIAllModelElements(List elements) {
        uiAllModelElements = elements;
    }

    /** @return element を UML モデルへの変換で前に選んでいたら true */
    public static boolean isUISelectedModelElement(Object element) {
        return uiSelectedModelElements != null && uiSelectedModelElements.contains(element);
    }

    /** @return element が UML モデルへの変換で前にもダイアログに出ていた (古い) 要素なら true */
    public static boolean isOldModelElements(Object element) {
        return uiAllModelElements != null && uiAllModelElements.contains(element);
    }

    /** ER モデルへ変換するとき利用者が選んだ要素を覚える。 */
    public static void setUISelectedERModelElements(List elements) {
        uiSelectedERModelElements = elements;
    }

    /** @return ER モデルへ変換するとき前に選んだ要素。まだ無ければ null */
    public static List getUISelectedERModelElements() {
        return uiSelectedERModelElements;
    }

    /** ER モデルへ変換するときダイアログに出したすべての要素を覚える。 */
    public static void setUIAllERModelElements(List elements) {
        uiAllERModelElements = elements;
    }

    /** @return element を ER モデルへの変換で前に選んでいたら true */
    public static boolean isUISelectedERModelElement(Object element) {
        return uiSelectedERModelElements != null && uiSelectedERModelElements.contains(element);
    }

    /** @return element が ER モデルへの変換で前にもダイアログに出ていた (古い) 要素なら true */
    public static boolean isOldERModelElements(Object element) {
        return uiAllERModelElements != null && uiAllERModelElements.contains(element);
    }
}
