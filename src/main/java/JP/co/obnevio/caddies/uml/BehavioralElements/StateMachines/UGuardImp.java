/*
 * Holds a guard's expression. setExpression compares by reference and returns when nothing
 * changes; otherwise it calls EntityStore.recordChange and setChanged before storing the new
 * expression, which may be null.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;

/**
 * {@link UGuard} の実装.
 */
public class UGuardImp extends UModelElementImp implements UGuard {
    private static final long serialVersionUID = 1L;

    private UExpression expression;

    /** 空の要素を作る. */
    public UGuardImp() {
    }

    public UExpression getExpression() {
        return expression;
    }

    public void setExpression(UExpression expression) {
        if (this.expression == expression) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.expression = expression;
    }
}
