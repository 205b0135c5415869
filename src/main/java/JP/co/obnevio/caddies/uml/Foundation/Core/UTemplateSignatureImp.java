/*
 * Holds a signature's template, its owned parameters and the bindings that use it. The template
 * link is one-to-one with the template's owned signature. Both lists are two-way with each
 * parameter's or binding's getSignature. Every mutator calls EntityStore.recordChange and
 * setChanged, writes its own state, then calls the other side. Add and remove give each list a
 * fresh copy.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UTemplateSignature} の実装.
 */
public class UTemplateSignatureImp extends UModelElementImp implements UTemplateSignature {
    private static final long serialVersionUID = 1L;

    private UTemplateableElement template;
    private List ownedParameters = new ArrayList();
    private List templateBindings = new ArrayList();

    /** 空の要素を作る. */
    public UTemplateSignatureImp() {
    }

    public UTemplateableElement getTemplate() {
        return template;
    }

    public void setTemplate(UTemplateableElement template) {
        if (this.template == template) {
            return;
        }
        UTemplateableElement old = this.template;
        EntityStore.recordChange(this);
        setChanged();
        this.template = template;
        // Detaches the old template only if it still owns this signature. Trace: giving signature
        // S template T, which owned S2, sets T's owned signature to S. T then calls
        // S2.setTemplate(null), and T's call back into S stops at the equality check.
        if (old != null && old.getOwnedTemplateSignature() == this) {
            old.setOwnedTemplateSignature(null);
        }
        if (template != null) {
            template.setOwnedTemplateSignature(this);
        }
    }

    public List getOwnedParameters() {
        return ownedParameters;
    }

    public void addOwnedParameter(UTemplateParameter element) {
        // Nulls and duplicates are ignored; the contains check also ends the loop when
        // element.setSignature calls back here.
        if (element == null || ownedParameters.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        ownedParameters = new ArrayList(ownedParameters);
        ownedParameters.add(element);
        element.setSignature(this);
    }

    public void removeOwnedParameter(UTemplateParameter element) {
        if (!ownedParameters.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        ownedParameters = new ArrayList(ownedParameters);
        ownedParameters.remove(element);
        // Unlinks the parameter only if it still names this signature, so one already moved
        // elsewhere keeps its new signature.
        if (element.getSignature() == this) {
            element.setSignature(null);
        }
    }

    public void removeAllOwnedParameters() {
        for (Object o : new ArrayList(ownedParameters)) {
            removeOwnedParameter((UTemplateParameter) o);
        }
    }

    public List getTemplateBindings() {
        return templateBindings;
    }

    public void addTemplateBinding(UTemplateBinding element) {
        if (element == null || templateBindings.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        templateBindings = new ArrayList(templateBindings);
        templateBindings.add(element);
        element.setSignature(this);
    }

    public void removeTemplateBinding(UTemplateBinding element) {
        if (!templateBindings.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        templateBindings = new ArrayList(templateBindings);
        templateBindings.remove(element);
        // As with parameters, a binding already attached to another signature is left pointing
        // there.
        if (element.getSignature() == this) {
            element.setSignature(null);
        }
    }

    public void removeAllTemplateBindings() {
        for (Object o : new ArrayList(templateBindings)) {
            removeTemplateBinding((UTemplateBinding) o);
        }
    }
}
