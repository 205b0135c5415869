/*
 * Editor for relationship ends. It adds only constructors typed to ERRelationshipEnd and leaves
 * all editing to SimpleAssociationEnd.
 */
package JP.co.obnevio.caddies.er.simpleER;

import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;

/**
 * ER リレーションシップの端のエディタ。
 */
public class SimpleERRelationshipEnd extends SimpleAssociationEnd {

    public SimpleERRelationshipEnd() {
    }

    public SimpleERRelationshipEnd(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleERRelationshipEnd(EntityStore entityStore, ERRelationshipEnd end) {
        super(entityStore, end);
    }
}
