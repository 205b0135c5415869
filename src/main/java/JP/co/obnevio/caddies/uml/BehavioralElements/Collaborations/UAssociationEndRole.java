package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;

/**
 * UML の AssociationEndRole.
 */
public interface UAssociationEndRole extends UAssociationEnd {
}
