/*
 * Creates, edits and removes an extend relationship between two use cases. Creation stores the new
 * extend, binds this editor to it, sets base and extension, and places it in the extension's
 * namespace. Removal clears both ends and all locations before the inherited removal.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtendImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;

/**
 * 拡張 (extend) のエディタ。拡張側のユースケースと拡張を両側から結ぶ。
 */
public class SimpleExtend extends SimpleModelElement {

    public SimpleExtend() {
    }

    public SimpleExtend(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleExtend(EntityStore entityStore, UExtend extend) {
        super(entityStore, extend);
    }

    public UExtend getExtend() {
        return (UExtend) uElement;
    }

    /**
     * extension が base を拡張する関係を作り、extension の名前空間に置く。
     */
    public UExtend createExtend(UUseCase base, UUseCase extension) {
        UExtend extend = new UExtendImp();
        addToStore(extend);
        setElement(extend);
        extend.setBase(base);
        extend.setExtension(extension);
        // An extension outside any namespace leaves the extend without one; the base's namespace
        // is not tried.
        if (extension.getNamespace() != null) {
            setNamespace(extension.getNamespace(), extend);
        }
        return extend;
    }

    public void setBase(UUseCase base) {
        getExtend().setBase(base);
    }

    /**
     * 拡張側を変える (前の拡張側の一覧から外し、新しい一覧に加える)。
     */
    public void setExtension(UUseCase extension) {
        getExtend().setExtension(extension);
    }

    /**
     * 拡張を取り除く。両端から外してから取り除く。
     */
    public void remove() {
        UExtend extend = getExtend();
        extend.setBase(null);
        extend.setExtension(null);
        // Locations are cleared as well, so removal leaves no extension points listed on the
        // extend.
        extend.removeAllLocations();
        super.remove();
    }
}
