package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

/**
 * UML の ObjectFlowState.
 */
public interface UObjectFlowState extends USimpleState {
    /** type */
    UClassifier getType();

    /** type を設定する */
    void setType(UClassifier type);
}
