/*
 * Takes an index from the command argument. When executed, it calls ModelOrderUtil.moveElements on
 * the element currently selected in SelectionManager, passing that single index and the number of
 * hyperlinks the element has.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.HyperlinkUtil;
import JP.co.obnevio.caddies.jomt.jutil.ModelOrderUtil;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

public class DeleteHyperlinkFromPrjCommand extends DeleteHyperlinkCommand {

    /**
     * Stays 0 when setArgument is never called.
     */
    private int index = 0;


    @Override
    public void setArgument(String parameter) {
        // The argument must be a decimal integer; any other text makes parseInt throw
        // NumberFormatException.
        index = Integer.parseInt(parameter);
    }


    protected UModelElement getModelElement() {
        return this.findModelElement();
    }

    /**
     * モデル要素を検索します。
     *
     * @return 発見されたモデル要素。
     */
    private UModelElement findModelElement() {
        return SelectionManager.getInstance().getSelectedElement();
    }


    @Override
    protected void doExecute() {
        int docVisibleLines = HyperlinkUtil.getHyperlinks(this.getModelElement()).size();
        ModelOrderUtil.moveElements(this.getModelElement(), new int[] { index },
                docVisibleLines);
    }
}
