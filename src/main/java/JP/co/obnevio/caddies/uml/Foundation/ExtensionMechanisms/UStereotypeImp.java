/*
 * Keeps a stereotype's list of extended model elements and its base class name. When an element is
 * added or removed, that element's own stereotype list is updated too. Each mutator returns early
 * when nothing would change; otherwise it calls EntityStore.recordChange and setChanged before it
 * touches any state. The list is copy-on-write: each change builds a new ArrayList, so a list
 * obtained earlier from getExtendedElements keeps its old contents.
 */
package JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElementImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UStereotype} の実装.
 */
public class UStereotypeImp extends UGeneralizableElementImp implements UStereotype {
    private static final long serialVersionUID = 1L;

    private List extendedElements = new ArrayList();
    private String baseClass;

    /** 空の要素を作る. */
    public UStereotypeImp() {
    }

    public List getExtendedElements() {
        return extendedElements;
    }

    public void addExtendedElement(UModelElement element) {
        // Null and duplicate elements are ignored, so the list holds each element at most once.
        if (element == null || extendedElements.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        extendedElements = new ArrayList(extendedElements);
        extendedElements.add(element);
        // The element is already in the list when the other end is told. A call back into this
        // method for the same element therefore stops at the contains check.
        element.addStereotype(this);
    }

    public void removeExtendedElement(UModelElement element) {
        // A null element returns here as well, since the add guard never stores null.
        if (!extendedElements.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        extendedElements = new ArrayList(extendedElements);
        extendedElements.remove(element);
        element.removeStereotype(this);
    }

    public void removeAllExtendedElements() {
        // The loop runs over a snapshot, so each removal, and anything the other end does in
        // response, leaves the iteration intact.
        for (Object o : new ArrayList(extendedElements)) {
            removeExtendedElement((UModelElement) o);
        }
    }

    public String getBaseClass() {
        return baseClass;
    }

    public void setBaseClass(String baseClass) {
        // Strings are compared by reference, so a different String object with the same text still
        // counts as a change and is recorded.
        if (this.baseClass == baseClass) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.baseClass = baseClass;
    }
}
