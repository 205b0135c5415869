package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;

/**
 * 基準の ER 属性の隣に、名前の無い ER 属性を作るコマンド。キーの種類 "pk" (引数 "%pk" でも) なら主キーにします。
 */
public class CreateERAttributeCommand extends CreateFeatureCommand {

    /** キーの種類 ("pk" なら主キー)。 */
    private String keyType;

    /**
     * @param attribute 基準の ER 属性
     * @param before 基準の前に作るなら true、後なら false
     */
    public void setBaseERAttribute(ERAttribute attribute, boolean before) {
        setBaseAttribute(attribute, before);
    }

    /**
     * @param keyType キーの種類 ("pk" なら主キー)
     */
    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    @Override
    protected UFeature createFeature(EntityStore store, UClassifier owner) {
        SimpleERAttribute simple = new SimpleERAttribute(store);
        ERAttribute attribute = simple.createERAttribute((EREntity) owner, "", null);
        String key = keyType != null ? keyType : getArgument();
        if ("pk".equals(key)) {
            simple.setPrimaryKey(true);
        }
        return attribute;
    }
}
