/*
 * Creates a node from the element selected in the project. It switches the base command into node
 * mode and then calls ClassifierVisibility.createNodeFromProject with selectedElement.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

/**
 *
 * ノードを作成するためのコマンド。
 * 
 */
public class CreateNodeFromPrjCommand extends CreateClassifierFromPrjCommand {

    @Override
    protected UClassifier createClassifier(EntityStore store, UNamespace ns) {
        // Node mode is switched on at each call, before the node is created.
        setNodeMode(true);

        return ClassifierVisibility.createNodeFromProject(store, ns, selectedElement);
    }
}
