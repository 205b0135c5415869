package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;

import java.util.List;

/**
 * UML の State.
 */
public interface UState extends UStateVertex {
    /** the entry */
    UAction getEntry();

    /** sets the entry */
    void setEntry(UAction entry);

    /** the exit */
    UAction getExit();

    /** sets the exit */
    void setExit(UAction exit);

    /** the do activity */
    UAction getDoActivity();

    /** sets the do activity */
    void setDoActivity(UAction doActivity);

    /** the internal transition (the list itself) */
    List getInternalTransition();

    /** adds to the internal transition; the other end follows */
    void addInternalTransition(UTransition element);

    /** removes from the internal transition; the other end follows */
    void removeInternalTransition(UTransition element);

    /** removes all the internal transition */
    void removeAllInternalTransition();

    /** the in states inv (the list itself) */
    List getInStatesInv();

    /** adds to the in states inv; the other end follows */
    void addInStateInv(UClassifierInState element);

    /** removes from the in states inv; the other end follows */
    void removeInStateInv(UClassifierInState element);

    /** removes all the in states inv */
    void removeAllInStatesInv();
}
