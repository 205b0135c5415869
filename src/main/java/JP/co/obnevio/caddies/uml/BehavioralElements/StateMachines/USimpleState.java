package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

/**
 * UML の SimpleState.
 */
public interface USimpleState extends UState {
}
