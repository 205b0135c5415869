/*
 * Builds a nested data flow diagram for a process box and links the two. configureDiagram tags the
 * new diagram and copies the notation of the diagram that shows the box. afterCreate sets a
 * subactivity state's submachine to the new diagram's state machine. It then runs a nested command
 * that places the first process box and keeps that box's presentation.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.DataFlowUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleSubactivityState;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.Collections;

/**
 * データフロー図のプロセスボックスの下位のデータフロー図を作り、プロセスボックスがその
 * アクティビティを参照するようにするコマンド。下位の図は上位の図の記法を引き継ぎ、最初のプロセスボックスを持つ。
 */
public class CreateNewDataFlowDiagramFromDiagramCommand extends CreateActivityDiagramFromPrjCommand {

    private IUPresentation createdPresentation;

    /**
     * @return 作った図に置いた図要素 (テキストの編集を始めるもの)。置かなければ null
     */
    public IUPresentation getCreatedPresentation() {
        return createdPresentation;
    }

    @Override
    protected void configureDiagram(EntityStore store, UDiagram diagram) {
        super.configureDiagram(store, diagram);
        // Every diagram made here is tagged as a data flow diagram.
        new SimpleModelElement(store, diagram).setTaggedValue(DataFlowUtil.DATA_FLOW_DIAGRAM_TAG, "true");
        if (getModelElement() != null && !getModelElement().getPresentations().isEmpty()) {
            // The notation is read from the diagram showing the element's first presentation, and
            // copied only when that diagram is an activity diagram.
            UDiagram parent = ((IUPresentation) getModelElement().getPresentations().get(0)).getDiagram();
            if (parent instanceof UActivityDiagram) {
                ((UActivityDiagram) diagram).setDFDNotation(((UActivityDiagram) parent).getDFDNotation());
            }
        }
    }

    @Override
    protected void afterCreate() throws IllegalModelTypeException {
        if (getModelElement() instanceof USubactivityState) {
            // Only a subactivity state is linked; its submachine becomes the state machine of the
            // new diagram.
            new SimpleSubactivityState(AppContext.projectManager.getCurrentProject().doc,
                    (USubactivityState) getModelElement())
                    .setSubmachine(((UActivityDiagram) getCreatedDiagram()).getStateMachine());
        }
        CreateDfdProcessBoxFromDgmCommand box = new CreateDfdProcessBoxFromDgmCommand();
        // A fresh action state instance tells the box command which element type to create.
        box.setElementTypes(Collections.singleton(new UActionStateImp()));
        box.setDiagram(getCreatedDiagram());
        // The box command runs inside this command's transaction instead of opening its own.
        box.setUseTransaction(false);
        executeCommand(box);
        createdPresentation = box.getCreatedPresentation();
    }
}
