package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

/**
 * UML の StubState.
 */
public interface UStubState extends UStateVertex {
}
