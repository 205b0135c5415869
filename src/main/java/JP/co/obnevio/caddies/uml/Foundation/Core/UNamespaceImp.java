/*
 * Keeps a namespace's owned elements through ownership link objects rather than holding the
 * elements directly. addOwnedElement builds a link, stores it through addOwnedElementOwnership and
 * points the element back at both the namespace and the link, while removeOwnedElement undoes both
 * sides. getAllOwnedElements and getOwnedElements read the elements off the stored links. Each
 * list change is recorded with EntityStore and marked changed before it is made.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UNamespace} の実装.
 */
public class UNamespaceImp extends UModelElementImp implements UNamespace {
    private static final long serialVersionUID = 1L;

    /**
     * Replaced by a fresh copy before each add or remove, so a list handed out earlier by
     * getOwnedElementOwnerships keeps its old contents.
     */
    private List ownedElementOwnerships = new ArrayList();

    /** 空の要素を作る. */
    public UNamespaceImp() {
    }

    public List getOwnedElementOwnerships() {
        return ownedElementOwnerships;
    }

    public void addOwnedElementOwnership(UElementOwnership element) {
        if (element == null || ownedElementOwnerships.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        ownedElementOwnerships = new ArrayList(ownedElementOwnerships);
        ownedElementOwnerships.add(element);
    }

    public void removeOwnedElementOwnership(UElementOwnership element) {
        if (!ownedElementOwnerships.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        ownedElementOwnerships = new ArrayList(ownedElementOwnerships);
        ownedElementOwnerships.remove(element);
    }

    public void removeAllOwnedElementOwnerships() {
        for (Object o : new ArrayList(ownedElementOwnerships)) {
            removeOwnedElementOwnership((UElementOwnership) o);
        }
    }

    public List getAllOwnedElements() {
        List result = new ArrayList();
        for (Object o : ownedElementOwnerships) {
            UModelElement e = ((UElementOwnership) o).getOwnedElement();
            if (e != null) {
                result.add(e);
            }
        }
        return result;
    }

    public void addOwnedElement(UModelElement element) {
        // An element already linked to this namespace through its ownership is left alone, so
        // calling this twice creates no second link.
        if (element.getNamespaceOwnership() != null && element.getNamespaceOwnership().getNamespace() == this) {
            return;
        }
        // The link gets both ends before it is stored, so getAllOwnedElements does not meet it
        // half filled.
        UElementOwnership own = new UElementOwnershipImp();
        own.setNamespace(this);
        own.setOwnedElement(element);
        addOwnedElementOwnership(own);
        element.setNamespace(this);
        element.setNamespaceOwnership(own);
    }

    public void removeOwnedElement(UModelElement element) {
        UElementOwnership own = element.getNamespaceOwnership();
        // The link is dropped only if it belongs to this namespace, and the namespace is cleared
        // only if it points here, so an element owned elsewhere keeps its links.
        if (own != null && ownedElementOwnerships.contains(own)) {
            removeOwnedElementOwnership(own);
            element.setNamespaceOwnership(null);
        }
        if (element.getNamespace() == this) {
            element.setNamespace(null);
        }
    }

    public void ensureWellFormed() {
        super.ensureWellFormed();
        // Calls ensureName once per unordered pair of owned elements: with three elements the
        // pairs are (0,1), (0,2) and (1,2).
        List owned = getAllOwnedElements();
        for (int i = 0; i < owned.size(); i++) {
            for (int j = i + 1; j < owned.size(); j++) {
                ((UModelElement) owned.get(i)).ensureName((UModelElement) owned.get(j));
            }
        }
    }

    public List getOwnedElements(UName name) {
        List result = new ArrayList();
        for (Object o : getAllOwnedElements()) {
            if (name.equals(((UModelElement) o).getName())) {
                result.add(o);
            }
        }
        return result;
    }
}
