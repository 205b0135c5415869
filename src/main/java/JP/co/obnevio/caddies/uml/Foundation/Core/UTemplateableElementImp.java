/*
 * Holds an element's owned template signature and the bindings that bind it. The signature link is
 * one-to-one with the signature's template, and the binding list is two-way with each binding's
 * bound element. Mutators record the change before writing and call the other side afterwards.
 * Each change gives the list a fresh copy.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UTemplateableElement} の実装.
 */
public class UTemplateableElementImp extends UModelElementImp implements UTemplateableElement {
    private static final long serialVersionUID = 1L;

    private UTemplateSignature ownedTemplateSignature;
    private List templateBinding = new ArrayList();

    /** 空の要素を作る. */
    public UTemplateableElementImp() {
    }

    public UTemplateSignature getOwnedTemplateSignature() {
        return ownedTemplateSignature;
    }

    public void setOwnedTemplateSignature(UTemplateSignature ownedTemplateSignature) {
        if (this.ownedTemplateSignature == ownedTemplateSignature) {
            return;
        }
        UTemplateSignature old = this.ownedTemplateSignature;
        EntityStore.recordChange(this);
        setChanged();
        this.ownedTemplateSignature = ownedTemplateSignature;
        // The old signature is released only if it still names this element as its template. The
        // new signature's setTemplate calls back here and stops at the equality check.
        if (old != null && old.getTemplate() == this) {
            old.setTemplate(null);
        }
        if (ownedTemplateSignature != null) {
            ownedTemplateSignature.setTemplate(this);
        }
    }

    public List getTemplateBinding() {
        return templateBinding;
    }

    public void addTemplateBinding(UTemplateBinding element) {
        if (element == null || templateBinding.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        templateBinding = new ArrayList(templateBinding);
        templateBinding.add(element);
        element.setBoundElement(this);
    }

    public void removeTemplateBinding(UTemplateBinding element) {
        if (!templateBinding.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        templateBinding = new ArrayList(templateBinding);
        templateBinding.remove(element);
        // Skips clearing when the binding already points to another element, which is the case
        // when the call comes from that binding's own setBoundElement.
        if (element.getBoundElement() == this) {
            element.setBoundElement(null);
        }
    }

    public void removeAllTemplateBinding() {
        for (Object o : new ArrayList(templateBinding)) {
            removeTemplateBinding((UTemplateBinding) o);
        }
    }
}
