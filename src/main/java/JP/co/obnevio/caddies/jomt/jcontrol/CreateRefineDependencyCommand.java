/*
 * Creates a dependency from the client (target end) to the supplier (source end), stereotyped
 * "refine", and names it when a name was set. Unlike the realization command, it wires the
 * presentation's ends itself whenever an end's model comes from its presentation, so presentation
 * must be non-null in that case.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;

public class CreateRefineDependencyCommand extends CreateRelationCommand {

    @Override
    protected UModelElement createModelElement(EntityStore store) {

        UModelElement supplier = null;
        UModelElement client = null;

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
        UDependency dependency = simpleDependency.createDependency(client, supplier);

        if (name != null) {
            simpleDependency.setName(name);
        }
        simpleDependency.addStereotype("refine");

        return dependency;
    }
}
