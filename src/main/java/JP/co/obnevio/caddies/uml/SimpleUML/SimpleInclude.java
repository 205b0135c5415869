/*
 * Creates, edits and removes an include relationship from a base use case to an addition. Creation
 * stores the include, binds this editor to it, sets both ends and places it in the base's
 * namespace. Removal clears both ends before the inherited removal.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UIncludeImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;

/**
 * 包含 (include) のエディタ。基底と包含されるユースケースを包含と両側から結ぶ。
 */
public class SimpleInclude extends SimpleModelElement {

    public SimpleInclude() {
    }

    public SimpleInclude(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleInclude(EntityStore entityStore, UInclude include) {
        super(entityStore, include);
    }

    public UInclude getInclude() {
        return (UInclude) uElement;
    }

    /**
     * base が addition を包含する関係を作り、base の名前空間に置く。
     */
    public UInclude createInclude(UUseCase base, UUseCase addition) {
        UInclude include = new UIncludeImp();
        addToStore(include);
        setElement(include);
        include.setBase(base);
        include.setAddition(addition);
        // Unlike an extend, which follows its extension, an include is placed with its base; a
        // base with no namespace leaves the include unplaced.
        if (base.getNamespace() != null) {
            setNamespace(base.getNamespace(), include);
        }
        return include;
    }

    public void setBase(UUseCase base) {
        getInclude().setBase(base);
    }

    public void setAddition(UUseCase addition) {
        getInclude().setAddition(addition);
    }

    /**
     * 包含を取り除く。両端から外してから取り除く。
     */
    public void remove() {
        UInclude include = getInclude();
        // Both ends are set to null before super.remove, so the include is detached from both use
        // cases before it leaves the model.
        include.setBase(null);
        include.setAddition(null);
        super.remove();
    }
}
