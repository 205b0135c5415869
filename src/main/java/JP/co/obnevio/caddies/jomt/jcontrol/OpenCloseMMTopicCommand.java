/*
 * Toggles folding of mind-map topics inside an update state and, unless disabled, a transaction.
 * When one topic is set through setTopicPresentation or setArgument, only that topic's folded flag
 * is flipped. Otherwise each selected holder whose presentation is a non-top topic with children
 * gets the same new flag: the opposite of the first such topic's flag. When any flag changed, a
 * layout of the mind map starts. The commit then runs with the view settings mode switched, and
 * the mode is restored afterwards. A transaction error is shown and aborts the transaction this
 * command began. Other exceptions abort it, are rethrown and are shown by the outer handler.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jsystem.core.UpdateState;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.ViewSettings;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.Iterator;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * Handler클래스. Presentation의 open을 실행한다.
 * Handler class. Perform the open in the Presentation.
 */
public class OpenCloseMMTopicCommand extends BaseCommand {

    /**
     * Open / Close 대상인 IMMTopicPresentation.
     * The IMMTopicPresentation of open / close the target.
     * <code>null</code> 인 경우 선택된 모든 Presentation을 대상으로 한다.
     * If <code>null</code> is applied to all selected Presentation.
     */
    private IMMTopicPresentation topicPresentation = null;

    
    /**
     * トランザクション不要
     */
    private boolean transactionDisabled = false;

    /**
     * Presentation를 세팅합니다.
     * Set the Presentation.
     * @param topicPresentation Open/Close대상인 Presentation.
     *                          Open / Close Presentation of target.
     */
    public void setTopicPresentation(IMMTopicPresentation topicPresentation) {
        // Never cleared by execute, so a reused instance toggles the same topic again.
        this.topicPresentation = topicPresentation;
    }

    /**
     * ID에 대응한 Presentation을 세트합니다.
     * Set the Presentation corresponding to the ID.
     * @param id Presentation의 ID.
     *           Presentation ID.
     */
    @Override
    public void setArgument(String id) {
        // A null id leaves any topic set earlier in place.
        if (id != null) {
            DiagramView diagramView = AppContext.applicationContext.getCurrentDiagramView();
            if (diagramView == null) {
                return;
            }
            // Only a mind map's presentations are searched, and other diagrams leave the target
            // unchanged.
            if (!(diagramView.getDiagram() instanceof UMindMapDiagram)) {
                return;
            }
            List uPresentations = ((UMindMapDiagram) diagramView
                    .getDiagram()).getPresentations();
            for (Iterator iter = uPresentations.iterator(); iter
                    .hasNext();) {
                Object obj = iter.next();
                if (obj instanceof IMMTopicPresentation) {
                    IMMTopicPresentation theNode = (IMMTopicPresentation) obj;
                    // The first topic whose id matches wins. If none matches, topicPresentation
                    // keeps its previous value, and a null value makes execute act on the
                    // selection.
                    if (theNode.getId().equals(id)) {
                        this.topicPresentation = theNode;
                        break;
                    }
                }
            }
        }
    }

    /**
     * 実行します。
     * Run.
     */
    @Override
    public void execute() {
        try {
            EntityStore doc = ProjectManager.getInstance().getCurrentStore();
            DiagramView diagramView2 = AppContext.applicationContext.getCurrentDiagramView();
            UpdateState.begin();
            try {
                // When disabled, this command never begins, commits or aborts a transaction.
                if (!transactionDisabled) {
                    doc.beginTransaction();
                }

                int counter = 0;
                boolean folding = false;
                if (topicPresentation != null) {
                    // An explicit topic is flipped without the top-topic and has-children checks
                    // that apply to selected topics.
                    boolean nowFolded = topicPresentation.isFolded();
                    topicPresentation.setFolded(!nowFolded);
                    counter++;
                } else {
                    Object[] presentations = diagramView2.getSelectedHolders();
                    // An empty selection aborts the transaction just begun before returning, and
                    // the outer finally still ends the update state.
                    if (presentations == null || presentations.length == 0) {
                        if (!transactionDisabled) {
                            doc.abortTransaction();
                        }
                        return;
                    }
                    for (int i = 0; i < presentations.length; i++) {
                        PresentationHolder ph = (PresentationHolder) presentations[i];
                        IUPresentation up = ph.getPresentation();
                        if (up instanceof IMMTopicPresentation) {
                            IMMTopicPresentation cp = (IMMTopicPresentation) up;
                            // Top topics and topics without children are skipped and not counted.
                            if (!cp.isTop()
                                    && cp.getChildren().size() != 0) {
                                // The first qualifying topic sets the direction for all. Example:
                                // with a folded topic and then an open topic selected, folding
                                // becomes false and both end up open.
                                if (counter == 0) {
                                    folding = !cp.isFolded();
                                }
                                cp.setFolded(folding);
                                counter++;
                            }
                        }
                    }
                }
                // Layout starts only when at least one folded flag changed.
                if (diagramView2 != null
                        && diagramView2.getDiagram() instanceof UMindMapDiagram
                        && counter > 0) {
                    ((UMindMapDiagram) diagramView2.getDiagram())
                            .startLayout();
                }
                ViewSettings settings = null;
                // A failure to read the settings is ignored, and settings stays null, so the mode
                // is neither switched nor restored.
                try {
                    settings = AppContext.applicationContext.getViewSettings();
                } catch (Exception e) {
                }
                // the view mode is set to 2 while the transaction is committed
                int layoutMode = 2;
                if (settings != null) {
                    layoutMode = settings.getMode();
                    settings.setMode(2);
                }
                try {
                    if (!transactionDisabled) {
                        doc.commitTransaction();
                    }
                } finally {
                    if (settings != null) {
                        settings.setMode(layoutMode);
                    }
                }
            } catch (BadTransactionException e) {
                ErrorReporter.showException(e);
                if (!transactionDisabled) {
                    doc.abortTransaction();
                }
            } catch (Exception e) {
                if (!transactionDisabled) {
                    doc.abortTransaction();
                }
                throw e;
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        } finally {
            // Ends the update state on every path, including the early return on an empty
            // selection.
            UpdateState.end();
        }
    }

    /**
     * トランザクションを不要に設定します。
     * @param transactionDisabled 不要な場合はtrue
     */
    public void setTransactionDisabled(boolean transactionDisabled) {
        // Takes effect only if set before execute, which reads it at each transaction step.
        this.transactionDisabled = transactionDisabled;
    }
}
