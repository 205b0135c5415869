/*
 * Supplies the classifier for CreateClassifierCommand: a new ER entity with an empty name, created
 * through SimpleEREntity on the given store inside the namespace the base class passes in.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.simpleER.SimpleEREntity;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

/**
 * ER 図にエンティティとその表示を作るコマンド。エンティティは図の名前空間に名前なしで作る。
 */
public class CreateEREntityCommand extends CreateClassifierCommand {

    @Override
    protected UClassifier createClassifier(EntityStore store, UNamespace namespace) {
        return new SimpleEREntity(store).createEntity(namespace, "");
    }
}
