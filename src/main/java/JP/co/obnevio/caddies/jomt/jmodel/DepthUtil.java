/*
 * Computes and adjusts the display depth of presentations on a diagram; bringing a selection
 * forward lowers its depth values. setDepthAsForeground gathers the diagram's presentations and
 * removes the selection. It then uses the minimum depth of the rest and the maximum depth of the
 * selection to shift every selected non-relation element just below that minimum. The min and max
 * helpers skip anything that is not an IJomtPresentation, and each returns its starting value when
 * nothing qualifies.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 表示優先順位ユーティリティ。
 */
public class DepthUtil {

    /** 最大表示優先順位（１つでは足りない時のマージン分必要） */
    public static final int DEFAULT_MAX_DEPTH = Integer.MAX_VALUE - 10;

    /** 最小表示優先順位（１つでは足りない時のマージン分必要） */
    public static final int DEFAULT_MIN_DEPTH = Integer.MIN_VALUE + 1000;

    /**
     * 選択された要素の表示優先順位を一括して最前面に移動する。
     * @param diagram 表示優先順位を更新する対象の図
     * @param selected 選択された要素
     */
    public static void setDepthAsForeground(UDiagram diagram,
                                            IUPresentation[] selected) {
        List selList = Arrays.asList(selected);

        // 選択されていない要素の最小表示優先順位を基準にする
        List allList = getAllPresentations(diagram);
        // getAllPresentations returns a new list, so removing the selection from it leaves the
        // diagram's own list untouched.
        allList.removeAll(selList);

        int tempMinDepth = getMinDepth(allList);
        int tempMax = getMaxDepth(selList);
        // Example: unselected minimum 5 and selected maximum 8 give diffDepth 4, so each selected
        // depth drops by 4 and the highest becomes 4, one below 5, with the order inside the
        // selection kept. When the selection already sits below every other element, diffDepth is
        // zero or negative and nothing moves.
        int diffDepth = tempMax - tempMinDepth + 1;
        if (diffDepth > 0) {
            for (int i = 0; i < selected.length; i++) {
                IJomtPresentation jp = (IJomtPresentation) selected[i];
                // 関連線にはdepthをセットしない。
                if (!PresentationUtil.isBinaryRelationPresentation(jp)) {
                    jp.setSimpleDepth(jp.getDepth() - diffDepth);
                    jp.notifyObservers();
                }
            }
        }
    }

    /**
     * 選択された要素のうち最小の表示優先順位を取得します。
     * @param selected 選択された要素
     * @return 選択された要素のうち最小の表示優先順位
     */
    public static int getMinDepth(Collection selected) {
        // Starts from DEFAULT_MAX_DEPTH rather than Integer.MAX_VALUE, so an empty or fully
        // skipped collection yields that value.
        int minDepth = DEFAULT_MAX_DEPTH;
        for (final Object element : selected) {
            Object obj = element;
            if (!(obj instanceof IJomtPresentation)) {
                continue;
            }
            // Skipping this value keeps the minimum from collapsing to Integer.MIN_VALUE whenever
            // a relation line is in the collection.
            if (((IJomtPresentation) obj).getDepth() == Integer.MIN_VALUE) {
                // 関連線の場合は除く
                continue;
            }
            minDepth = Math.min(minDepth, ((IJomtPresentation) obj).getDepth());
        }
        return minDepth;
    }

    /**
     * 選択された要素のうち最大表示優先順位を取得します。
     * @param selected 選択された要素
     * @return 選択された要素のうち最大表示優先順位
     */
    public static int getMaxDepth(List selected) {
        // An empty or fully skipped list yields Integer.MIN_VALUE, which makes diffDepth in
        // setDepthAsForeground negative.
        int tempMax = Integer.MIN_VALUE;
        for (int i = 0; i < selected.size(); i++) {
            Object obj = selected.get(i);
            if (!(obj instanceof IJomtPresentation)) {
                continue;
            }
            tempMax = Math.max(tempMax, ((IJomtPresentation) obj).getDepth());
        }
        return tempMax;
    }

    /**
     * 指定された要素のうち最小表示優先順位（ノートを除く）を取得します。
     * @param selected 選択された要素
     * @return 最小表示優先順位
     */
    public static int getMinDepthExceptNote(List selected) {
        int tempMin = Integer.MAX_VALUE;
        for (int i = 0; i < selected.size(); i++) {
            Object obj = selected.get(i);
            // Notes and note anchors are left out so they never set the minimum.
            if (!(obj instanceof IJomtPresentation)
                    || obj instanceof INotePresentation
                    || obj instanceof INoteAnchorPresentation) {
                continue;
            }
            tempMin = Math.min(tempMin, ((IJomtPresentation) obj).getDepth());
        }
        return tempMin;
    }

    /**
     * 指定された要素のうち最小表示優先順位（テキストを除く）を取得します。
     * @param selected 選択された要素
     * @return 最小表示優先順位
     */
    public static int getMinDepthExceptText(List selected) {
        int tempMin = Integer.MAX_VALUE;
        for (int i = 0; i < selected.size(); i++) {
            Object obj = selected.get(i);
            if (!(obj instanceof IJomtPresentation)
                    || obj instanceof ITextPresentation) {
                continue;
            }
            tempMin = Math.min(tempMin, ((IJomtPresentation) obj).getDepth());
        }
        return tempMin;
    }

    /**
     * @param diagram
     *            表示優先順位を更新する対象の図。
     * @return ドキュメントに配置されている全ての要素リスト。
     */
    private static List getAllPresentations(UDiagram diagram) {
        List list = new ArrayList();
        Iterator ite = diagram.getPresentations().iterator();
        while (ite.hasNext()) {
            final Object obj = ite.next();
            // Top swimlanes that are not dimensions and all header cells are left out, so their
            // depths never become the baseline for moving a selection forward.
            if (obj instanceof ISwimlanePresentation) {
                ISwimlanePresentation sp = (ISwimlanePresentation) obj;
                if (sp.isTop() && !sp.isDimension()) {
                    continue;
                }
            } else if (obj instanceof IHeaderCellPresentation) {
                continue;
            }
            list.add(obj);
        }
        return list;
    }

}
