package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

import java.util.List;

/**
 * UML の ClassifierInState.
 */
public interface UClassifierInState extends UClassifier {
    /** 型 */
    UClassifier getType();

    /** 型を設定する. 型の側の逆参照 (TypeInv) も合わせる */
    void setType(UClassifier type);

    /** the in states (the list itself) */
    List getInStates();

    /** adds to the in states; the other end follows */
    void addInState(UState element);

    /** removes from the in states; the other end follows */
    void removeInState(UState element);

    /** removes all the in states */
    void removeAllInStates();
}
