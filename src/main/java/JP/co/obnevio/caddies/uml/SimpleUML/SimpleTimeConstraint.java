/*
 * Edits time constraints. One creator goes through initConstraint inherited from SimpleConstraint.
 * The timing-diagram creator stores the constraint itself, attaches it to the constrained element
 * if one is given, and places it under the lifeline role.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimeConstraint;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimeConstraintImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * 時間制約のエディタ。
 */
public class SimpleTimeConstraint extends SimpleConstraint {

    public SimpleTimeConstraint() {
    }

    public SimpleTimeConstraint(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleTimeConstraint(EntityStore entityStore, UTimeConstraint constraint) {
        super(entityStore, constraint);
    }

    /**
     * element を制約する時間制約を作る。
     */
    public UTimeConstraint createConstraint(UModelElement element) {
        return (UTimeConstraint) initConstraint(new UTimeConstraintImp(), element);
    }

    /**
     * タイミング図で、ライフライン role の上の要素 constrained に付く時間制約を作り、role の所有にする。
     */
    public UTimeConstraint createTimingTimeConstraint(UClassifierRole role, UModelElement constrained) {
        UTimeConstraint constraint = new UTimeConstraintImp();
        addToStore(constraint);
        setElement(constraint);
        // A null constrained element is accepted; the constraint is then stored and owned by role
        // but does not constrain anything.
        if (constrained != null) {
            constrained.addConstraint(constraint);
        }
        // The namespace is role, not the constrained element, so the constraint is owned by the
        // lifeline.
        setNamespace(role, constraint);
        return constraint;
    }
}
