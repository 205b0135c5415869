/*
 * Collaboration element holding a represented classifier, a represented operation, a diagram and a
 * duplicate-free list of interactions. Classifier, operation and interactions are kept two-way:
 * this side is updated first and the other end is told afterwards. The diagram link is one-way.
 * Every change is recorded before the field moves, and the interaction list is swapped for a fresh
 * copy, leaving earlier returned lists unchanged.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifierImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UCollaboration} の実装.
 */
public class UCollaborationImp extends UClassifierImp implements UCollaboration {
    private static final long serialVersionUID = 1L;

    private UClassifier representedClassifier;
    private UOperation representedOperation;
    private UInteractionDiagram diagram;
    private List interactions = new ArrayList();

    /** 空の要素を作る. */
    public UCollaborationImp() {
    }

    public UClassifier getRepresentedClassifier() {
        return representedClassifier;
    }

    /**
     * Assigning before notifying means a reverse call with the same classifier returns at the
     * identity check; the old classifier is detached before the new one is attached, and null only
     * detaches.
     */
    public void setRepresentedClassifier(UClassifier representedClassifier) {
        if (this.representedClassifier == representedClassifier) {
            return;
        }
        UClassifier old = this.representedClassifier;
        EntityStore.recordChange(this);
        setChanged();
        this.representedClassifier = representedClassifier;
        if (old != null) {
            old.removeRepresentedClassifierInv(this);
        }
        if (representedClassifier != null) {
            representedClassifier.addRepresentedClassifierInv(this);
        }
    }

    public UOperation getRepresentedOperation() {
        return representedOperation;
    }

    public void setRepresentedOperation(UOperation representedOperation) {
        if (this.representedOperation == representedOperation) {
            return;
        }
        UOperation old = this.representedOperation;
        EntityStore.recordChange(this);
        setChanged();
        this.representedOperation = representedOperation;
        if (old != null) {
            old.removeRepresentedOperationInv(this);
        }
        if (representedOperation != null) {
            representedOperation.addRepresentedOperationInv(this);
        }
    }

    public UInteractionDiagram getDiagram() {
        return diagram;
    }

    /**
     * Unlike the represented links, nothing on the diagram is updated, so the diagram's own
     * collaboration reference is not set here.
     */
    public void setDiagram(UInteractionDiagram diagram) {
        if (this.diagram == diagram) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.diagram = diagram;
    }

    public List getInteractions() {
        return interactions;
    }

    public void addInteraction(UInteraction element) {
        if (element == null || interactions.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        interactions = new ArrayList(interactions);
        interactions.add(element);
        // Context is set after listing, so any reverse call back into addInteraction returns at
        // the contains check.
        element.setContext(this);
    }

    public void removeInteraction(UInteraction element) {
        if (!interactions.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        interactions = new ArrayList(interactions);
        interactions.remove(element);
        // Context is cleared only if it still points here, leaving an interaction already moved to
        // another collaboration untouched.
        if (element.getContext() == this) {
            element.setContext(null);
        }
    }

    public void removeAllInteractions() {
        for (Object o : new ArrayList(interactions)) {
            removeInteraction((UInteraction) o);
        }
    }
}
