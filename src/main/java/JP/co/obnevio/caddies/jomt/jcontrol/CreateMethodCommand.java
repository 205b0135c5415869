/*
 * Supplies CreateFeatureCommand with the feature to create: an operation of the given owner, made
 * through SimpleOperation in the given store.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;

/**
 * 基準の操作の隣に、名前の無い操作を作るコマンド。
 */
public class CreateMethodCommand extends CreateFeatureCommand {

    @Override
    protected UFeature createFeature(EntityStore store, UClassifier owner) {
        // The empty string leaves the new operation without a name.
        return new SimpleOperation(store).createOperation(owner, "");
    }
}
