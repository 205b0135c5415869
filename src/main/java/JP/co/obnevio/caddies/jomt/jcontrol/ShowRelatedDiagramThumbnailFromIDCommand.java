/*
 * Looks up one model element by the ID given to setArgument and offers it as the target for a
 * Related thumbnail view.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ThumbnailViewMode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * IDを指定してサムネイル表示を要求するコマンド。
 */
public class ShowRelatedDiagramThumbnailFromIDCommand extends AbstractShowDiagramThumbnailCommand {

    /**
     * モデル要素のID。
     */
    String elementId;

    /**
     * IDを設定する。
     * @param id ID
     */
    @Override
    public void setArgument(String id) {
        elementId = id;
    }

    /**
     * ThumbnailDiagramDialogの表示対象となるモデル要素を返す。
     * @return サムネイル表示の対象となる要素の集合。空のリストを返してもよい。
     */
    @Override
    protected Collection getElements() {
        List element = new ArrayList();
        // Searches the current project's entities for elementId, so setArgument must run first. If
        // nothing is found, or the match is not a UModelElement, the list stays empty.
        IExObservable o = ModelUtil.findElementById(AppContext.projectManager
                .getCurrentProject().doc.getEntities(), elementId);
        if (o instanceof UModelElement) {
            element.add((UModelElement) o);
        }
        return element;
    }

    @Override
    protected ThumbnailViewMode getThumbnailMode() {
        return ThumbnailViewMode.Related;
    }

}
