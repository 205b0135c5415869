/*
 * Base of the SimpleUML editors. Each instance pairs the element being edited with the entity
 * store that holds model elements. Subclass creators call addToStore and setElement, then link the
 * new element into the model. Their remove methods unlink the element and finish with the
 * inherited remove, which here only takes the element out of the store. The store helpers do
 * nothing without a store, so an editor built without one can still change links.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * モデル要素を編集する SimpleUML エディタの基底。編集対象の要素と、要素を登録するストアを持つ。
 * 編集はストアのトランザクションの中で行う。
 */
public class SimpleUml {

    /** 要素を登録するストア. 読み取りだけのエディタでは null のこともある. */
    protected EntityStore entityStore;

    /** 編集対象の要素. */
    protected UElement uElement;

    public SimpleUml() {
    }

    public SimpleUml(EntityStore entityStore) {
        this.entityStore = entityStore;
    }

    public SimpleUml(EntityStore entityStore, UElement element) {
        this.entityStore = entityStore;
        this.uElement = element;
    }

    public EntityStore getEntityStore() {
        return entityStore;
    }

    public void setEntityStore(EntityStore entityStore) {
        this.entityStore = entityStore;
    }

    /**
     * 編集対象の要素。
     */
    public UElement getElement() {
        return uElement;
    }

    public void setElement(UElement element) {
        this.uElement = element;
    }

    /**
     * 名前を変える。名前を持たない要素 (モデル要素でないもの) なら IllegalModelTypeException。
     * モデル要素のエディタは名前の重なりも確かめる。
     */
    public void setName(String name) {
        // The base version always throws, so naming works only through a subclass that overrides
        // it.
        throw new IllegalModelTypeException("the element has no name: " + uElement);
    }

    /**
     * 要素をモデルから取り除き、ストアから外す。
     */
    public void remove() {
        // Only the store is touched here; unlinking is left to the overriding subclasses, which
        // call this last.
        removeFromStore(uElement);
    }

    /**
     * 要素が持つ図。includeSub なら、要素が所有する要素が持つ図もたどって返す。
     */
    public List getDiagrams(boolean includeSub) {
        List result = new ArrayList();
        // A non-namespace element, or none at all, yields an empty list rather than null.
        if (uElement instanceof UNamespace) {
            collectDiagrams((UNamespace) uElement, includeSub, result);
        }
        return result;
    }

    private static void collectDiagrams(UNamespace namespace, boolean includeSub, List result) {
        // Each owned element is cast to UModelElement and kept if it is a diagram. With
        // includeSub, every owned namespace is searched recursively, so diagrams at any depth are
        // gathered depth first. Without it, only direct children count.
        for (Iterator it = namespace.getAllOwnedElements().iterator(); it.hasNext();) {
            UModelElement owned = (UModelElement) it.next();
            if (owned instanceof UDiagram) {
                result.add(owned);
            }
            if (includeSub && owned instanceof UNamespace) {
                collectDiagrams((UNamespace) owned, true, result);
            }
        }
    }

    /**
     * 要素をストアに登録する。ストアが無ければ何もしない。
     */
    protected void addToStore(Object entity) {
        // Null and already-stored entities are ignored, so registering the same element twice adds
        // it only once.
        if (entityStore != null && entity != null && !entityStore.contains(entity)) {
            entityStore.add(entity);
        }
    }

    /**
     * 要素をストアから外す。ストアが無ければ何もしない。
     */
    protected void removeFromStore(Object entity) {
        // Removing null or an entity the store does not hold does nothing, so calling removal more
        // than once on the same entity adds no extra work.
        if (entityStore != null && entity != null && entityStore.contains(entity)) {
            entityStore.remove(entity);
        }
    }
}
