/*
 * Extension point with a two-way link to its use case and a location string.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.UseCases;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;

/**
 * {@link UExtensionPoint} の実装.
 */
public class UExtensionPointImp extends UModelElementImp implements UExtensionPoint {
    private static final long serialVersionUID = 1L;

    private UUseCase useCase;
    private String location;

    /** 空の要素を作る. */
    public UExtensionPointImp() {
    }

    public UUseCase getUseCase() {
        return useCase;
    }

    /**
     * The field is set first, then this point moves from the old use case's list to the new one's;
     * a call back with the same use case returns at once.
     */
    public void setUseCase(UUseCase useCase) {
        if (this.useCase == useCase) {
            return;
        }
        UUseCase old = this.useCase;
        EntityStore.recordChange(this);
        setChanged();
        this.useCase = useCase;
        if (old != null) {
            old.removeExtensionPoint(this);
        }
        if (useCase != null) {
            useCase.addExtensionPoint(this);
        }
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        // Compared by identity, so an equal but distinct string still records a change.
        if (this.location == location) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.location = location;
    }

    /**
     * Copies only the location; the use case link is left alone.
     */
    public void copyAttributes(UExtensionPoint source) {
        setLocation(source.getLocation());
    }
}
