/*
 * Holds a pseudostate's kind, set with the same compare, record, then assign pattern as other
 * elements, and reports whether that kind is an entry or exit point.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPseudostateKind;

/**
 * {@link UPseudostate} の実装.
 */
public class UPseudostateImp extends UStateVertexImp implements UPseudostate {
    private static final long serialVersionUID = 1L;

    private UPseudostateKind kind;

    /** 空の要素を作る. */
    public UPseudostateImp() {
    }

    public UPseudostateKind getKind() {
        return kind;
    }

    public void setKind(UPseudostateKind kind) {
        if (this.kind == kind) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.kind = kind;
    }

    public boolean isConnectionPoint() {
        // The constants are the receivers of equals, so a null kind gives false instead of
        // throwing.
        return UPseudostateKind.ENTRY_POINT.equals(getKind()) || UPseudostateKind.EXIT_POINT.equals(getKind());
    }
}
