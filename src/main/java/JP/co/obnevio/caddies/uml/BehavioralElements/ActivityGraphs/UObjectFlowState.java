package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

/**
 * UML の ObjectFlowState.
 */
public interface UObjectFlowState extends USimpleState {
    /** the type */
    UClassifier getType();

    /** sets the type */
    void setType(UClassifier type);
}
