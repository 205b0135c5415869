/*
 * Holds a parameter's owning behavioral feature, type, direction kind and default value. setType
 * also keeps the type's inverse TypeInv list in step, while the other setters only store the
 * value. Each setter returns at once when given the same reference, and otherwise records the
 * change with EntityStore and marks it before writing the field.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;

/**
 * {@link UParameter} の実装.
 */
public class UParameterImp extends UModelElementImp implements UParameter {
    private static final long serialVersionUID = 1L;

    private UBehavioralFeature behavioralFeature;
    private UClassifier type;
    private UParameterDirectionKind kind;
    private UExpression defaultValue;

    /** 空の要素を作る. */
    public UParameterImp() {
    }

    public UBehavioralFeature getBehavioralFeature() {
        return behavioralFeature;
    }

    public void setBehavioralFeature(UBehavioralFeature behavioralFeature) {
        if (this.behavioralFeature == behavioralFeature) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.behavioralFeature = behavioralFeature;
    }

    public UClassifier getType() {
        return type;
    }

    public void setType(UClassifier type) {
        if (this.type == type) {
            return;
        }
        // Moving the type from A to B writes the field, then calls A.removeTypeInv(this) and
        // B.addTypeInv(this); a null on either side skips that call, so clearing the type only
        // unlinks the old one.
        UClassifier old = this.type;
        EntityStore.recordChange(this);
        setChanged();
        this.type = type;
        if (old != null) {
            old.removeTypeInv(this);
        }
        if (type != null) {
            type.addTypeInv(this);
        }
    }

    public UParameterDirectionKind getKind() {
        return kind;
    }

    public void setKind(UParameterDirectionKind kind) {
        if (this.kind == kind) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.kind = kind;
    }

    public UExpression getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(UExpression defaultValue) {
        if (this.defaultValue == defaultValue) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.defaultValue = defaultValue;
    }

    /**
     * Copies only direction and default value; type and owning feature stay as they are, so no
     * TypeInv links change.
     */
    public void copyAttributes(UParameter source) {
        setKind(source.getKind());
        setDefaultValue(source.getDefaultValue());
    }
}
