/*
 * Editor that builds an index, registers it in the store, sets its name and flags, and attaches it
 * to its entity.
 */
package JP.co.obnevio.caddies.er.simpleER;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.EREntityImp;
import JP.co.obnevio.caddies.er.ERIndex;
import JP.co.obnevio.caddies.er.ERIndexImp;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.util.List;

/**
 * インデックスのエディタ。
 */
public class SimpleERIndex extends SimpleModelElement {

    public SimpleERIndex() {
    }

    public SimpleERIndex(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleERIndex(EntityStore entityStore, ERIndex index) {
        super(entityStore, index);
    }

    /**
     * entity に、attributes を対象とするインデックス name を作る。
     */
    public ERIndex createERIndex(String name, EREntity entity, boolean unique, boolean key,
            List attributes) {
        ERIndexImp index = new ERIndexImp();
        // The index is stored and made this editor's element before its name and flags are set.
        addToStore(index);
        setElement(index);
        index.setNameString(name == null ? "" : name);
        index.setUnique(unique);
        index.setKey(key);
        // The attributes are copied into the index; the next step attaches it to the entity, which
        // must be an EREntityImp.
        index.setERAttributes(attributes);
        ((EREntityImp) entity).addERIndex(index);
        return index;
    }
}
