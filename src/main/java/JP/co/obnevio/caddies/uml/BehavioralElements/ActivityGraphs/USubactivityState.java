package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;

/**
 * UML の SubactivityState.
 */
public interface USubactivityState extends USubmachineState {
}
