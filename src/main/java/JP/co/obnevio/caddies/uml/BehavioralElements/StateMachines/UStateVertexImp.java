/*
 * Base vertex keeping a container composite state and lists of incoming and outgoing transitions,
 * each linked both ways. Adding to a list sets the transition's target or source to this vertex.
 * Setting the container moves the vertex between composite states' subvertex collections. Lists
 * are copy-on-write, and each change is recorded with EntityStore and setChanged before it
 * happens.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UStateVertex} の実装.
 */
public class UStateVertexImp extends UModelElementImp implements UStateVertex {
    private static final long serialVersionUID = 1L;

    private UCompositeState container;
    private List incomings = new ArrayList();
    private List outgoings = new ArrayList();

    /** 空の要素を作る. */
    public UStateVertexImp() {
    }

    public UCompositeState getContainer() {
        return container;
    }

    /**
     * The new container is stored before old.removeSubvertex and container.addSubvertex run, so
     * any call back into this setter with the new value returns at the identity check.
     */
    public void setContainer(UCompositeState container) {
        if (this.container == container) {
            return;
        }
        UCompositeState old = this.container;
        EntityStore.recordChange(this);
        setChanged();
        this.container = container;
        if (old != null) {
            old.removeSubvertex(this);
        }
        if (container != null) {
            container.addSubvertex(this);
        }
    }

    public List getIncomings() {
        return incomings;
    }

    /**
     * After adding, setTarget(this) unlinks the transition from its previous target's incomings;
     * its call back here stops at the contains check.
     */
    public void addIncoming(UTransition element) {
        if (element == null || incomings.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        incomings = new ArrayList(incomings);
        incomings.add(element);
        element.setTarget(this);
    }

    /**
     * The target is cleared only when it is still this vertex, so a transition re-targeted
     * elsewhere keeps its new end.
     */
    public void removeIncoming(UTransition element) {
        if (!incomings.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        incomings = new ArrayList(incomings);
        incomings.remove(element);
        if (element.getTarget() == this) {
            element.setTarget(null);
        }
    }

    public void removeAllIncomings() {
        for (Object o : new ArrayList(incomings)) {
            removeIncoming((UTransition) o);
        }
    }

    public List getOutgoings() {
        return outgoings;
    }

    /**
     * Mirrors addIncoming on the outgoing side, using setSource.
     */
    public void addOutgoing(UTransition element) {
        if (element == null || outgoings.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        outgoings = new ArrayList(outgoings);
        outgoings.add(element);
        element.setSource(this);
    }

    public void removeOutgoing(UTransition element) {
        if (!outgoings.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        outgoings = new ArrayList(outgoings);
        outgoings.remove(element);
        if (element.getSource() == this) {
            element.setSource(null);
        }
    }

    public void removeAllOutgoings() {
        for (Object o : new ArrayList(outgoings)) {
            removeOutgoing((UTransition) o);
        }
    }
}
