/*
 * Turns the search panel's current selection into targets for a Related thumbnail view.
 * isThumbnailCandidate lets the context menu offer the command only for the selection types that
 * getElements handles.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ThumbnailViewMode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 検索パネルの選択要素に対するコンテキストメニューからサムネイル表示する際に使用するコマンド。
 */
public class ShowRelatedDiagramThumbnailFromSearchPanelCommand extends
                                                               AbstractShowDiagramThumbnailCommand {
    /**
     * 関連するダイアグラムのサムネイルを表示するコンテキストメニューを表示するべき要素かどうかを返す。
     * @param obj 選択中の要素
     * @return 表示するべき場合はtrue
     */
    public static boolean isThumbnailCandidate(Object obj) {
        // Accepts exactly the two types that getElements turns into targets. The two must
        // stay in step.
        return (obj instanceof UModelElement || obj instanceof IMMTopicPresentation);
    }

    /**
     * ThumbnailDiagramDialogの表示対象となるモデル要素を返す。
     * @return サムネイル表示の対象となる要素の集合。空のリストを返してもよい。
     */
    @Override
    protected Collection getElements() {
        List element = new ArrayList();
        // A model element is used as it is, and a topic presentation contributes the diagram it
        // sits on. Any other selection, including null, leaves the list empty and gives no
        // targets.
        Object obj = AppContext.applicationContext.getSearchPanel().getSelectedObject();
        if (obj instanceof UModelElement) {
            element.add((UModelElement) obj);
        }
        if (obj instanceof IMMTopicPresentation) {
            element.add(((IMMTopicPresentation) obj).getDiagram());
        }
        return element;
    }

    @Override
    protected ThumbnailViewMode getThumbnailMode() {
        return ThumbnailViewMode.Related;
    }
}
