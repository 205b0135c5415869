package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;

/**
 * UML の DurationConstraint.
 */
public interface UDurationConstraint extends UConstraint {
}
