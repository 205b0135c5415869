package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;

/**
 * UML の TimeConstraint.
 */
public interface UTimeConstraint extends UConstraint {
}
