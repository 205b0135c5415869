/*
 * Folds or unfolds mind map topics inside a transaction on the current project's store. A target
 * topic can be given directly through setTopic, or by id through setArgument, which looks it up
 * among the current mind map diagram's presentations. With no target, execute works on the topics
 * selected in the current diagram view. After any change the owning mind map is laid out again,
 * and the transaction is ended while the presentation editor's width is held at 2.
 * setNoTransaction turns off every begin, end and abort call, so the change can run inside a
 * transaction the caller controls.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.UpdateState;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.PresentationEditor;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.Iterator;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * マインドマップの閉じたトピックか展開したトピックを制御するコマンド
 * 画面上の表現からだけではなく、
 * モデル管理からの選択もサポートする。
 */
public class OpenCloseMMTopicCommand extends BaseCommand {

    /** 閉じるか否かを操作するトピック */
    private IMMTopicPresentation topic = null;
    /** コマンドの生成時にトランザクション制御しないケース */
    private boolean noTransaction = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public void setArgument(String id) {
        // A null id leaves any topic set earlier unchanged, and so does an id that matches no
        // topic or a current view that is not a mind map.
        if (id == null) {
            return;
        }
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (view != null && view.getDiagram() instanceof UMindMapDiagram) {
            UMindMapDiagram diagram =
                    ((UMindMapDiagram) view.getDiagram());
            List presentations =
                    ((UMindMapDiagram) diagram).getPresentations();
            // The first topic presentation whose id equals the argument is taken, and the search
            // stops there.
            for (Iterator iter = presentations.iterator(); iter.hasNext();) {
                Object uml =  iter.next();
                if (uml instanceof IMMTopicPresentation
                        && (((IMMTopicPresentation) uml).getId().equals(id))) {
                    topic = ((IMMTopicPresentation) uml);
                    break;
                }
            }
        }
    }

    public void setTopic(IMMTopicPresentation target) {
        topic = target;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {

        try {
            EntityStore store = AppContext.projectManager.getCurrentStore();
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();

            UpdateState.begin();
            try {
                if (!noTransaction) {
                    store.beginTransaction();
                }

                int changedCount = 0;
                boolean isFolded = false;
                // A directly set topic is toggled unconditionally, without the root and childless
                // checks that apply on the selection path.
                if (topic != null) {
                    boolean isSelectedTopicFolded = topic.isFolded();
                    topic.setFolded(!isSelectedTopicFolded);
                    changedCount++;
                } else {
                    Object[] selectedElements = view.getSelection();
                    // With nothing selected there is nothing to do, so the transaction begun above
                    // is aborted before returning; UpdateState.end still runs in the outer
                    // finally.
                    if ((selectedElements == null) || (selectedElements.length == 0)) {
                        if (!noTransaction) {
                            store.abortTransaction();
                        }
                        return;
                    }

                    for (int i = 0; i < selectedElements.length; i++) {
                        // Every selected object must be an PresentationHolder. Otherwise the cast
                        // throws, the transaction is aborted and the error reaches the outer
                        // handler.
                        Object o = ((PresentationHolder) selectedElements[i]).getPresentation();
                        if (o instanceof IMMTopicPresentation) {
                            IMMTopicPresentation p = (IMMTopicPresentation) o;
                            // ルートノードと子ノードのいないトピックは処理しない。
                            if (p.isTop() || p.getChildren().size() == 0) {
                                continue;
                            }
                            // The first eligible topic decides the direction for all of them. If A
                            // is folded and B is not, isFolded becomes false at A and both end
                            // unfolded, so a mixed selection is made uniform.
                            if (changedCount == 0) {
                                isFolded = !p.isFolded();
                            }
                            p.setFolded(isFolded);
                            changedCount++;
                        }
                    }
                }
                // Layout restarts only when something changed, using the set topic's diagram first
                // and otherwise the current view's diagram.
                if (changedCount > 0) {
                    UMindMapDiagram diagram = null;
                    if (topic != null && topic.getDiagram() instanceof UMindMapDiagram) {
                        diagram = ((UMindMapDiagram) topic.getDiagram());
                    } else if (view != null && view.getDiagram() instanceof UMindMapDiagram) {
                        diagram = ((UMindMapDiagram) view.getDiagram());
                    }
                    if (diagram != null) {
                        ((UMindMapDiagram) diagram).startLayout();
                    }
                }

                PresentationEditor presenationEditor = null;
                // A failure to reach the presentation editor is ignored; the width is then neither
                // changed nor restored.
                try {
                    presenationEditor =
                            AppContext.applicationContext.getMainFrame().getPresentationEditor();
                } catch (Exception ex) {
                }

                // The old width is saved and 2 is set only while the transaction ends; the finally
                // block restores it even when endTransaction throws.
                int width = 2;
                if (null != presenationEditor) {
                    width = presenationEditor.getWidth();
                    presenationEditor.setWidth(2);
                }
                try {
                    if (!noTransaction) {
                        store.endTransaction();
                    }
                } finally {
                    if (null != presenationEditor) {
                        presenationEditor.setWidth(width);
                    }
                }
            } catch (BadTransactionException ex2) {
                // A failed transaction is reported here and aborted, and execute then returns
                // normally.
                ErrorReporter.showException(ex2);
                if (!noTransaction) {
                    store.abortTransaction();
                }
            } catch (Exception ex2) {
                // Any other failure aborts the transaction and is rethrown to the outer catch,
                // which reports it.
                if (!noTransaction) {
                    store.abortTransaction();
                }
                throw ex2;
            }
        } catch (Exception ex) {
            ErrorReporter.showException(ex);
        } finally {
            UpdateState.end();
        }
    }

    /**
     * とじる操作を行う際に、トランザクション制御を行わない場合は
     * setNoTransactionを呼び出す。
     * 
     * @param noTransaction
     *            <code>true</code>の場合はトランザクション無しで制御する
     */
    public void setNoTransaction(boolean noTransaction) {
        this.noTransaction = noTransaction;
    }
}
