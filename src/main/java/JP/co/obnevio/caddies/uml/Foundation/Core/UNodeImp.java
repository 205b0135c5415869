/*
 * Holds the components deployed on a node in a list that is copied before every add or remove.
 * Each real change is recorded with EntityStore and marked changed, null and duplicate components
 * are ignored, and getAllDeployedComponents hands out a separate copy.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UNode} の実装.
 */
public class UNodeImp extends UClassifierImp implements UNode {
    private static final long serialVersionUID = 1L;

    private List deployedComponents = new ArrayList();

    /** 空の要素を作る. */
    public UNodeImp() {
    }

    public List getDeployedComponents() {
        return deployedComponents;
    }

    public void addDeployedComponent(UComponent element) {
        if (element == null || deployedComponents.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        deployedComponents = new ArrayList(deployedComponents);
        deployedComponents.add(element);
    }

    public void removeDeployedComponent(UComponent element) {
        if (!deployedComponents.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        deployedComponents = new ArrayList(deployedComponents);
        deployedComponents.remove(element);
    }

    public void removeAllDeployedComponents() {
        // Each component goes through removeDeployedComponent, so each removal is recorded on its
        // own; an empty list records nothing.
        for (Object o : new ArrayList(deployedComponents)) {
            removeDeployedComponent((UComponent) o);
        }
    }

    public List getAllDeployedComponents() {
        return new ArrayList(getDeployedComponents());
    }
}
