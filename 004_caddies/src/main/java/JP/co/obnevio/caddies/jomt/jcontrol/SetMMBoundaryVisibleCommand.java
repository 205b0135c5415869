/*
 * Shows, hides or toggles the boundary drawn around mind-map topics. When no targets were preset,
 * execute takes the current view's selection and keeps only topics that are not the top one. For
 * each topic, shouldShowBoundary decides the wanted state and setBoundaryVisible creates or
 * removes the boundary. The mind-map layout is then restarted once for the diagram instead of once
 * per topic. The inherited useTransaction flag decides whether the store transaction is opened
 * here. visibilitySpecified and visibility choose between an explicit value and a toggle.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IMMBoundaryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMBoundaryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MindMapUtil;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.List;

public class SetMMBoundaryVisibleCommand extends SetVisibleCommand {

    @Override
    public void execute() {
        // The store is registered with SimpleUmlUtil before setBoundaryVisible obtains a
        // SimpleDiagram wrapper.
        EntityStore entityStore = AppContext.projectManager.getCurrentProject().doc;
        try {
            SimpleUmlUtil.setEntityStore(entityStore);
            UDiagram diagram = null;
            // A caller may preset targetPresentations; only when it is null are the current view's
            // selection and diagram read.
            if (targetPresentations == null) { 
                DiagramView dview = AppContext.applicationContext.getCurrentDiagramView();
                if (dview != null) {
                    diagram = dview.getDiagram();
                    targetPresentations = dview.getSelectedPresentations();
                }
            }
            IMMTopicPresentation[] mmTopicPresentations = filterTopics(targetPresentations);
            // A null or empty filtered list returns before any transaction begins.
            if (mmTopicPresentations == null || mmTopicPresentations.length == 0) {
                return;
            } 
            try {
                if (useTransaction) {
                    entityStore.beginTransaction();
                }
                for (int i = 0; i < mmTopicPresentations.length; i++) {
                    IMMTopicPresentation mmTopic = mmTopicPresentations[i];
                    boolean showBoundary = shouldShowBoundary(mmTopic);
                    // startLayout is false here so individual topics do not each trigger a layout;
                    // the diagram is laid out once after the loop.
                    setBoundaryVisible(entityStore, mmTopic, showBoundary, false);
                }
                if (ModelKindUtil.isMindMapDiagram(diagram)) {
                    ((UMindMapDiagram) diagram).startLayout();
                }
                if (useTransaction) {
                    entityStore.commitTransaction();
                }
            } catch (BadTransactionException ex) {
                ErrorReporter.showException(ex);
                if (useTransaction) {
                    entityStore.abortTransaction();
                }
            } catch (Exception ex) {
                if (useTransaction) {
                    entityStore.abortTransaction();
                }
                throw ex;
            } finally {}
        } catch (Exception ex) {
            ErrorReporter.showException(ex);
        }
    }

    /**
     * Creates a boundary only when visible is requested and the topic has none, and removes it
     * only when hidden is requested and one exists; a request matching the current state changes
     * nothing. A new boundary gets the topic's depth plus 3, so a topic at depth 2 gives 5. It is
     * linked to the topic in both directions, added to the store, added to the topic's diagram
     * through its SimpleDiagram wrapper and then marked visible. With startLayout true, a mind-map
     * diagram is laid out afterwards.
     */
    public void setBoundaryVisible(EntityStore entityStore,
            IMMTopicPresentation mmTopic,
            boolean visible,
            boolean startLayout) throws IllegalModelTypeException {
        IMMBoundaryPresentation currentBoundaryPresentation = mmTopic.getBoundary();
        if (visible && currentBoundaryPresentation == null) {
            IMMBoundaryPresentation mmBoundary = new MMBoundaryPresentation();
            mmBoundary.setDepth(mmTopic.getDepth() + 3);
            mmBoundary.setTopic(mmTopic);
            mmTopic.setBoundary(mmBoundary);
            entityStore.add(mmBoundary);
            SimpleDiagram simpleDiagram = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(mmTopic.getDiagram());
            simpleDiagram.addPresentation(mmBoundary, null);
            setVisible(mmBoundary, visible);
        } else if (!visible && currentBoundaryPresentation != null) {
            currentBoundaryPresentation.remove();
        }
        if (startLayout) {
            UDiagram diagram = mmTopic.getDiagram();
            if (ModelKindUtil.isMindMapDiagram(diagram)) {
                ((UMindMapDiagram) diagram).startLayout();
            }
        }
    }

    private boolean shouldShowBoundary(IMMTopicPresentation mmTopic) {
        boolean hasBoundary = MindMapUtil.hasBoundary(mmTopic);
        // an explicitly given visibility wins; otherwise the current state is toggled
        if (visibilitySpecified) {
            return visibility;
        }
        return !hasBoundary;
    }

    /**
     * Returns null for null input. Otherwise it returns an array, possibly empty, holding only the
     * presentations accepted by isTargetPresentation.
     */
    private IMMTopicPresentation[] filterTopics(IUPresentation[] uPresentations) {
        if (uPresentations == null) {
            return null;
        }
        List<IMMTopicPresentation> presentationList = new ArrayList<IMMTopicPresentation>();
        for (int i = 0; i < uPresentations.length; i++) {
            if (isTargetPresentation(uPresentations[i])) {
                presentationList.add((IMMTopicPresentation) uPresentations[i]);
            }
        }
        return presentationList.toArray(new MMTopicPresentation[0]);
    }

    @Override
    protected boolean isTargetPresentation(IUPresentation uPresentation) {
        if (uPresentation instanceof IMMTopicPresentation) {
            // The top topic never gets a boundary from this command.
            return !((IMMTopicPresentation) uPresentation).isTop();
        }
        return false;
    }

    @Override
    protected boolean isVisible(IUPresentation uPresentation) {
        return ((IMMBoundaryPresentation) uPresentation).isVisible();
    }

    @Override
    protected void setVisible(IUPresentation uPresentation, boolean visibleFlag) {
        // Visibility is stored on the boundary's topic through MindMapUtil, not on the boundary
        // presentation itself.
        MindMapUtil.setBoundaryVisible(((IMMBoundaryPresentation) uPresentation).getTopic(), visibleFlag);
    }
}
