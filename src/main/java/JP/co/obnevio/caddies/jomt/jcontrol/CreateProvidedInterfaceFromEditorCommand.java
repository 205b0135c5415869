/*
 * Reuses the required-interface editor flow with its three hooks switched: interface kind 1, a
 * UsagePresentation for the dependency line, and a CreateRealizationCommand to create the
 * relation.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.UsagePresentation;

public class CreateProvidedInterfaceFromEditorCommand
    extends CreateRequiredInterfaceFromEditorCommand {

    @Override
    protected int getInterfaceKind() {
        return 1;
    }

    @Override
    protected IDependencyPresentation createDependencyPresentation() {
        return new UsagePresentation();
    }

    @Override
    protected CreateRelationCommand createRelationCommand() {
        return new CreateRealizationCommand();
    }

}
