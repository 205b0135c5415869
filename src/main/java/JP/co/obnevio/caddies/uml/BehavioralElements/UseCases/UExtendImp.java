/*
 * Extend relationship with a base and an extension use case, a condition and a list of extension
 * points. Only the extension end is two-way: setExtension moves this extend between the use cases'
 * extend lists. The base and the locations list are one-way, so that use case or extension point
 * is not told. Changes are recorded with EntityStore and setChanged before they are applied.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.UseCases;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.URelationshipImp;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UExtend} の実装.
 */
public class UExtendImp extends URelationshipImp implements UExtend {
    private static final long serialVersionUID = 1L;

    private UUseCase base;
    private UUseCase extension;
    private UExpression condition;
    private List locations = new ArrayList();

    /** 空の要素を作る. */
    public UExtendImp() {
    }

    public UUseCase getBase() {
        return base;
    }

    public void setBase(UUseCase base) {
        if (this.base == base) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.base = base;
    }

    public UUseCase getExtension() {
        return extension;
    }

    public void setExtension(UUseCase extension) {
        if (this.extension == extension) {
            return;
        }
        UUseCase old = this.extension;
        EntityStore.recordChange(this);
        setChanged();
        // Stored before the use cases are told, so a call back into this setter with the same
        // value returns at once.
        this.extension = extension;
        if (old != null) {
            old.removeExtend(this);
        }
        if (extension != null) {
            extension.addExtend(this);
        }
    }

    public UExpression getCondition() {
        return condition;
    }

    public void setCondition(UExpression condition) {
        if (this.condition == condition) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.condition = condition;
    }

    public List getLocations() {
        return locations;
    }

    public void addLocation(UExtensionPoint element) {
        if (element == null || locations.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        // Copy-on-write, as with the other lists: lists returned earlier by getLocations keep
        // their old contents.
        locations = new ArrayList(locations);
        locations.add(element);
    }

    public void removeLocation(UExtensionPoint element) {
        if (!locations.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        locations = new ArrayList(locations);
        locations.remove(element);
    }

    public void removeAllLocations() {
        for (Object o : new ArrayList(locations)) {
            removeLocation((UExtensionPoint) o);
        }
    }

    /**
     * Only the condition is copied, as the same reference; base, extension and locations stay as
     * they are. A null source throws NullPointerException.
     */
    public void copyAttributes(UExtend source) {
        setCondition(source.getCondition());
    }
}
