/*
 * Builds an ER relationship from a drawn connection and copies keys along it. createModelElement
 * takes the two ends, the source as parent and the target as child, and stores them as connections
 * 0 and 1. setupRelationship later reads those two connections back, lets the subclass set the
 * kind first, and then adds one foreign-key attribute to the child for each primary key of the
 * parent. The two methods agree only through that connection order.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.er.simpleER.SimpleERRelationship;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * ER リレーションシップを作るコマンドの基底。始点のエンティティを親、終点のエンティティを子とし、
 * 種類 (識別・非識別など) はサブクラスが setRelationshipKind で決める。
 */
public abstract class CreateERRelationshipCommand extends CreateRelationCommand {

    /**
     * 始点 (親) と終点 (子) のエンティティの間にリレーションシップを作る。
     */
    @Override
    protected UModelElement createModelElement(EntityStore store) {
        // A model set directly on the command wins over the model of the presentation. Both ends
        // must be ER entities, or the cast throws a ClassCastException.
        EREntity parent = (EREntity) (sourceModel != null ? sourceModel : sourcePresentation.getModel());
        EREntity child = (EREntity) (targetModel != null ? targetModel : targetPresentation.getModel());
        return new SimpleERRelationship(store).createERRelationship(new EREntity[] {parent, child});
    }

    /**
     * リレーションシップの種類と多重度を設定する。
     */
    protected abstract void setRelationshipKind(ERRelationship relationship);

    /**
     * 種類を設定し、親の主キーを子へ外部キーとして移す。外部キーは親の主キーと同じ名前・型・長さと
     * 精度を持ち、その主キーとこのリレーションシップを参照する。識別リレーションシップなら
     * 子の主キーにもなる。
     */
    protected void setupRelationship(SimpleERRelationship simple, ERRelationship relationship) {
        // The kind must be set before the loop, because isIdentifying below decides whether each
        // copied key also becomes a primary key of the child.
        setRelationshipKind(relationship);
        EREntity parent = (EREntity) relationship.getConnection(0).getType();
        EREntity child = (EREntity) relationship.getConnection(1).getType();
        EntityStore store = simple.getEntityStore();
        // The loop runs over a copy of the parent's primary keys. Keys added to the child, which
        // may be the parent itself, then cannot change the list while it is being read.
        for (Iterator it = new ArrayList(parent.getPrimaryKeys()).iterator(); it.hasNext();) {
            ERAttribute primaryKey = (ERAttribute) it.next();
            SimpleERAttribute foreignKey = new SimpleERAttribute(store);
            foreignKey.createERAttribute(child, primaryKey.getNameString(), primaryKey.getType());
            // Length and precision are read through a second SimpleERAttribute that wraps the
            // parent's key, so the foreign key gets the same values.
            foreignKey.setLengthAndPrecision(new SimpleERAttribute(store, primaryKey).getLengthAndPrecision());
            foreignKey.setForeignKey(true);
            foreignKey.setPrimaryKey(relationship.isIdentifying());
            foreignKey.setReferencedPrimaryKey(primaryKey);
            foreignKey.setReferencedRelationship(relationship);
        }
    }
}
