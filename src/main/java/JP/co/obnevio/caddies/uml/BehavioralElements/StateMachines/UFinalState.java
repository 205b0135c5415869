package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

/**
 * UML の FinalState.
 */
public interface UFinalState extends UState {
}
