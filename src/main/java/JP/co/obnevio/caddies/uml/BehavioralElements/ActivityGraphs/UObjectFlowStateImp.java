/*
 * Object flow state holding a single type reference; setting it updates no inverse link on the
 * classifier.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleStateImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

/**
 * {@link UObjectFlowState} の実装.
 */
public class UObjectFlowStateImp extends USimpleStateImp implements UObjectFlowState {
    private static final long serialVersionUID = 1L;

    private UClassifier type;

    /** 空の要素を作る. */
    public UObjectFlowStateImp() {
    }

    public UClassifier getType() {
        return type;
    }

    public void setType(UClassifier type) {
        // The same reference returns early, so no change is recorded.
        if (this.type == type) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.type = type;
    }
}
