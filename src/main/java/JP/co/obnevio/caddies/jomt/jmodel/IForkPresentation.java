/*
 * Declares a pseudostate presentation that also owns pseudostates and returns its UPseudostate
 * through getFork.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;

public interface IForkPresentation extends IPseudoStatePresentation, PseudoStateOwner {

	abstract public UPseudostate getFork();

}
