/*
 * Creates an extension point on a use case and detaches it from that use case on removal.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtensionPoint;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtensionPointImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;

/**
 * 拡張点のエディタ。
 */
public class SimpleExtensionPoint extends SimpleModelElement {

    public SimpleExtensionPoint() {
    }

    public SimpleExtensionPoint(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleExtensionPoint(EntityStore entityStore, UExtensionPoint point) {
        super(entityStore, point);
    }

    /**
     * useCase に名前 name の拡張点を作る。
     */
    public UExtensionPoint createExtensionPoint(UUseCase useCase, String name) {
        UExtensionPoint point = new UExtensionPointImp();
        addToStore(point);
        setElement(point);
        // A null name is replaced by an empty string before it is stored.
        point.setNameString(name == null ? "" : name);
        point.setUseCase(useCase);
        return point;
    }

    /**
     * 拡張点を取り除く。ユースケースから外してから取り除く。
     */
    public void remove() {
        ((UExtensionPoint) uElement).setUseCase(null);
        // Runs after the use case link is cleared, so the point is detached before it leaves the
        // model.
        super.remove();
    }
}
