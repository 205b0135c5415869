/*
 * Parameter implementation that adds a multiplicity and a type modifier to UParameterImp. Each
 * setter returns early when given the same object as before. Otherwise it calls
 * EntityStore.recordChange and setChanged before assigning, so the old value is still in place
 * when the change is recorded.
 */
package JP.co.obnevio.caddies.uml.java;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameterImp;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;

/**
 * {@link JUParameter} の実装.
 */
public class JUParameterImp extends UParameterImp implements JUParameter {
    private static final long serialVersionUID = 1L;

    private UMultiplicity multiplicity;
    private String typeModifier;

    /** 空の要素を作る. */
    public JUParameterImp() {
    }

    public UMultiplicity getMultiplicity() {
        return multiplicity;
    }

    public void setMultiplicity(UMultiplicity multiplicity) {
        if (this.multiplicity == multiplicity) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.multiplicity = multiplicity;
    }

    public String getTypeModifier() {
        return typeModifier;
    }

    public void setTypeModifier(String typeModifier) {
        // Compared with ==, so an equal but separate String still counts as a change.
        if (this.typeModifier == typeModifier) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.typeModifier = typeModifier;
    }
}
