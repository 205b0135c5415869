/*
 * State machine element with plain links to a context, a top composite state and a diagram, and
 * two lists: submachine states that use this machine, and transitions. Only the submachine-state
 * list is two-way: adding or removing here also sets or clears that state's submachine, and
 * USubmachineStateImp calls back in turn. The transition list is one-way, so a transition's own
 * fields are untouched by it. Each change is recorded with EntityStore and setChanged before the
 * field is altered, and lists are replaced rather than edited in place.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UStateMachine} の実装.
 */
public class UStateMachineImp extends UModelElementImp implements UStateMachine {
    private static final long serialVersionUID = 1L;

    private UModelElement context;
    private UCompositeState top;
    private UStateChartDiagram diagram;
    private List submahinceInvs = new ArrayList();
    private List transitions = new ArrayList();

    /** 空の要素を作る. */
    public UStateMachineImp() {
    }

    public UModelElement getContext() {
        return context;
    }

    public void setContext(UModelElement context) {
        if (this.context == context) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.context = context;
    }

    public UCompositeState getTop() {
        return top;
    }

    public void setTop(UCompositeState top) {
        if (this.top == top) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.top = top;
    }

    public UStateChartDiagram getDiagram() {
        return diagram;
    }

    public void setDiagram(UStateChartDiagram diagram) {
        if (this.diagram == diagram) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.diagram = diagram;
    }

    public List getSubmahinceInvs() {
        return submahinceInvs;
    }

    /**
     * Ignores null and duplicates. The setSubmachine(this) callback first detaches the state from
     * any other machine. So for a state linked to machine A, adding it to B leaves it only in B's
     * list.
     */
    public void addSubmahinceInv(USubmachineState element) {
        if (element == null || submahinceInvs.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        submahinceInvs = new ArrayList(submahinceInvs);
        submahinceInvs.add(element);
        element.setSubmachine(this);
    }

    public void removeSubmahinceInv(USubmachineState element) {
        if (!submahinceInvs.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        submahinceInvs = new ArrayList(submahinceInvs);
        submahinceInvs.remove(element);
        // Cleared only when the state still names this machine, so a state already moved elsewhere
        // keeps its new link and no callback loops.
        if (element.getSubmachine() == this) {
            element.setSubmachine(null);
        }
    }

    public void removeAllSubmahinceInvs() {
        for (Object o : new ArrayList(submahinceInvs)) {
            removeSubmahinceInv((USubmachineState) o);
        }
    }

    public List getTransitions() {
        return transitions;
    }

    /**
     * Unlike the submachine list, no back reference is set on the transition.
     */
    public void addTransition(UTransition element) {
        if (element == null || transitions.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        transitions = new ArrayList(transitions);
        transitions.add(element);
    }

    public void removeTransition(UTransition element) {
        if (!transitions.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        transitions = new ArrayList(transitions);
        transitions.remove(element);
    }

    public void removeAllTransitions() {
        for (Object o : new ArrayList(transitions)) {
            removeTransition((UTransition) o);
        }
    }
}
