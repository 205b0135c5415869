/*
 * Opens the hyperlink at a given index of the project view's selection. It uses the model element
 * from SelectionManager or, when none is selected, the first project-view selection as a
 * presentation.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.HyperlinkUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * 図表構成からハイパーリンクを開くコマンドクラス
 * 
 */
public class OpenHyperlinkFromPrjCommand extends OpenHyperlinkCommand {

    /** インデックス */
    private int index = 0;

    @Override
    public void setArgument(String data) {
        index = Integer.parseInt(data);
    }

    @Override
    protected Hyperlink createHyperlink() {
        List linkList;
        UModelElement element = SelectionManager.getInstance().getSelectedElement();
        if (element == null) {
            // Requires a non-empty selection list whose first item is an IUPresentation.
            IUPresentation presentation = (IUPresentation) AppContext.applicationContext.getProjectView().getSelectionList().get(0);
            linkList = HyperlinkUtil.getHyperlinks(presentation);

        } else {
            linkList = HyperlinkUtil.getHyperlinks(element);

        }

        // The index must be below the list size; get throws IndexOutOfBoundsException otherwise.
        Hyperlink link = (Hyperlink) linkList.get(index);

        return link;
    }
}
