/*
 * Reorders the hyperlink tagged values of a model element. It computes the new order in a list and
 * then removes and re-adds each link, so the element holds them in that order.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.jomt.jmodel.HyperlinkUtil;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.util.ArrayList;
import java.util.List;

/**
 * モデル要素の持ち物の並びを変えるユーティリティ。
 */
public class ModelOrderUtil {

    private ModelOrderUtil() {
    }

    /**
     * element のハイパーリンク (保存順) のうち indices の位置のものを、その順のまま位置 to の前 (to が
     * リンクの数なら最後) に移します。ほかのリンクの順は変えません。トランザクションの中で呼びます。
     *
     * @param element ハイパーリンクを持つモデル要素
     * @param indices 移すリンクの位置
     * @param to 移す先の位置 (移す前の並びで数えます)
     */
    public static void moveElements(UModelElement element, int[] indices, int to) {
        List links = new ArrayList();
        for (Object o : element.getTaggedValue()) {
            UTaggedValue tv = (UTaggedValue) o;
            if (tv.getTag() != null && HyperlinkUtil.TAG.equals(tv.getTag().getName())) {
                links.add(tv);
            }
        }
        List moved = new ArrayList();
        // to counts positions in the list before the move, so each moved link that was taken from
        // before to shifts the insertion point down by one; e.g. links A B C D with indices {0, 2}
        // and to 3: A and C are removed, at becomes 1, and the result is B A C D.
        int at = to;
        for (int index : indices) {
            moved.add(links.get(index));
            if (index < to) {
                at--;
            }
        }
        List order = new ArrayList(links);
        order.removeAll(moved);
        order.addAll(at, moved);
        // Every link, moved or not, is removed and re-added in turn, so all of them are re-added
        // in the computed order.
        for (Object tv : order) {
            element.removeTaggedValue((UTaggedValue) tv);
            element.addTaggedValue((UTaggedValue) tv);
        }
    }
}
