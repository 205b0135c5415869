/*
 * Stores an operation's pre- and postconditions, body condition, leaf and abstract flags, and the
 * collaborations listed as representing it. Each list is copied before it is changed, so lists
 * handed out earlier keep their old contents. Null or duplicate additions, and removals of absent
 * items, return without recording anything. Every real change is recorded with EntityStore and
 * marked with setChanged before the field is written, and setters given the current value return
 * at once.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UOperation} の実装.
 */
public class UOperationImp extends UBehavioralFeatureImp implements UOperation {
    private static final long serialVersionUID = 1L;

    private List preConditions = new ArrayList();
    private List postConditions = new ArrayList();
    /**
     * May be null; nothing ties it to the pre- or postcondition lists, so one constraint can sit
     * in more than one of them.
     */
    private UConstraint bodyCondition;
    private boolean leaf;
    private boolean abstract_;
    /**
     * Collaborations that hold this operation; adding or removing one here makes no call on the
     * collaboration side.
     */
    private List representedOperationInv = new ArrayList();

    /** 空の要素を作る. */
    public UOperationImp() {
    }

    public List getPreConditions() {
        return preConditions;
    }

    public void addPreCondition(UConstraint element) {
        if (element == null || preConditions.contains(element)) {
            return;
        }
        // Recording comes before the copy and the add, so EntityStore is told while the old list
        // is still in the field.
        EntityStore.recordChange(this);
        setChanged();
        preConditions = new ArrayList(preConditions);
        preConditions.add(element);
    }

    public void removePreCondition(UConstraint element) {
        if (!preConditions.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        preConditions = new ArrayList(preConditions);
        preConditions.remove(element);
    }

    /**
     * Goes through removePreCondition for each entry so each removal is recorded on its own; on an
     * empty list nothing is recorded.
     */
    public void removeAllPreConditions() {
        for (Object o : new ArrayList(preConditions)) {
            removePreCondition((UConstraint) o);
        }
    }

    public List getPostConditions() {
        return postConditions;
    }

    public void addPostCondition(UConstraint element) {
        if (element == null || postConditions.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        postConditions = new ArrayList(postConditions);
        postConditions.add(element);
    }

    public void removePostCondition(UConstraint element) {
        if (!postConditions.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        postConditions = new ArrayList(postConditions);
        postConditions.remove(element);
    }

    public void removeAllPostConditions() {
        for (Object o : new ArrayList(postConditions)) {
            removePostCondition((UConstraint) o);
        }
    }

    public UConstraint getBodyCondition() {
        return bodyCondition;
    }

    public void setBodyCondition(UConstraint bodyCondition) {
        // Compared by reference, so an equal but distinct constraint still counts as a change.
        if (this.bodyCondition == bodyCondition) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.bodyCondition = bodyCondition;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        if (this.leaf == leaf) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.leaf = leaf;
    }

    public boolean isAbstract() {
        return abstract_;
    }

    public void setAbstract(boolean abstract_) {
        if (this.abstract_ == abstract_) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.abstract_ = abstract_;
    }

    public List getRepresentedOperationInv() {
        return representedOperationInv;
    }

    public void addRepresentedOperationInv(UCollaboration element) {
        if (element == null || representedOperationInv.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        representedOperationInv = new ArrayList(representedOperationInv);
        representedOperationInv.add(element);
    }

    public void removeRepresentedOperationInv(UCollaboration element) {
        if (!representedOperationInv.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        representedOperationInv = new ArrayList(representedOperationInv);
        representedOperationInv.remove(element);
    }

    public void removeAllRepresentedOperationInv() {
        for (Object o : new ArrayList(representedOperationInv)) {
            removeRepresentedOperationInv((UCollaboration) o);
        }
    }

    /**
     * Copies visibility, owner scope, leaf and abstract through the setters, so the leaf and
     * abstract flags are recorded only where they differ; the conditions, body condition and
     * collaborations are not copied.
     */
    public void copyAttributes(UOperation source) {
        setVisibility(source.getVisibility());
        setOwnerScope(source.getOwnerScope());
        setLeaf(source.isLeaf());
        setAbstract(source.isAbstract());
    }
}
