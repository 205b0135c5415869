/*
 * Creates, positions and removes stereotypes on model elements. Both create methods go through one
 * private helper that stores the new stereotype and makes it this editor's target. The stereotype
 * is then attached either at the end of the element's list or right after a given sibling. Removal
 * first detaches the stereotype from every element it extends, then runs the base removal.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.java.JUStereotype;

import java.util.ArrayList;
import java.util.List;

/**
 * 要素ごとのステレオタイプのエディタ。作ったステレオタイプは一つの要素だけに付く。
 */
public class JSimpleStereotype extends SimpleModelElement {

    public JSimpleStereotype() {
    }

    public JSimpleStereotype(EntityStore entityStore) {
        super(entityStore);
    }

    public JSimpleStereotype(EntityStore entityStore, UStereotype stereotype) {
        super(entityStore, stereotype);
    }

    /**
     * Both create methods share this step, so the new stereotype is already the editor's target
     * when it gets attached.
     */
    private UStereotype newStereotype() {
        UStereotype stereotype = new JUStereotype();
        addToStore(stereotype);
        setElement(stereotype);
        return stereotype;
    }

    /**
     * element の最後に新しいステレオタイプを付ける。名前は setName で付ける。
     */
    public UStereotype createStereotype(UModelElement element) {
        UStereotype stereotype = newStereotype();
        element.addStereotype(stereotype);
        return stereotype;
    }

    /**
     * element のステレオタイプ base のすぐ後に新しいステレオタイプを付ける。base が無ければ最後に付ける。
     */
    public UStereotype createBrotherStereotype(UModelElement element, UStereotype base) {
        // The stereotype is created before base is looked up, so it is stored even when base is
        // absent. Example: stereotypes [A, B, C] with base A give index 0. B and C are detached
        // and the new N is added, giving [A, N]. Then B and C are re-added, giving [A, N, B, C].
        UStereotype stereotype = newStereotype();
        List current = new ArrayList(element.getStereotypes());
        int index = current.indexOf(base);
        if (index < 0) {
            element.addStereotype(stereotype);
            return stereotype;
        }
        List following = current.subList(index + 1, current.size());
        List moved = new ArrayList(following);
        for (Object st : moved) {
            element.removeStereotype((UStereotype) st);
        }
        element.addStereotype(stereotype);
        for (Object st : moved) {
            element.addStereotype((UStereotype) st);
        }
        return stereotype;
    }

    /**
     * ステレオタイプを取り除く。付いている要素すべてから外してから取り除く。
     */
    public void remove() {
        UStereotype stereotype = (UStereotype) uElement;
        // The loop walks a copy, so detaching during the loop cannot disturb the iteration.
        for (Object element : new ArrayList(stereotype.getExtendedElements())) {
            ((UModelElement) element).removeStereotype(stereotype);
        }
        super.remove();
    }
}
