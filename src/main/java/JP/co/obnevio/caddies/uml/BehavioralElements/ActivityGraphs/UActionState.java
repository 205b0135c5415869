package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;

/**
 * UML の ActionState.
 */
public interface UActionState extends USimpleState {
}
