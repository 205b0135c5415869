/*
 * Handles model elements dropped on a mind map: it builds a CreateMMTopicDnDCommand with the
 * diagram, the dropped items, an optional parent topic and the drop point, and fires it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CommandEvent;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateMMTopicDnDCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.Point;
import java.awt.dnd.DropTargetDropEvent;
import java.util.Set;

import unnamed.DiagramElement;

/**
 * マインドマップ図の DnD モード。落とされたモデル要素を、落とした点のトピックの子トピックにします
 * (トピックの無い所なら、落とした点に浮いたトピックにします)。
 */
public class MindMapDiagramDnDMode extends DiagramDnDMode {

    @Override
    protected boolean accepts(Object obj) {
        // Only model elements are accepted as drop items.
        return obj instanceof UModelElement;
    }

    @Override
    protected void dropItems(DropTargetDropEvent event, Set items) {
        Point p = event.getLocation();
        // The element at the raw drop location decides whether a parent topic is set.
        DiagramElement target = canvas.getElementAt(p.x, p.y);
        CreateMMTopicDnDCommand command = new CreateMMTopicDnDCommand();
        command.setDiagram(editor.getDiagram());
        command.setItems(items);
        // A drop on anything other than a topic, or on empty space, sets no parent, and the
        // command places a floating topic.
        if (target != null && target.getPresentation() instanceof IMMTopicPresentation) {
            command.setParentTopic((IMMTopicPresentation) target.getPresentation());
        }
        // getDropPoint supplies the location that the command uses to place the new topic.
        command.setLocation(getDropPoint(event));
        // The event is sent with an ID of 0 and no modifiers, with the editor component as its
        // source.
        fireCommand(new CommandEvent(editor.getComponent(), 0, "CreateMMTopicDnD", command, 0));
    }
}
