/*
 * Include relationship linking a base and an addition use case, both two-way: setBase updates the
 * use cases' include lists, and setAddition updates their addition-inv lists.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.UseCases;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.URelationshipImp;

/**
 * {@link UInclude} の実装.
 */
public class UIncludeImp extends URelationshipImp implements UInclude {
    private static final long serialVersionUID = 1L;

    private UUseCase base;
    private UUseCase addition;

    /** 空の要素を作る. */
    public UIncludeImp() {
    }

    public UUseCase getBase() {
        return base;
    }

    /**
     * The new base is stored first, then this include is removed from the old base and added to
     * the new one; null just detaches it.
     */
    public void setBase(UUseCase base) {
        if (this.base == base) {
            return;
        }
        UUseCase old = this.base;
        EntityStore.recordChange(this);
        setChanged();
        this.base = base;
        if (old != null) {
            old.removeInclude(this);
        }
        if (base != null) {
            base.addInclude(this);
        }
    }

    public UUseCase getAddition() {
        return addition;
    }

    public void setAddition(UUseCase addition) {
        if (this.addition == addition) {
            return;
        }
        UUseCase old = this.addition;
        EntityStore.recordChange(this);
        setChanged();
        this.addition = addition;
        if (old != null) {
            old.removeAdditionInv(this);
        }
        if (addition != null) {
            addition.addAdditionInv(this);
        }
    }

    /**
     * Does nothing: an include has no fields besides its two ends, and this method leaves them
     * unchanged.
     */
    public void copyAttributes(UInclude source) {
        
    }
}
