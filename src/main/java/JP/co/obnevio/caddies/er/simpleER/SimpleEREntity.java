/*
 * Editor that creates entities and, on removal, deletes their indexes from the entity and the
 * store before the superclass removal runs.
 */
package JP.co.obnevio.caddies.er.simpleER;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.EREntityImp;
import JP.co.obnevio.caddies.er.ERIndex;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * ER エンティティのエディタ。取り除くときはインデックスも取り除く。
 */
public class SimpleEREntity extends SimpleClassifier {

    public SimpleEREntity() {
    }

    public SimpleEREntity(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleEREntity(EntityStore entityStore, EREntity entity) {
        super(entityStore, entity);
    }

    public EREntity getEntity() {
        return (EREntity) uElement;
    }

    /**
     * namespace に name のエンティティを作る。同じ名前のエンティティがあれば UMLSemanticsException。
     */
    public EREntity createEntity(UNamespace namespace, String name) {
        EREntity entity = new EREntityImp();
        // The name is set first, with null stored as "", so checkName can compare it with existing
        // names before the entity enters the store.
        entity.setNameString(name == null ? "" : name);
        checkName(namespace, entity);
        addToStore(entity);
        setElement(entity);
        setNamespace(namespace, entity);
        return entity;
    }

    /**
     * エンティティを取り除く。インデックス、属性、リレーションシップとサブタイプ関係も取り除く。
     */
    public void remove() {
        EREntity entity = getEntity();
        // Iterates a copy of the index list. Each index is detached from the entity, which must be
        // an EREntityImp, and then taken out of the store.
        for (Iterator it = new ArrayList(entity.getERIndexes()).iterator(); it.hasNext();) {
            ERIndex index = (ERIndex) it.next();
            ((EREntityImp) entity).removeERIndex(index);
            removeFromStore(index);
        }
        super.remove();
    }
}
