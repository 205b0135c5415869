/*
 * Translates between model elements and a diagram view's selection. It adds every presentation of
 * an element that lies on this view's diagram, and reads back the model of the first selected
 * presentation.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.util.Iterator;

/**
 * 図エディタの選択をモデル要素で読み書きする窓口です。
 */
public class PeerHost implements PresentationPeer {

    private final DiagramView view;

    /**
     * @param view 選択を扱う図エディタ
     */
    public PeerHost(DiagramView view) {
        this.view = view;
    }

    /**
     * 選択を空にします。
     */
    public void clearSelection() {
        view.clearSelection();
    }

    /**
     * この図にあるモデル要素の表示を選択に加えます。
     *
     * @param model モデル要素
     */
    public void addSelection(UModelElement model) {
        for (Iterator i = model.getPresentations().iterator(); i.hasNext();) {
            Object p = i.next();
            // Presentations on other diagrams are skipped by comparing diagram identity, so an
            // element with no presentation here leaves the selection unchanged.
            if (p instanceof IUPresentation && ((IUPresentation) p).getDiagram() == view.getDiagram()) {
                view.addSelection((IUPresentation) p);
            }
        }
    }

    /**
     * @return 選択されている最初の表示のモデル要素。選択が無ければ null
     */
    public UModelElement getSelectedModel() {
        UPresentation[] selected = view.getSelectedPresentations();
        return selected != null && selected.length > 0 ? selected[0].getModel() : null;
    }
}
