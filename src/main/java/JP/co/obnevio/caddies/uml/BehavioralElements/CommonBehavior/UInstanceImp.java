/*
 * Holds an instance's classifiers, the link ends attached to it, and its attribute-link slots,
 * each in a list copied on every change so lists handed out earlier stay fixed. Link ends and
 * slots are kept two-way with the setInstance methods of ULinkEndImp and UAttributeLinkImp. Each
 * side updates its own state first, then calls the other, whose equality or contains check stops
 * the recursion. Classifiers are paired through addClassifierInv and removeClassifierInv. Each
 * removeAll method walks a snapshot, removing one element at a time so every partner is updated.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UInstance} の実装.
 */
public class UInstanceImp extends UModelElementImp implements UInstance {
    private static final long serialVersionUID = 1L;

    private List classifiers = new ArrayList();
    private List allLinkEnds = new ArrayList();
    private List allSlots = new ArrayList();

    /** 空の要素を作る. */
    public UInstanceImp() {
    }

    public List getClassifiers() {
        return classifiers;
    }

    public void addClassifier(UClassifier element) {
        if (element == null || classifiers.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        classifiers = new ArrayList(classifiers);
        classifiers.add(element);
        element.addClassifierInv(this);
    }

    public void removeClassifier(UClassifier element) {
        if (!classifiers.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        classifiers = new ArrayList(classifiers);
        classifiers.remove(element);
        // Unlike removeLinkEnd and removeSlot, the classifier is told unconditionally; null, or a
        // classifier not in the list, returns at the contains check.
        element.removeClassifierInv(this);
    }

    public void removeAllClassifiers() {
        for (Object o : new ArrayList(classifiers)) {
            removeClassifier((UClassifier) o);
        }
    }

    public List getAllClassifiers() {
        // A new list on each call, so the caller may change it without touching this instance.
        return new ArrayList(getClassifiers());
    }

    public List getAllLinkEnds() {
        return allLinkEnds;
    }

    public void addLinkEnd(ULinkEnd element) {
        if (element == null || allLinkEnds.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        allLinkEnds = new ArrayList(allLinkEnds);
        allLinkEnds.add(element);
        element.setInstance(this);
    }

    public void removeLinkEnd(ULinkEnd element) {
        if (!allLinkEnds.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        allLinkEnds = new ArrayList(allLinkEnds);
        allLinkEnds.remove(element);
        // Reset the end's instance only when it still points here; if the call came from
        // ULinkEndImp.setInstance moving to another instance, the end already points there and
        // keeps it.
        if (element.getInstance() == this) {
            element.setInstance(null);
        }
    }

    public void removeAllAllLinkEnds() {
        for (Object o : new ArrayList(allLinkEnds)) {
            removeLinkEnd((ULinkEnd) o);
        }
    }

    public List<UAttributeLink> getAllSlots() {
        return allSlots;
    }

    public void addSlot(UAttributeLink element) {
        if (element == null || allSlots.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        allSlots = new ArrayList(allSlots);
        allSlots.add(element);
        element.setInstance(this);
    }

    public void removeSlot(UAttributeLink element) {
        if (!allSlots.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        allSlots = new ArrayList(allSlots);
        allSlots.remove(element);
        // Same guard as removeLinkEnd, for slots moved by UAttributeLinkImp.setInstance.
        if (element.getInstance() == this) {
            element.setInstance(null);
        }
    }

    public void removeAllAllSlots() {
        for (Object o : new ArrayList(allSlots)) {
            removeSlot((UAttributeLink) o);
        }
    }
}
