/*
 * Keeps a composite state's child vertexes and its concurrent flag, and derives region views from
 * them. The child list stays two-way with each vertex's container through setContainer, and it is
 * copied on every change. Orthogonality is simply the concurrent flag. Regions are the composite
 * children of an orthogonal state, and getSubvertexes(true) flattens nested children depth first.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UCompositeState} の実装.
 */
public class UCompositeStateImp extends UStateImp implements UCompositeState {
    private static final long serialVersionUID = 1L;

    private List subvertexes = new ArrayList();
    private boolean concurrent;

    /** 空の要素を作る. */
    public UCompositeStateImp() {
    }

    public List getSubvertexes() {
        return subvertexes;
    }

    public void addSubvertex(UStateVertex element) {
        if (element == null || subvertexes.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        subvertexes = new ArrayList(subvertexes);
        subvertexes.add(element);
        element.setContainer(this);
    }

    public void removeSubvertex(UStateVertex element) {
        if (!subvertexes.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        subvertexes = new ArrayList(subvertexes);
        subvertexes.remove(element);
        // Keep the container if the vertex has already been moved to another composite state,
        // since its container then no longer points here.
        if (element.getContainer() == this) {
            element.setContainer(null);
        }
    }

    public void removeAllSubvertexes() {
        for (Object o : new ArrayList(subvertexes)) {
            removeSubvertex((UStateVertex) o);
        }
    }

    public boolean isConcurrent() {
        return concurrent;
    }

    public void setConcurrent(boolean concurrent) {
        if (this.concurrent == concurrent) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.concurrent = concurrent;
    }

    public boolean isOrthogonal() {
        return isConcurrent();
    }

    public boolean isRegion() {
        // A state is a region only when it has a container and that container is orthogonal; with
        // no container the result is false.
        return getContainer() != null && getContainer().isOrthogonal();
    }

    public List getRegions() {
        List result = new ArrayList();
        // A non-orthogonal state has no regions, so the result is empty and getRegion throws for
        // any index.
        if (isOrthogonal()) {
            for (Object o : getSubvertexes()) {
                if (o instanceof UCompositeState) {
                    result.add(o);
                }
            }
        }
        return result;
    }

    public UCompositeState getRegion(int index) {
        return (UCompositeState) getRegions().get(index);
    }

    /**
     * Pre-order: each child is followed at once by its own descendants. Example: children B
     * (holding C and D) and E give [B, C, D, E] when deep and [B, E] otherwise.
     */
    public List getSubvertexes(boolean deep) {
        List result = new ArrayList();
        for (Object o : getSubvertexes()) {
            result.add(o);
            if (deep && o instanceof UCompositeState) {
                result.addAll(((UCompositeState) o).getSubvertexes(true));
            }
        }
        return result;
    }

    public ICompositeStatePresentation getPresentation() {
        // Returns the first match in getPresentations order, or null when none is a
        // composite-state presentation.
        for (Object p : getPresentations()) {
            if (p instanceof ICompositeStatePresentation) {
                return (ICompositeStatePresentation) p;
            }
        }
        return null;
    }
}
