/*
 * Supplies the feature creation step for the generic feature command by creating an attribute with
 * an empty name on the owning classifier.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;

/**
 * 基準の属性の隣に、名前の無い属性を作るコマンド。
 */
public class CreateAttributeCommand extends CreateFeatureCommand {

    @Override
    protected UFeature createFeature(EntityStore store, UClassifier owner) {
        return new SimpleAttribute(store).createAttribute(owner, null, "");
    }
}
