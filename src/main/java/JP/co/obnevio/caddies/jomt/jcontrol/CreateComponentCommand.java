/*
 * Supplies the classifier-creation step for component creation: a new component is made, stored
 * and placed in the given namespace.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponentImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;

/**
 * 図上にコンポーネントとその表示を作るコマンド。コンポーネントの表示の中ならそのコンポーネントの中に作る。
 */
public class CreateComponentCommand extends CreateClassifierCommand {

    /**
     * The component starts with an empty name and is added to the store before its namespace is
     * set.
     */
    @Override
    protected UClassifier createClassifier(EntityStore store, UNamespace namespace) {
        UComponentImp component = new UComponentImp();
        component.setNameString("");
        store.add(component);
        new SimpleClassifier(store).setNamespace(namespace, component);
        return component;
    }
}
