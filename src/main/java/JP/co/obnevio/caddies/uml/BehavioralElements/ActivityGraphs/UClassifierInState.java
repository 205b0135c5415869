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

    /** InStates の一覧 */
    List getInStates();

    /** InStates に加える */
    void addInState(UState element);

    /** InStates から除く */
    void removeInState(UState element);

    /** InStates を全て除く */
    void removeAllInStates();
}
