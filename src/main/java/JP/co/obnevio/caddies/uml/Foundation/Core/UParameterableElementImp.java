/*
 * Model element that may be owned by a template parameter; the link is stored only on this side.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;

/**
 * {@link UParameterableElement} の実装.
 */
public class UParameterableElementImp extends UModelElementImp implements UParameterableElement {
    private static final long serialVersionUID = 1L;

    private UTemplateParameter owningParameter;

    /** 空の要素を作る. */
    public UParameterableElementImp() {
    }

    public UTemplateParameter getOwningParameter() {
        return owningParameter;
    }

    public void setOwningParameter(UTemplateParameter owningParameter) {
        // The same reference returns at once; otherwise the change is recorded with EntityStore
        // and marked before the field is written, and null clears the link.
        if (this.owningParameter == owningParameter) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.owningParameter = owningParameter;
    }
}
