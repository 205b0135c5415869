/*
 * Operation-like feature holding an ordered list of parameters. Adding a parameter ignores null
 * and repeats, records the change, copies the list and sets the parameter's behavioral feature to
 * this one. Removing a parameter clears that link only if it still points here.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UBehavioralFeature} の実装.
 */
public class UBehavioralFeatureImp extends UFeatureImp implements UBehavioralFeature {
    private static final long serialVersionUID = 1L;

    private List parameters = new ArrayList();

    /** 空の要素を作る. */
    public UBehavioralFeatureImp() {
    }

    public List getParameters() {
        return parameters;
    }

    public void addParameter(UParameter element) {
        if (element == null || parameters.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        // Parameter order is insertion order, since each add appends to the end of the copied
        // list.
        parameters = new ArrayList(parameters);
        parameters.add(element);
        element.setBehavioralFeature(this);
    }

    public void removeParameter(UParameter element) {
        if (!parameters.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        parameters = new ArrayList(parameters);
        parameters.remove(element);
        // A parameter already attached to another feature keeps that link.
        if (element.getBehavioralFeature() == this) {
            element.setBehavioralFeature(null);
        }
    }

    public void removeAllParameters() {
        // Walks a copy, because each removal swaps the field for a new list.
        for (Object o : new ArrayList(parameters)) {
            removeParameter((UParameter) o);
        }
    }
}
