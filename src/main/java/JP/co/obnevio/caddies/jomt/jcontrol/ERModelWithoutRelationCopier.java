/*
 * Customizes the inherited entity copying: relationships and subtype links are always refused, and
 * each entity's attribute list is filtered before copying, with copies written into the command's
 * entity store.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ER エンティティを関係なしで複製するコピー機。リレーションシップとサブタイプ関係を写さず、
 * それらが持ち込んだ外部キー (参照先の主キーを持つ外部キー) の属性も写さない。
 */
class ERModelWithoutRelationCopier extends ElementCopier {

    /**
     * @param command 複製するコマンド。そのストアに複製を作る
     */
    ERModelWithoutRelationCopier(CloneModelFromPrjCommand command) {
        setEntityStore(command.entityStore);
    }

    @Override
    public boolean shouldCopyRelationship(ERRelationship relationship) {
        return false;
    }

    @Override
    public boolean shouldCopySubtype(ERSubtypeRelationship subtype) {
        return false;
    }

    /**
     * 関係から来た外部キーを除いた属性。
     */
    @Override
    protected List structuralFeaturesOf(EREntity entity) {
        List result = new ArrayList();
        for (Iterator it = entity.getStructuralFeatures().iterator(); it.hasNext();) {
            ERAttribute attribute = (ERAttribute) it.next();
            // An attribute is dropped only when it is a foreign key that has a referenced primary
            // key; a foreign-key flag with no referenced key still copies, as does every plain
            // attribute.
            if (!attribute.isForeignKey() || attribute.getReferencedPrimaryKey() == null) {
                result.add(attribute);
            }
        }
        return result;
    }
}
