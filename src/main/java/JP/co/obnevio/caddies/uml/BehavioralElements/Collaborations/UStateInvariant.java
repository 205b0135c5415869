package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;

/**
 * UML の StateInvariant.
 */
public interface UStateInvariant extends UInteractionFragment {
    /** invariant */
    UConstraint getInvariant();

    /** invariant を設定する */
    void setInvariant(UConstraint invariant);
}
