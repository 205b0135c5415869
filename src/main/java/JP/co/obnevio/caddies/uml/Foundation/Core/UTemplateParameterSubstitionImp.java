/*
 * Pairs a formal template parameter with a list of actual elements; neither is linked back from
 * the other side. Setters skip identical values and record the change first. Each add or remove
 * gives the actual list a fresh copy, so lists returned earlier by getActual are not changed
 * later.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UTemplateParameterSubstition} の実装.
 */
public class UTemplateParameterSubstitionImp extends UModelElementImp implements UTemplateParameterSubstition {
    private static final long serialVersionUID = 1L;

    private UTemplateParameter formal;
    private List actual = new ArrayList();

    /** 空の要素を作る. */
    public UTemplateParameterSubstitionImp() {
    }

    public UTemplateParameter getFormal() {
        return formal;
    }

    public void setFormal(UTemplateParameter formal) {
        if (this.formal == formal) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.formal = formal;
    }

    public List getActual() {
        return actual;
    }

    public void addActual(UParameterableElement element) {
        // Rejects nulls and duplicates and keeps insertion order; UTemplateBindingImp's cycle
        // check reads only the first entry.
        if (element == null || actual.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        actual = new ArrayList(actual);
        actual.add(element);
    }

    public void removeActual(UParameterableElement element) {
        if (!actual.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        actual = new ArrayList(actual);
        actual.remove(element);
    }

    public void removeAllActual() {
        for (Object o : new ArrayList(actual)) {
            removeActual((UParameterableElement) o);
        }
    }
}
