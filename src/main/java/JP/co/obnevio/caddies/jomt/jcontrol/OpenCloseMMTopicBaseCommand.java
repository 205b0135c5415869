/*
 * Base for commands that act on the topics selected in a mind map editor. execute checks that the
 * current diagram view shows a mind map and collects the selected topic presentations. Only then
 * does it call the subclass's applyToTopics, inside UpdateState and, when needed, a store
 * transaction. The view, the diagram and the topics are stored in fields first, so applyToTopics
 * can read mindMapDiagram and selectedTopics. After the subclass runs, the mind map is laid out
 * again and the transaction is committed with the view settings' mode held at 2.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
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

/**
 * マインドマップ中心トピックのアクションクラス。
 * 
 */
public abstract class OpenCloseMMTopicBaseCommand extends BaseCommand {

    /** エディタ */
    private DiagramView editor;

    /** マインドマップ */
    protected UMindMapDiagram mindMapDiagram;

    /** 選択されたトピック */
    protected List selectedTopics;

    @Override
    public void execute() {

        EntityStore store = AppContext.projectManager.getCurrentProject().doc;

        // A transaction is started here only if the command is useTransaction and none is already
        // open; inside an outer transaction, that one is reused.
        boolean transactionRequired = useTransaction && !store.isInTransaction();

        editor = AppContext.applicationContext.getCurrentDiagramView();
        // No view, a diagram that is not a mind map, or a selection without any topic ends the
        // command before UpdateState or the transaction starts.
        if (editor == null || !ModelKindUtil.isMindMapDiagram(editor.getDiagram())) {
            return;
        }
        mindMapDiagram = (UMindMapDiagram) editor.getDiagram();
        selectedTopics = getSelectedTopics();
        if (CollectionUtils.isEmpty(selectedTopics)) {
            return;
        }
        try {
            UpdateState.begin();
            if (transactionRequired) {
                store.beginTransaction();
            }

            // Layout restarts right after the subclass changes the topics and before the commit.
            applyToTopics();

            ((UMindMapDiagram) editor.getDiagram()).startLayout();
            ViewSettings settings = AppContext.applicationContext.getViewSettings();
            // The current mode is saved and 2 is set only for the commit; the finally block puts
            // it back even when commitTransaction throws.
            int layoutMode = 2;
            if (null != settings) {
                layoutMode = settings.getMode();
                settings.setMode(2);
            }
            try {
                if (transactionRequired) {
                    store.commitTransaction();
                }
            } finally {
                if (null != settings) {
                    settings.setMode(layoutMode);
                }
            }
        } catch (Exception ex) {
            // The error is shown, and the transaction is aborted only if this command began it, so
            // an outer transaction is left to its owner.
            ErrorReporter.showException(ex);
            if (transactionRequired) {
                store.abortTransaction();
            }
        } finally {
            UpdateState.end();
        }
    }

    /**
     * 選択したトピックに適応
     */
    protected abstract void applyToTopics();

    /**
     * 選択されたトピックを取得。
     * 
     * @return the selected topics
     */
    private List getSelectedTopics() {
        Object[] objects = editor.getSelectedHolders();
        if (objects == null) {
            return null;
        }
        // Keeps only holders whose presentation is a mind map topic. A selection of a topic
        // holder, an object that is not a holder and a holder of some other presentation gives a
        // one-element list.
        return Arrays.asList(objects).stream()
                .filter(PresentationHolder.class::isInstance)
                .map(PresentationHolder.class::cast)
                .map(PresentationHolder::getPresentation)
                .filter(IMMTopicPresentation.class::isInstance)
                .map(IMMTopicPresentation.class::cast)
                .collect(Collectors.toList());
    }
}
