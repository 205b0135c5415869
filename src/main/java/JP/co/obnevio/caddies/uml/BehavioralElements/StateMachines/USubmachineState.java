package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

/**
 * UML の SubmachineState.
 */
public interface USubmachineState extends UCompositeState {
    /** submachine */
    UStateMachine getSubmachine();

    /** submachine を設定する */
    void setSubmachine(UStateMachine submachine);
}
