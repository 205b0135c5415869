/*
 * Builds display names for model and diagram elements. Names of diagram elements can be computed
 * in advance with prepareElements and stored in a weakly keyed cache. getElementName reads that
 * cache first and otherwise computes the name without storing it. Comments show their text, other
 * elements show their model's name on one line, and a missing name becomes an empty string.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import unnamed.DiagramElement;
import unnamed.SearchableTextElement;

/**
 * 画面に出すモデル要素の名前を作るユーティリティ。
 */
public class ElementNameUtil {

    /** 図の要素ごとに、prepareElements で求めておいた名前。 */
    private static final Map elementNames = new WeakHashMap();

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
        // Model elements use getNameString and other objects use toString; a null result from
        // either becomes an empty string.
        String name = element instanceof UModelElement
                ? ((UModelElement) element).getNameString()
                : element.toString();
        return name != null ? name : "";
    }

    /**
     * 図の要素ならそれに表示している名前 ({@link #getElementName(DiagramElement)})、そうでなければ要素の名前。
     *
     * @param element 図の要素かモデル要素 (null 可)
     * @param singleLine 改行を空白にして一行にするなら true
     * @return 名前。null や名前の無い要素では ""
     */
    public static String getName(Object element, boolean singleLine) {
        String name = element instanceof DiagramElement
                ? getElementName((DiagramElement) element) : getName(element);
        // CRLF is replaced before a lone CR or LF so that each line break becomes one space:
        // "a\r\nb" turns into "a b", not "a  b".
        return singleLine ? name.replace("\r\n", " ").replace('\r', ' ').replace('\n', ' ') : name;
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

    /**
     * ツリーや図に表示する要素の名前。
     *
     * @param element 要素 (null 可)
     * @param singleLine 改行を空白にして一行にするなら true
     * @return 表示名。名前の無い要素では ""
     */
    public static String getDisplayName(UElement element, boolean singleLine) {
        String name = getName(element);
        return singleLine ? name.replace("\r\n", " ").replace('\r', ' ').replace('\n', ' ') : name;
    }

    /**
     * 図の要素の名前を求めておきます。後の getElementName はここで求めた名前を返します。
     *
     * @param elements 図の要素 (DiagramElement 以外は無視します)
     */
    public static void prepareElements(List elements) {
        if (elements == null) {
            return;
        }
        // WeakHashMap is not synchronized, so every access locks the map; its weak keys let an
        // entry disappear once its element is no longer referenced elsewhere.
        synchronized (elementNames) {
            for (Object element : elements) {
                if (element instanceof DiagramElement) {
                    // A later call for the same element overwrites the stored name.
                    elementNames.put(element, computeElementName((DiagramElement) element));
                }
            }
        }
    }

    /**
     * 図の要素に表示している名前。コメントは表示している文字、ほかはモデル要素の表示名 (一行) です。
     *
     * @param element 図の要素
     * @return 名前。prepareElements で求めてあればその名前。モデル要素の無い要素では ""
     */
    public static String getElementName(DiagramElement element) {
        synchronized (elementNames) {
            String name = (String) elementNames.get(element);
            // A stored name is returned even if the element changed after prepareElements; on a
            // miss the name is computed afresh and not cached.
            if (name != null) {
                return name;
            }
        }
        return computeElementName(element);
    }

    private static String computeElementName(DiagramElement element) {
        PresentationHolder holder = element.getPresentationHolder();
        // Comment text is used only when the holder's element is a UComment and the diagram
        // element can report its text; a null text becomes an empty string.
        if (holder != null && holder.getElement() instanceof UComment && element instanceof SearchableTextElement) {
            String text = ((SearchableTextElement) element).getText();
            return text != null ? text : "";
        }
        UModelElement model = element.getModel();
        return model != null ? getDisplayName(model, true) : "";
    }
}
