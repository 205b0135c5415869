/*
 * Holds a template parameter's signature, default, owned parametered element and parameter type.
 * Every setter skips identical values and otherwise calls EntityStore.recordChange and setChanged
 * first. Only the signature link is two-way, kept in step with the signature's owned-parameter
 * list.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;

/**
 * {@link UTemplateParameter} の実装.
 */
public class UTemplateParameterImp extends UModelElementImp implements UTemplateParameter {
    private static final long serialVersionUID = 1L;

    private UTemplateSignature signature;
    private UParameterableElement default_;
    private UParameterableElement ownedParameteredElement;
    private UParameterableElement parameterType;

    /** 空の要素を作る. */
    public UTemplateParameterImp() {
    }

    public UTemplateSignature getSignature() {
        return signature;
    }

    public void setSignature(UTemplateSignature signature) {
        if (this.signature == signature) {
            return;
        }
        UTemplateSignature old = this.signature;
        EntityStore.recordChange(this);
        setChanged();
        // Written before notifying, so the old signature's removeOwnedParameter sees a different
        // getSignature() and does not reset it to null. The new signature's addOwnedParameter
        // calls back here and stops at the equality check.
        this.signature = signature;
        if (old != null) {
            old.removeOwnedParameter(this);
        }
        if (signature != null) {
            signature.addOwnedParameter(this);
        }
    }

    /**
     * Same result as getSignature under a second name.
     */
    public UTemplateSignature getSignatrue() {
        return getSignature();
    }

    public UParameterableElement getDefault() {
        return default_;
    }

    public void setDefault(UParameterableElement default_) {
        if (this.default_ == default_) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.default_ = default_;
    }

    public UParameterableElement getOwnedParameteredElement() {
        return ownedParameteredElement;
    }

    public void setOwnedParameteredElement(UParameterableElement ownedParameteredElement) {
        if (this.ownedParameteredElement == ownedParameteredElement) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.ownedParameteredElement = ownedParameteredElement;
    }

    public UParameterableElement getParameterType() {
        return parameterType;
    }

    public void setParameterType(UParameterableElement parameterType) {
        if (this.parameterType == parameterType) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.parameterType = parameterType;
    }

    /**
     * Copies only default and parameter type through the setters, so each records a change only if
     * it differs. Signature and owned parametered element stay as they were.
     */
    public void copyAttributes(UTemplateParameter source) {
        setDefault(source.getDefault());
        setParameterType(source.getParameterType());
    }
}
