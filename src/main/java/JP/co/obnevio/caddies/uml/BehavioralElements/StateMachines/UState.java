package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;

import java.util.List;

/**
 * UML の State.
 */
public interface UState extends UStateVertex {
    /** entry */
    UAction getEntry();

    /** entry を設定する */
    void setEntry(UAction entry);

    /** exit */
    UAction getExit();

    /** exit を設定する */
    void setExit(UAction exit);

    /** doActivity */
    UAction getDoActivity();

    /** doActivity を設定する */
    void setDoActivity(UAction doActivity);

    /** InternalTransition の一覧 */
    List getInternalTransition();

    /** InternalTransition に加える */
    void addInternalTransition(UTransition element);

    /** InternalTransition から除く */
    void removeInternalTransition(UTransition element);

    /** InternalTransition を全て除く */
    void removeAllInternalTransition();

    /** InStatesInv の一覧 */
    List getInStatesInv();

    /** InStatesInv に加える */
    void addInStateInv(UClassifierInState element);

    /** InStatesInv から除く */
    void removeInStateInv(UClassifierInState element);

    /** InStatesInv を全て除く */
    void removeAllInStatesInv();
}
