/*
 * Holds an argument's value expression and its owning action, keeping that link in step with the
 * action's argument list. setValue only records and assigns; setAction does the two-way update.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;

/**
 * {@link UArgument} の実装.
 */
public class UArgumentImp extends UModelElementImp implements UArgument {
    private static final long serialVersionUID = 1L;

    private UExpression value;
    private UAction action;

    /** 空の要素を作る. */
    public UArgumentImp() {
    }

    public UExpression getValue() {
        return value;
    }

    public void setValue(UExpression value) {
        if (this.value == value) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.value = value;
    }

    public UAction getAction() {
        return action;
    }

    public void setAction(UAction action) {
        if (this.action == action) {
            return;
        }
        UAction old = this.action;
        EntityStore.recordChange(this);
        setChanged();
        // Assigning first matters: the old action's removeActualArgument sees getAction() pointing
        // elsewhere and skips resetting, and the new action's callback setAction(this) stops at
        // the equality check.
        this.action = action;
        if (old != null) {
            old.removeActualArgument(this);
        }
        if (action != null) {
            action.addActualArgument(this);
        }
    }
}
