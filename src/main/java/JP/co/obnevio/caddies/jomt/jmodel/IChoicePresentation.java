/*
 * Pseudo-state presentation that returns its model as a UPseudostate.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;

public interface IChoicePresentation extends IPseudoStatePresentation {

	UPseudostate getChoice();
}
