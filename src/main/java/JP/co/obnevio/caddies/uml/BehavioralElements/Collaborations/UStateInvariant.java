package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;

/**
 * UML の StateInvariant.
 */
public interface UStateInvariant extends UInteractionFragment {
    /** the invariant */
    UConstraint getInvariant();

    /** sets the invariant */
    void setInvariant(UConstraint invariant);
}
