/*
 * Resets the selected mind-map elements to their default look by clearing their style maps. Topics
 * are also resized and switched to auto-resize. Every change runs in one store transaction, and
 * the diagram's layout is restarted before the commit when at least one element changed. Selected
 * presentations of any other kind are left as they are. A BadTransactionException is shown and the
 * transaction aborted. Other exceptions abort it and are then reported by the outer catch.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IMMBoundaryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class SetMMDefaultStyleCommand extends BaseCommand {

    @Override
    public void execute() {
        try {
            // The current project and diagram view must exist here; otherwise the exception goes
            // to the outer catch and is reported.
            EntityStore entityStore = AppContext.projectManager.getCurrentProject().doc;
            DiagramView dview = AppContext.applicationContext.getCurrentDiagramView();
            Object[] targets = dview.getSelectedHolders();
            // An empty selection returns before any transaction begins.
            if (targets == null || targets.length == 0) {
                return;
            }
            try {
                entityStore.beginTransaction();
                // Counts only the mind-map presentations that were actually reset.
                int nChanged = 0;
                for (int i = 0; i < targets.length; i++) {
                    // Every selected item must be a PresentationHolder. Otherwise the cast throws and
                    // the whole transaction is aborted.
                    PresentationHolder userObject = (PresentationHolder) targets[i];
                    IUPresentation uPresentation = userObject.getPresentation();
                    if (uPresentation instanceof IMMTopicPresentation) {
                        IMMTopicPresentation mmTopicPresentation = (IMMTopicPresentation) uPresentation;
                        // The style map is cleared before resize, so the resize runs with no
                        // per-element style entries left.
                        mmTopicPresentation.clearStyleMap();
                        mmTopicPresentation.resize();
                        mmTopicPresentation.setAutoResize(true);
                        nChanged++;
                    } else if (uPresentation instanceof IMMEdgePresentation) {
                        IMMEdgePresentation mmEdgePresentation = (IMMEdgePresentation) uPresentation;
                        mmEdgePresentation.clearStyleMap();
                        nChanged++;
                    } else if (uPresentation instanceof IMMLinkPresentation) {
                        IMMLinkPresentation mmLinkPresentation = (IMMLinkPresentation) uPresentation;
                        mmLinkPresentation.clearStyleMap();
                        nChanged++;
                    } else if (uPresentation instanceof IMMBoundaryPresentation) {
                        IMMBoundaryPresentation mmBoundaryPresentation = (IMMBoundaryPresentation) uPresentation;
                        mmBoundaryPresentation.clearStyleMap();
                        nChanged++;
                    }
                }
                if (nChanged > 0) {
                    // The diagram is cast to UMindMapDiagram only when something changed, so a
                    // selection with no mind-map elements never reaches this cast.
                    UMindMapDiagram mindMapDiagram = (UMindMapDiagram) dview.getDiagram();
                    mindMapDiagram.startLayout();
                }
                entityStore.commitTransaction();
            } catch (BadTransactionException ex) {
                ErrorReporter.showException(ex);
                entityStore.abortTransaction();
            } catch (Exception ex) {
                entityStore.abortTransaction();
                throw ex;
            }
        } catch (Exception ex) {
            ErrorReporter.showException(ex);
        }
    }
}
