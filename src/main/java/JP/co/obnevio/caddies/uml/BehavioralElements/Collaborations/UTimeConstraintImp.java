/*
 * Adds no state or behavior to UConstraintImp; it only gives UTimeConstraint a concrete class.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraintImp;

/**
 * {@link UTimeConstraint} の実装.
 */
public class UTimeConstraintImp extends UConstraintImp implements UTimeConstraint {
    private static final long serialVersionUID = 1L;

    /** 空の要素を作る. */
    public UTimeConstraintImp() {
    }
}
