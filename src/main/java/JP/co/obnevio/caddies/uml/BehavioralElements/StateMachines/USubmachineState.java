package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

/**
 * UML の SubmachineState.
 */
public interface USubmachineState extends UCompositeState {
    /** the submachine */
    UStateMachine getSubmachine();

    /** sets the submachine; the other end follows */
    void setSubmachine(UStateMachine submachine);
}
