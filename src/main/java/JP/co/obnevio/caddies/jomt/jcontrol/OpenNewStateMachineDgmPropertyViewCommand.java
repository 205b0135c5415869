/*
 * Supplies the diagram creation for CreateNestedDiagramCommand. createDiagram builds a state chart
 * diagram, a state machine and its top composite state, adds all three to the store, links them,
 * and places the diagram under the parent namespace with its type string. configureDiagram copies
 * the diagram's name to the machine. afterCreate sets the new machine as the submachine of the
 * submachine state that is the command's model element, through SimpleSubmachineState.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagramImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachineImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleSubmachineState;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

/**
 * サブマシン状態の入れ子のステートマシン図を、そのステートマシンと共に作り、サブマシン状態が
 * そのステートマシンを参照するようにするコマンド。
 */
public class OpenNewStateMachineDgmPropertyViewCommand extends CreateNestedDiagramCommand {

    @Override
    protected UDiagram createDiagram(EntityStore store, UModelElement parent) {
        // A parent that is not a namespace is rejected before any of the three entities is added
        // to the store.
        if (!(parent instanceof UNamespace)) {
            throw new IllegalModelTypeException("a diagram must be owned by a namespace");
        }
        UStateChartDiagramImp diagram = new UStateChartDiagramImp();
        UStateMachineImp machine = new UStateMachineImp();
        UCompositeStateImp top = new UCompositeStateImp();
        // All three entities are in the store before they are linked to each other.
        store.add(diagram);
        store.add(machine);
        store.add(top);
        machine.setTop(top);
        // The parent namespace becomes the machine's context.
        machine.setContext(parent);
        machine.setDiagram(diagram);
        // Diagram and machine point at each other, which configureDiagram and afterCreate rely on
        // to reach the machine.
        diagram.setStateMachine(machine);
        SimpleDiagram simple = new SimpleDiagram(store, diagram);
        simple.setNamespace((UNamespace) parent, diagram);
        simple.setDiagramType("StateChart Diagram");
        return diagram;
    }

    /**
     * The name is copied once, when this method runs; a later rename of the diagram is not passed
     * on here.
     */
    @Override
    protected void configureDiagram(EntityStore store, UDiagram diagram) {
        ((UStateChartDiagram) diagram).getStateMachine().setNameString(diagram.getNameString());
    }

    @Override
    protected void afterCreate() throws IllegalModelTypeException {
        // For any other kind of model element, the new machine is left unreferenced.
        if (getModelElement() instanceof USubmachineState) {
            // The project is not null-checked, so a current project must be open.
            new SimpleSubmachineState(AppContext.projectManager.getCurrentProject().doc, (USubmachineState) getModelElement())
                    .setSubmachine(((UStateChartDiagram) getCreatedDiagram()).getStateMachine());
        }
    }
}
