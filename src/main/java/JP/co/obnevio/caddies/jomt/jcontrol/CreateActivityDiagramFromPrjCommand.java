/*
 * Builds a new activity diagram together with its activity graph and top composite state, and
 * wires them to each other and to the owning namespace. It supplies the two creation hooks of the
 * nested-diagram base command.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagramImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraphImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeStateImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

/**
 * アクティビティ図を、そのアクティビティ (トップの状態を持つ) と共に作るコマンド。
 */
public class CreateActivityDiagramFromPrjCommand extends CreateNestedDiagramCommand {

    @Override
    protected UDiagram createDiagram(EntityStore store, UModelElement parent) {
        // Only a namespace can own the diagram, so any other parent is rejected with
        // IllegalModelTypeException before anything is added to the store.
        if (!(parent instanceof UNamespace)) {
            throw new IllegalModelTypeException("a diagram must be owned by a namespace");
        }
        UActivityDiagramImp diagram = new UActivityDiagramImp();
        UActivityGraphImp graph = new UActivityGraphImp();
        UCompositeStateImp top = new UCompositeStateImp();
        store.add(diagram);
        store.add(graph);
        store.add(top);
        // The links go both ways: the graph knows its top state, context and diagram, and the
        // diagram points back at the graph as its state machine.
        graph.setTop(top);
        graph.setContext(parent);
        graph.setDiagram(diagram);
        diagram.setStateMachine(graph);
        SimpleDiagram simple = new SimpleDiagram(store, diagram);
        simple.setNamespace((UNamespace) parent, diagram);
        simple.setDiagramType("Activity Diagram");
        return diagram;
    }

    /**
     * Copies the diagram's name onto its activity graph, so both carry the same name string.
     */
    @Override
    protected void configureDiagram(EntityStore store, UDiagram diagram) {
        ((UActivityDiagramImp) diagram).getActivityGraph().setNameString(diagram.getNameString());
    }
}
