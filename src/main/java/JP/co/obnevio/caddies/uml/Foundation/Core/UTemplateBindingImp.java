package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UTemplateBinding} の実装.
 */
public class UTemplateBindingImp extends URelationshipImp implements UTemplateBinding {
    private static final long serialVersionUID = 1L;

    private UTemplateableElement boundElement;
    private UTemplateSignature signature;
    private List parameterSubstition = new ArrayList();

    /** 空の要素を作る. */
    public UTemplateBindingImp() {
    }

    public UTemplateableElement getBoundElement() {
        return boundElement;
    }

    public void setBoundElement(UTemplateableElement boundElement) {
        if (this.boundElement == boundElement) {
            return;
        }
        UTemplateableElement old = this.boundElement;
        EntityStore.recordChange(this);
        setChanged();
        this.boundElement = boundElement;
        if (old != null) {
            old.removeTemplateBinding(this);
        }
        if (boundElement != null) {
            boundElement.addTemplateBinding(this);
        }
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
        this.signature = signature;
        if (old != null) {
            old.removeTemplateBinding(this);
        }
        if (signature != null) {
            signature.addTemplateBinding(this);
        }
    }

    public List getParameterSubstition() {
        return parameterSubstition;
    }

    public void addParameterSubstition(UTemplateParameterSubstition element) {
        if (element == null || parameterSubstition.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        parameterSubstition = new ArrayList(parameterSubstition);
        parameterSubstition.add(element);
    }

    public void removeParameterSubstition(UTemplateParameterSubstition element) {
        if (!parameterSubstition.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        parameterSubstition = new ArrayList(parameterSubstition);
        parameterSubstition.remove(element);
    }

    public void removeAllParameterSubstition() {
        for (Object o : new ArrayList(parameterSubstition)) {
            removeParameterSubstition((UTemplateParameterSubstition) o);
        }
    }
}
