/*
 * Property tab that lists a combined fragment's operands, copied into a new list, and nothing for
 * any other target. getOperands returns the rows selected in the tab.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jview.ElementListTab;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 複合フラグメントのオペランドを並べるプロパティビューのタブです。
 */
public class InteractionOperandView extends ElementListTab {

    private static final long serialVersionUID = 1L;

    @Override
    protected List getElements(UModelElement target) {
        if (!(target instanceof UCombinedFragment)) {
            return new ArrayList();
        }
        // A copy, so later changes to the fragment's operands do not alter the tab's list, and the
        // reverse also holds.
        return new ArrayList(((UCombinedFragment) target).getOperands());
    }

    @Override
    public String getTitle() {
        return "Operands";
    }

    @Override
    protected String getPopupMenuKey() {
        return "propertyview.popupmenu.interaction_operand";
    }

    /**
     * @return 選択されているオペランド (UInteractionOperand)
     */
    public List getOperands() {
        return getSelectedElements();
    }
}
