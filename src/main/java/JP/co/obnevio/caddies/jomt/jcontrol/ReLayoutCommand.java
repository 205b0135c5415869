/*
 * Lays out again the branches of the current mind map on the sides of the selected topics. The
 * work runs inside a store transaction when useTransaction is set. Nothing happens without a mind
 * map view or a selected topic.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * マインドマップの、選択したトピックの側 (左右) の枝を並べ直すコマンド。中心のトピックを選ぶと両側を並べ直します。
 */
public class ReLayoutCommand extends BaseCommand {

    @Override
    public void execute() {
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (view == null || !(view.getDiagram() instanceof UMindMapDiagram)) {
            return;
        }
        UMindMapDiagram diagram = (UMindMapDiagram) view.getDiagram();
        // A LinkedHashSet keeps each side once, in selection order, so two topics on the same side
        // cause only one layout.
        Set positions = new LinkedHashSet();
        UPresentation[] selected = view.getSelectedPresentations();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i] instanceof IMMTopicPresentation) {
                // The root topic maps to "center"; every other topic gives its own position
                // string.
                positions.add(selected[i] == diagram.getRoot() ? "center"
                        : ((IMMTopicPresentation) selected[i]).getPosition());
            }
        }
        if (positions.isEmpty()) {
            return;
        }
        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        try {
            if (useTransaction) {
                doc.beginTransaction();
            }
            // "center" overrides the sides: with the root selected, only startLayout("center")
            // runs, whatever else is selected.
            if (positions.contains("center")) {
                diagram.startLayout("center");
            } else {
                for (Object position : positions) {
                    diagram.startLayout((String) position);
                }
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
