/*
 * Classifier-in-state element linking one type classifier and a list of states. It keeps both
 * inverse links in step: TypeInv on the type and InStateInv on each state. Each change is recorded
 * with EntityStore and marks the element changed before the field or list is written.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifierImp;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UClassifierInState} の実装.
 */
public class UClassifierInStateImp extends UClassifierImp implements UClassifierInState {
    private static final long serialVersionUID = 1L;

    private UClassifier type;
    private List inStates = new ArrayList();

    /** 空の要素を作る. */
    public UClassifierInStateImp() {
    }

    public UClassifier getType() {
        return type;
    }

    public void setType(UClassifier type) {
        if (this.type == type) {
            return;
        }
        // The old type is kept so its TypeInv entry can be removed after the field changes; a null
        // old or new type skips that side.
        UClassifier old = this.type;
        EntityStore.recordChange(this);
        setChanged();
        this.type = type;
        if (old != null) {
            old.removeTypeInv(this);
        }
        if (type != null) {
            type.addTypeInv(this);
        }
    }

    public List getInStates() {
        return inStates;
    }

    public void addInState(UState element) {
        // Null and duplicate states are ignored. The list is copied before the add, so lists
        // returned earlier keep their old contents, and then the state's inverse list gains this
        // element.
        if (element == null || inStates.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        inStates = new ArrayList(inStates);
        inStates.add(element);
        element.addInStateInv(this);
    }

    public void removeInState(UState element) {
        if (!inStates.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        inStates = new ArrayList(inStates);
        // The state's inverse entry is always removed here, with no check of what it points to.
        inStates.remove(element);
        element.removeInStateInv(this);
    }

    public void removeAllInStates() {
        // Loops over a copy, since removeInState replaces the field on each call.
        for (Object o : new ArrayList(inStates)) {
            removeInState((UState) o);
        }
    }
}
