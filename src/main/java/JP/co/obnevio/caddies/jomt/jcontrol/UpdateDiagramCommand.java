/*
 * Fits a diagram's presentations to its style. Every mind-map topic presentation is resized, and a
 * mind-map diagram is then laid out again, all in one transaction when useTransaction is set.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 図のスタイルが変わった後で、図の要素をスタイルに合わせ直すコマンド。
 * マインドマップでは、トピックの大きさをスタイルに合わせ、トピックを並べ直します。
 */
public class UpdateDiagramCommand extends BaseCommand {

    private UDiagram diagram;

    /**
     * 対象の図を設定します。
     *
     * @param diagram 図
     */
    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    @Override
    public void execute() {
        if (diagram == null) {
            return;
        }
        // Needs a current project; a null diagram returns before the project is read.
        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        try {
            if (useTransaction) {
                doc.beginTransaction();
            }
            // Loops over a copy, so presentations added or removed during resize do not disturb
            // the iteration.
            for (Iterator i = new ArrayList(diagram.getPresentations()).iterator(); i.hasNext();) {
                Object o = i.next();
                if (o instanceof IMMTopicPresentation) {
                    ((IMMTopicPresentation) o).resize();
                }
            }
            // Layout runs after the resizing, so it sees the new topic sizes.
            if (diagram instanceof UMindMapDiagram) {
                ((UMindMapDiagram) diagram).startLayout();
            }
            if (useTransaction) {
                doc.commitTransaction();
            }
        } catch (RuntimeException e) {
            if (useTransaction) {
                doc.abortTransaction();
            }
            throw e;
        }
    }
}
