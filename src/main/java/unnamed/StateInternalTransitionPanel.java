/*
 * Property-view tab that lists the internal transitions of a state and hands out its selected rows
 * as the transitions.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jview.ElementListTab;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 状態の内部遷移を並べるプロパティビューのタブです。
 */
public class StateInternalTransitionPanel extends ElementListTab implements TransitionSelectionPanel {

    private static final long serialVersionUID = 1L;

    @Override
    protected List getElements(UModelElement target) {
        // Any target that is not a UState, null included, gives an empty list, so the tab shows no
        // rows.
        if (!(target instanceof UState)) {
            return new ArrayList();
        }
        // The rows come from a new ArrayList built from the state's collection, not from that
        // collection itself.
        return new ArrayList(((UState) target).getInternalTransition());
    }

    @Override
    public String getTitle() {
        return "Internal Transitions";
    }

    @Override
    protected String getPopupMenuKey() {
        return "propertyview.popupmenu.internal_transition";
    }

    public Iterator getTransitions() {
        return getSelectedElements().iterator();
    }
}
