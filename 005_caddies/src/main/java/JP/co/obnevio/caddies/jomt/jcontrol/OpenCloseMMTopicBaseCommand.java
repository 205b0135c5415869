/*
 * Base for commands that act on the mind-map topics selected in the current diagram view. execute
 * first checks that the current view shows a mind map and stores that diagram. It then puts the
 * selected topic presentations into the protected topicPresentations list. Inside an update state,
 * and a transaction when it begins one itself, it calls the subclass hook applyToTopics, starts a
 * layout and commits. Subclasses read mindMapDiagram and topicPresentations from applyToTopics,
 * and both are set just before that call. An exception is shown to the user and aborts any
 * transaction this command began.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jsystem.core.UpdateState;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.ViewSettings;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public abstract class OpenCloseMMTopicBaseCommand extends BaseCommand {

    /**
     * Set by execute before applyToTopics runs, and left as before when execute stops because
     * there is no mind-map view.
     */
    protected UMindMapDiagram mindMapDiagram;

    /**
     * Topic presentations from the current selection, in selection order, with at least one
     * element whenever applyToTopics is called.
     */
    protected List topicPresentations;

    private DiagramView diagramView;

    /**
     * 実行します。
     */
    @Override
    public void execute() {
        EntityStore doc = ProjectManager.getInstance().getCurrentStore();
        // A transaction is begun and committed here only if useTransaction is set and none is
        // open yet, so an enclosing transaction is joined instead.
        boolean isOwnTransaction = useTransaction && !doc.isInTransaction();

        diagramView = AppContext.applicationContext.getCurrentDiagramView();
        // Stops with no change when no diagram is open or it is not a mind map, so subclass code
        // can assume a mind map.
        if (diagramView == null
                || !ModelKindUtil.isMindMapDiagram(diagramView.getDiagram())) {
            return;
        }
        mindMapDiagram = (UMindMapDiagram) diagramView.getDiagram();
        topicPresentations = getTopicPresentations();
        // A null or empty result ends the command before any update state or transaction is
        // opened.
        if (CollectionUtils.isEmpty(topicPresentations)) {
            return;
        }

        try {
            UpdateState.begin();
            if (isOwnTransaction) {
                doc.beginTransaction();
            }

            // Subclass changes happen inside the update state and transaction, so an exception
            // from them reaches the catch below and aborts the transaction.
            applyToTopics();

            ((UMindMapDiagram) diagramView.getDiagram()).startLayout();

            // the view mode is set to 2 while the transaction is committed
            ViewSettings settings = AppContext.applicationContext.getViewSettings();
            // The previous mode is saved so the finally below can restore it even when the commit
            // throws.
            int layoutMode = 2;
            if (settings != null) {
                layoutMode = settings.getMode();
                settings.setMode(2);
            }

            try {
                if (isOwnTransaction) {
                    doc.commitTransaction();
                }
            } finally {
                if (settings != null) {
                    settings.setMode(layoutMode);
                }
            }
        } catch (Exception e) {
            // A commit failure also lands here, after the inner finally has restored the mode.
            ErrorReporter.showException(e);

            if (isOwnTransaction) {
                doc.abortTransaction();
            }
        } finally {
            // Pairs with UpdateState.begin above on every path, including a failure.
            UpdateState.end();
        }
    }

    /**
     * 実行します。
     */
    protected abstract void applyToTopics();

    /**
     * Returns null when the view has no selection array. Otherwise it keeps only holders whose
     * presentation is a topic, so a selection of a topic holder, a non-holder object and a holder
     * of another presentation kind gives a one-element list.
     */
    private List getTopicPresentations() {
        Object[] presentationHolders = diagramView.getSelection();
        if (presentationHolders == null) {
            return null;
        }
        return Arrays.asList(presentationHolders)
                .stream()
                .filter(PresentationHolder.class::isInstance)
                .map(PresentationHolder.class::cast)
                .map(it -> it.getPresentation())
                .filter(IMMTopicPresentation.class::isInstance)
                .map(IMMTopicPresentation.class::cast)
                .collect(Collectors.toList());
    }

}
