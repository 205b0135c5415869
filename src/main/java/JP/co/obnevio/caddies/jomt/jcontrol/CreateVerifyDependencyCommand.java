/*
 * Builds the model element for a verify line. The two ends come from models already set on the
 * command or, failing that, from the source and target figures. The result is a dependency with
 * the verify stereotype, and its direction is reversed from the drawn line.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;

/**
 * 要求からテストケースへの線で、ステレオタイプ "verify" の依存関係を作るコマンド。
 * 線の始点 (要求) がサプライヤ、終点 (テストケース) がクライアントになります。
 */
public class CreateVerifyDependencyCommand extends CreateRelationCommand {

    @Override
    protected UModelElement createModelElement(EntityStore store) {
        UModelElement supplier;
        UModelElement client;
        // A preset source model wins; otherwise the model is read from the source figure, and that
        // figure is also attached to the new line's presentation as its source.
        if (sourceModel != null) {
            supplier = sourceModel;
        } else {
            supplier = getSourceModel();
            presentation.setSourcePresentation(sourcePresentation);
        }
        if (targetModel != null) {
            client = targetModel;
        } else {
            client = getTargetModel();
            presentation.setTargetPresentation(targetPresentation);
        }

        SimpleDependency simpleDependency = new SimpleDependency(store);
        // createDependency takes the client first, so passing target then source makes the
        // requirement at the line's start the supplier.
        UDependency dependency = simpleDependency.createDependency(client, supplier);
        if (name != null) {
            simpleDependency.setName(name);
        }
        simpleDependency.addStereotype("verify");
        return dependency;
    }
}
