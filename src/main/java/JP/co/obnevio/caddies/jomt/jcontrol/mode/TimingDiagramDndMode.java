/*
 * Handles drag-and-drop of classifiers onto a timing diagram. Nodes, artifacts, ER entities, and
 * the model kinds ModelKindUtil reports as requirement, test case, block, value type or flow
 * specification are rejected. Use cases are accepted only when a preference allows them. Drops
 * create classifier roles at the drop point, and only when the diagram is a timing diagram that is
 * not in compact mode.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateClassifierRoleDnDCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;

import java.awt.dnd.DropTargetDropEvent;
import java.util.Set;

import JP.co.obnevio.caddies.jomt.jcontrol.CommandEvent;

/**
 * タイミング図のDnDモードクラスです。
 * 
 */
public class TimingDiagramDndMode extends DiagramDnDMode {

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean accepts(final Object obj) {
        // Anything that is not a classifier is rejected first, so the ModelKindUtil casts below
        // cannot fail.
        if (!(obj instanceof UClassifier)) {
            return false;
        }
        if (obj instanceof UNode) {
            return false;
        } else if (obj instanceof UArtifact) {
            return false;
        } else if (obj instanceof EREntity) {
            return false;
        } else if (ModelKindUtil.isRequirement((UClassifier) obj)) {
            return false;
        } else if (ModelKindUtil.isTestCase((UClassifier) obj)) {
            return false;
        } else if (ModelKindUtil.isBlock((UClassifier) obj)) {
            return false;
        } else if (ModelKindUtil.isValueType((UClassifier) obj)) {
            return false;
        } else if (ModelKindUtil.isFlowSpecification((UClassifier) obj)) {
            return false;
        } else if (obj instanceof UUseCase) {
            // Use cases depend on a preference flag that is read on every check, so changing the
            // preference takes effect without a restart.
            return JP.co.obnevio.caddies.jomt.jsystem.AppContext.preferences
                    .getBoolean("basic.seq_col.allow_usecase_base_class");
        } else {
            return true;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void dropItems(final DropTargetDropEvent event,
            final Set selection) {
        UDiagram diagram = editor.getDiagram();
        // In compact mode, or on any other diagram type, nothing is created.
        if (diagram instanceof UTimingDiagram
            && !((UTimingDiagram) diagram).isCompactMode()) {
            
            CreateClassifierRoleDnDCommand command = new CreateClassifierRoleDnDCommand();
            command.setModels(selection);
            command.setDiagram(diagram);
            command.setLocation(getDropPoint(event));
            // Unlike the state chart mode, the command's source here is the editor component
            // rather than this mode.
            fireCommand(new CommandEvent(
                                     editor.getComponent(), 0,
                             "CreateClassifierRoleDnD", command, 0));
        }
    }

    @Override
    protected void dropEvent(DropTargetDropEvent event) {
        UDiagram diagram = editor.getDiagram();
        // The same gate applies to the drop event itself, so the base class's drop handling never
        // runs in compact mode or on other diagram types.
        if (diagram instanceof UTimingDiagram && !((UTimingDiagram) diagram).isCompactMode()) {
            super.dropEvent(event);
        }

    }
}
