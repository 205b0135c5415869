/*
 * Supplies the diagram creation for CreateNestedDiagramCommand. createDiagram adds a
 * USequenceDiagramImp to the store, places it under the parent namespace and sets its type string.
 * afterCreate makes the interaction use that is the command's model element refer to the first
 * interaction of the created diagram's collaboration.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

/**
 * 相互作用の利用の参照先となるシーケンス図を、その相互作用と共に作り、相互作用の利用が
 * その相互作用を参照するようにするコマンド。
 */
public class OpenNewDiagramSequencePropertyViewCommand extends CreateNestedDiagramCommand {

    @Override
    protected UDiagram createDiagram(EntityStore store, UModelElement parent) {
        // A parent that is not a namespace is rejected before anything is added to the store.
        if (!(parent instanceof UNamespace)) {
            throw new IllegalModelTypeException("a diagram must be owned by a namespace");
        }
        USequenceDiagramImp diagram = new USequenceDiagramImp();
        // The diagram is added to the store first, so SimpleDiagram can work on an entity the
        // store already holds.
        store.add(diagram);
        SimpleDiagram simple = new SimpleDiagram(store, diagram);
        simple.setNamespace((UNamespace) parent, diagram);
        simple.setDiagramType("Sequence Diagram");
        return diagram;
    }

    @Override
    protected void afterCreate() throws IllegalModelTypeException {
        UInteractionDiagram diagram = (UInteractionDiagram) getCreatedDiagram();
        // The reference is set only when the model element is an interaction use and the
        // collaboration has at least one interaction; otherwise nothing is linked.
        if (getModelElement() instanceof UInteractionUse && !diagram.getCollaboration().getInteractions().isEmpty()) {
            ((UInteractionUse) getModelElement()).setRefersTo(
                    (UInteraction) diagram.getCollaboration().getInteractions().get(0));
        }
    }
}
