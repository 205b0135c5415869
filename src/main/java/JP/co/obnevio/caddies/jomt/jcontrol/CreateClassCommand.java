/*
 * Supplies the creation step for the generic classifier command by creating a class with an empty
 * name in the given namespace.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

/**
 * 図上にクラスとその表示を作るコマンド。名前は空で作り、図上で付ける。
 */
public class CreateClassCommand extends CreateClassifierCommand {

    @Override
    protected UClassifier createClassifier(EntityStore store, UNamespace namespace) {
        return ClassifierVisibility.createClassifier(store, namespace, "");
    }
}
