/*
 * Removes some relation and element presentations from what the base copy command would copy,
 * using the selected presentation and namespace held by the enclosing clone command.
 * filterPresentations first takes the superclass's filtered array, then keeps a relation unless
 * both its ends are the selected presentation. A package selection also requires that a kept
 * relation's ends, or any element other than the package itself, lie in the selected namespace. A
 * classifier selection drops association-end parts typed by that classifier or typed outside the
 * namespace.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;

import java.util.ArrayList;
import java.util.List;

class FilteredPresentationCopyCommand extends CopyCommand {

    /**
     * Supplies selectedPresentation and selectedNamespace, which every filtering decision reads.
     */
    final CloneModelWithoutRelationFromDiagramCommand outerCommand;

    /**
     * The field is assigned before super() runs, so it is already set while the superclass
     * constructor executes.
     */
    FilteredPresentationCopyCommand(CloneModelWithoutRelationFromDiagramCommand cloneModelWithoutRelationFromDiagramCommand) {
        outerCommand = cloneModelWithoutRelationFromDiagramCommand;
        super();
    }

    @Override
    protected IUPresentation[] filterPresentations(UDiagram source, IUPresentation allPresentations[]) {
        List filterResult = new ArrayList();
        IUPresentation copiedPresentations[];
        // Filtering works only on the presentations the base class already chose, so this class
        // can narrow the copy but never widen it.
        int count = (copiedPresentations = super.filterPresentations(source, allPresentations)).length;
        for (int i = 0; i < count; i++) {
            IUPresentation presentation = copiedPresentations[i];
            if (presentation instanceof IBinaryRelationPresentation) {
                IBinaryRelationPresentation relation = (IBinaryRelationPresentation) presentation;
                // True unless both ends are the selected presentation, so a self-relation on the
                // selection is dropped while a relation to any other presentation continues.
                if (relation.getTargetPresentation() != outerCommand.selectedPresentation || relation.getSourcePresentation() != outerCommand.selectedPresentation) {
                    if (!(outerCommand.selectedPresentation instanceof IPackagePresentation)) {
                        filterResult.add(presentation);
                        continue;
                    }
                    // For a package selection, both end models must have the selected namespace
                    // among their namespaces; otherwise the relation is silently dropped.
                    if (relation.getTargetPresentation().getModel().getAllNamespaces().contains(outerCommand.selectedNamespace) && relation.getSourcePresentation().getModel().getAllNamespaces().contains(outerCommand.selectedNamespace)) {
                        filterResult.add(presentation);
                    }
                }
            } else {
                // The package presentation itself always passes; any other element survives only
                // if its model is nested in the selected namespace.
                if (outerCommand.selectedPresentation instanceof IPackagePresentation && presentation != outerCommand.selectedPresentation
                        && !presentation.getModel().getAllNamespaces().contains(outerCommand.selectedNamespace)) {
                    continue;
                }
                // An association end shown as a part is dropped when its type is the selected
                // classifier or lies outside the namespace, which keeps self-typed and foreign
                // parts out of the copy.
                if ((presentation instanceof IPartPresentation) && (presentation.getModel() instanceof UAssociationEnd) && (outerCommand.selectedPresentation instanceof IClassifierPresentation)) {
                    UClassifier type = ((UProperty) presentation.getModel()).getType();
                    if (type == outerCommand.selectedPresentation.getModel() || !type.getAllNamespaces().contains(outerCommand.selectedNamespace)) {
                        continue;
                    }
                }
                filterResult.add(presentation);
            }
        }

        return (IUPresentation[]) filterResult.toArray(new IUPresentation[0]);
    }
}
