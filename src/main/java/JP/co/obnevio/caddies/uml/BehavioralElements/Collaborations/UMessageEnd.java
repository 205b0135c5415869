package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * UML の MessageEnd.
 */
public interface UMessageEnd extends UModelElement {
}
