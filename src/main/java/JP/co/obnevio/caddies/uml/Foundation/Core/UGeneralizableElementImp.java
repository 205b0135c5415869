/*
 * Element that can sit in a generalization hierarchy: abstract, leaf and root flags, plus two
 * lists. generalizations holds links where this element is the subtype, and specializations holds
 * links where it is the supertype. Each add or remove updates the list, then sets the matching end
 * on the UGeneralization, which calls back here; the contains checks end that exchange.
 * ensureWellFormed adds a check for generalization cycles to the name check it inherits.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * {@link UGeneralizableElement} の実装.
 */
public class UGeneralizableElementImp extends UModelElementImp implements UGeneralizableElement {
    private static final long serialVersionUID = 1L;

    private boolean abstract_;
    private boolean leaf;
    private boolean root;
    /**
     * Both lists are replaced with a fresh copy before each change, so a list already handed out
     * by a getter or held in a snapshot is not altered.
     */
    private List generalizations = new ArrayList();
    private List specializations = new ArrayList();

    /** 空の要素を作る. */
    public UGeneralizableElementImp() {
    }

    public boolean isAbstract() {
        return abstract_;
    }

    public void setAbstract(boolean abstract_) {
        if (this.abstract_ == abstract_) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.abstract_ = abstract_;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        if (this.leaf == leaf) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.leaf = leaf;
    }

    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        if (this.root == root) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.root = root;
    }

    public List getGeneralizations() {
        return generalizations;
    }

    public void addGeneralization(UGeneralization element) {
        if (element == null || generalizations.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        generalizations = new ArrayList(generalizations);
        generalizations.add(element);
        // The link is already in the list here, so when setSubtype calls addGeneralization back,
        // that call returns at the contains check.
        element.setSubtype(this);
    }

    public void removeGeneralization(UGeneralization element) {
        if (!generalizations.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        generalizations = new ArrayList(generalizations);
        generalizations.remove(element);
        // The guard keeps this from clearing a link that has already moved to another subtype, as
        // happens when setSubtype on the link removes it from its old subtype.
        if (element.getSubtype() == this) {
            element.setSubtype(null);
        }
    }

    public void removeAllGeneralizations() {
        // Iterates over a copy because each removal replaces the field and may call back into this
        // element.
        for (Object o : new ArrayList(generalizations)) {
            removeGeneralization((UGeneralization) o);
        }
    }

    public List getSpecializations() {
        return specializations;
    }

    public void addSpecialization(UGeneralization element) {
        if (element == null || specializations.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        specializations = new ArrayList(specializations);
        specializations.add(element);
        element.setSupertype(this);
    }

    public void removeSpecialization(UGeneralization element) {
        if (!specializations.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        specializations = new ArrayList(specializations);
        specializations.remove(element);
        if (element.getSupertype() == this) {
            element.setSupertype(null);
        }
    }

    public void removeAllSpecializations() {
        for (Object o : new ArrayList(specializations)) {
            removeSpecialization((UGeneralization) o);
        }
    }

    public void ensureWellFormed() {
        super.ensureWellFormed();
        List todo = new ArrayList();
        Set seen = new HashSet();
        for (Object g : getGeneralizations()) {
            todo.add(((UGeneralization) g).getSupertype());
        }
        while (!todo.isEmpty()) {
            Object o = todo.remove(todo.size() - 1);
            if (o == this) {
                throw new UMLSemanticsException("circular generalization: " + getNameString());
            }
            // Null supertypes are skipped, and the seen set stops the walk on a cycle that does
            // not pass through this element.
            if (o == null || !seen.add(o)) {
                continue;
            }
            for (Object g : ((UGeneralizableElement) o).getGeneralizations()) {
                todo.add(((UGeneralization) g).getSupertype());
            }
        }
    }
}
