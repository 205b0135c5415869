/*
 * Concrete DurationConstraint element with no fields or methods of its own; all behaviour comes
 * from the extended constraint implementation.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraintImp;

/**
 * {@link UDurationConstraint} の実装.
 */
public class UDurationConstraintImp extends UConstraintImp implements UDurationConstraint {
    private static final long serialVersionUID = 1L;

    /** 空の要素を作る. */
    public UDurationConstraintImp() {
    }
}
