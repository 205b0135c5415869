package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

/**
 * UML の SynchState.
 */
public interface USynchState extends UStateVertex {
}
