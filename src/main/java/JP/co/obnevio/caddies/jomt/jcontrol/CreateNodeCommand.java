/*
 * Creates a node classifier in the given namespace for the classifier creation command. The actual
 * construction is done by ClassifierVisibility.createNode, which receives the store and namespace
 * unchanged.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

public class CreateNodeCommand
        extends CreateClassifierCommand {

    /**
     *
     * @see JP.co.obnevio.caddies.jomt.jcontrol.CreateClassifierCommand#createClassifier(EntityStore, UNamespace)
     */
    @Override
    protected UClassifier createClassifier(
            EntityStore store,
            UNamespace namespace) {
        return ClassifierVisibility.createNode(store,
                namespace);
    }
}
