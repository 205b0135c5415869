/*
 * Overrides the classifier factory of the inherited creation command. The classifier is made by
 * SimpleClassifier in the given namespace with an empty name.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;

/**
 * 図上に要求 (ステレオタイプ "requirement" を持つ分類子) とその表示を作るコマンド。名前は空で作り、図上で付ける。
 */
public class CreateRequirementCommand extends CreateClassifierCommand {

    @Override
    protected UClassifier createClassifier(EntityStore store, UNamespace namespace) {
        SimpleClassifier simple = new SimpleClassifier(store);
        UClassifier requirement = simple.createClassifier(namespace, "");
        // addStereotype takes no element, so it acts on the classifier this helper just created;
        // the call must come after createClassifier.
        simple.addStereotype("requirement");
        return requirement;
    }
}
