/*
 * Opens the hyperlink at a given index of the first selected item in the current diagram view. A
 * selected presentation is preferred; otherwise the first selected object, taken as a
 * PresentationHolder, supplies its model element's links. The editor selection is cleared only
 * when a link is returned.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.HyperlinkUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.util.List;

/**
 * ダイアグラム上要素からハイパーリンクを開くコマンドクラス
 * 
 */
public class OpenHyperlinkFromIconCommand extends OpenHyperlinkCommand {

    /** インデックス */
    private int index = 0;

    @Override
    public void setArgument(String data) {
        index = Integer.parseInt(data);
    }

    @Override
    protected Hyperlink createHyperlink() {
        List<Hyperlink> linkList;
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (view == null) {
            return null;
        }
        UPresentation[] presentationArray = view.getSelectedPresentations();
        UPresentation presentation = null;
        if (presentationArray != null && presentationArray.length > 0 && presentationArray[0] != null) {
            presentation = presentationArray[0];
            linkList = HyperlinkUtil.getHyperlinks(presentation);
        } else {
            Object[] objList = view.getSelection();
            // Relies on a non-empty selection whose first object is a PresentationHolder;
            // otherwise this throws.
            PresentationHolder holder = (PresentationHolder) objList[0];

            UElement element = holder.getElement();
            linkList = HyperlinkUtil.getHyperlinks(element);
        }

        // The index must be below the list size: with three links, index 3 fails the test 3 > 2
        // and returns null, leaving the selection untouched.
        if (index > linkList.size() - 1) {
            return null;
        }

        if (view != null) {
            if (view instanceof DiagramView) {
                DiagramView diagramView = view;
                diagramView.getEditor().clearSelection();
            } else {
                view.clearSelection();
            }
        }

        return linkList.get(index);
    }
}
