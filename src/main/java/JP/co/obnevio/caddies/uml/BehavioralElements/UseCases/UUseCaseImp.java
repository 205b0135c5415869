/*
 * Keeps four lists of related elements for a use case: its extension points, its extends, the
 * includes whose addition is this use case (additionInvs) and the includes whose base is this use
 * case (include). All four lists use the same add, remove and remove-all trio. Each add or remove
 * skips nulls and duplicates and calls EntityStore.recordChange and setChanged while the old list
 * is still in the field. It then stores a fresh copy with the change applied, so a list returned
 * earlier by a getter keeps its old contents. Each add points the element back at this use case,
 * and each remove clears that pointer only when it still names this one.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.UseCases;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifierImp;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UUseCase} の実装.
 */
public class UUseCaseImp extends UClassifierImp implements UUseCase {
    private static final long serialVersionUID = 1L;

    /**
     * Every add and remove below replaces this list rather than changing it in place.
     * getExtensionPoints hands out whatever list object is current.
     */
    private List extensionPoints = new ArrayList();
    private List extend = new ArrayList();
    private List additionInvs = new ArrayList();
    private List include = new ArrayList();

    /** 空の要素を作る. */
    public UUseCaseImp() {
    }

    public List getExtensionPoints() {
        return extensionPoints;
    }

    public void addExtensionPoint(UExtensionPoint element) {
        // The contains check also makes a second call with the same element return at once, so a
        // call made back from setUseCase cannot add it twice.
        if (element == null || extensionPoints.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        // Copying before adding means a list obtained earlier from getExtensionPoints is not
        // altered under its holder.
        extensionPoints = new ArrayList(extensionPoints);
        extensionPoints.add(element);
        element.setUseCase(this);
    }

    public void removeExtensionPoint(UExtensionPoint element) {
        // A null argument ends here as well: adds never store null, so contains is false and
        // nothing happens.
        if (!extensionPoints.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        extensionPoints = new ArrayList(extensionPoints);
        extensionPoints.remove(element);
        // The back-pointer is cleared only if it still names this use case, so an extension point
        // already moved to another use case keeps its new owner.
        if (element.getUseCase() == this) {
            element.setUseCase(null);
        }
    }

    public void removeAllExtensionPoints() {
        // Loops over a snapshot, because each removeExtensionPoint call puts a new list in the
        // field.
        for (Object o : new ArrayList(extensionPoints)) {
            removeExtensionPoint((UExtensionPoint) o);
        }
    }

    public List getExtend() {
        return extend;
    }

    public void addExtend(UExtend element) {
        if (element == null || extend.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        extend = new ArrayList(extend);
        extend.add(element);
        element.setExtension(this);
    }

    public void removeExtend(UExtend element) {
        if (!extend.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        extend = new ArrayList(extend);
        extend.remove(element);
        if (element.getExtension() == this) {
            element.setExtension(null);
        }
    }

    public void removeAllExtend() {
        for (Object o : new ArrayList(extend)) {
            removeExtend((UExtend) o);
        }
    }

    public List getAdditionInvs() {
        return additionInvs;
    }

    public void addAdditionInv(UInclude element) {
        if (element == null || additionInvs.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        additionInvs = new ArrayList(additionInvs);
        additionInvs.add(element);
        // For this list the include's addition side is set, while addInclude sets its base side.
        // The same UInclude type fills both lists, and which one it lands in decides which pointer
        // it gets.
        element.setAddition(this);
    }

    public void removeAdditionInv(UInclude element) {
        if (!additionInvs.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        additionInvs = new ArrayList(additionInvs);
        additionInvs.remove(element);
        if (element.getAddition() == this) {
            element.setAddition(null);
        }
    }

    public void removeAllAdditionInvs() {
        for (Object o : new ArrayList(additionInvs)) {
            removeAdditionInv((UInclude) o);
        }
    }

    public List getInclude() {
        return include;
    }

    public void addInclude(UInclude element) {
        if (element == null || include.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        include = new ArrayList(include);
        include.add(element);
        // Sets the include's base to this use case; removeInclude undoes it only while getBase
        // still returns this.
        element.setBase(this);
    }

    public void removeInclude(UInclude element) {
        if (!include.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        include = new ArrayList(include);
        include.remove(element);
        if (element.getBase() == this) {
            element.setBase(null);
        }
    }

    public void removeAllInclude() {
        for (Object o : new ArrayList(include)) {
            removeInclude((UInclude) o);
        }
    }
}
