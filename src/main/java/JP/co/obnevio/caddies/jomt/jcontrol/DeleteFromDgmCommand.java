/*
 * Removes figures from a diagram while leaving model elements alone. execute resolves the store,
 * falls back to the current view's selection and diagram, and wraps deletePresentations in a
 * transaction when useTransaction is on. deletePresentations runs inside whatever transaction the
 * caller holds. It orders every target after everything that depends on it, notifies observers,
 * then removes in that order. A mind-map topic whose parent edge is deleted but which is not
 * itself deleted is detached and becomes a floating topic.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationContainer;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 図要素を図から削除するコマンド。モデル要素は削除しない。<br>
 * 図要素に依存する図要素 (クライアント。つながっている線やラベルなど) も一緒に図から削除する。
 * 図要素が設定されていなければ現在の図で選択されている図要素を削除する。
 */
public class DeleteFromDgmCommand extends BaseCommand {

    /** 削除する図要素 */
    protected IUPresentation[] presentations;

    /** 図要素のある図 */
    protected UDiagram diagram;

    /**
     * 削除する図要素を設定します。
     *
     * @param presentations 図要素
     */
    public void setPresentations(IUPresentation[] presentations) {
        this.presentations = presentations;
    }

    /**
     * 図要素のある図を設定します。
     *
     * @param diagram 図
     */
    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    @Override
    public void execute() {
        // With no open project there is no store, and the command does nothing and leaves its
        // status unchanged.
        EntityStore store = AppContext.projectManager.getCurrentProject() != null
                ? AppContext.projectManager.getCurrentProject().doc : null;
        if (store == null) {
            return;
        }
        // The current view's selection stands in only when no figures were set; a diagram set
        // explicitly is kept even then.
        if (presentations == null && AppContext.applicationContext != null) {
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            if (view != null) {
                presentations = view.getSelectedPresentations();
                if (diagram == null) {
                    diagram = view.getDiagram();
                }
            }
        }
        if (presentations == null || presentations.length == 0) {
            return;
        }
        // A read-only diagram makes the command a no-op without any error or status change.
        if (diagram != null && diagram.isReadOnly()) {
            return;
        }
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            deletePresentations(store, diagram, presentations);
            if (useTransaction) {
                store.commitTransaction();
            }
        } catch (BadTransactionException e) {
            // Store transaction errors roll back, mark the command failed and are shown to the
            // user; other runtime errors also roll back and mark failure, but are rethrown.
            if (useTransaction) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            ErrorReporter.showException(e);
            return;
        } catch (RuntimeException e) {
            if (useTransaction) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            throw e;
        }
        // Views are refreshed only after a transaction this command committed itself.
        if (useTransaction && AppContext.diagramUpdater != null) {
            AppContext.diagramUpdater.refreshView(true);
        }
    }

    /**
     * 呼び出し側のトランザクションの中で、図要素とそのクライアントを図から削除します。
     *
     * @param store ストア
     * @param diagram 図要素のある図 (図要素が図を知らない場合に使う)
     * @param targets 削除する図要素
     */
    public void deletePresentations(EntityStore store, UDiagram diagram, IUPresentation[] targets) {
        // Holds every figure to delete exactly once, with dependents placed before the figures
        // they depend on.
        List ordered = new ArrayList();
        for (int i = 0; i < targets.length; i++) {
            collectClientsFirst(targets[i], ordered);
        }
        // Observers are told about the full expanded set, clients included, before anything is
        // removed.
        EntityEditNotifier.getInstance().preDeletePresentations(
                (IUPresentation[]) ordered.toArray(new IUPresentation[ordered.size()]));
        // 親との線だけを削除するトピックは、親から外れて図の浮いたトピックになります
        List detached = new ArrayList();
        for (Iterator it = ordered.iterator(); it.hasNext();) {
            Object p = it.next();
            // A topic is detached only if its edge is being deleted and the topic itself is not in
            // the ordered list, so a topic deleted together with its edge is not floated; this
            // pass runs before any removal.
            if (p instanceof IMMEdgePresentation && ((IUPresentation) p).getDiagram() instanceof UMindMapDiagram) {
                for (Object t : ((IUPresentation) p).getDiagram().getPresentations()) {
                    if (t instanceof IMMTopicPresentation && ((IMMTopicPresentation) t).getEdge() == p
                            && !ordered.contains(t)) {
                        detached.add(t);
                    }
                }
            }
        }
        for (Iterator it = ordered.iterator(); it.hasNext();) {
            IUPresentation p = (IUPresentation) it.next();
            // Figures that are no longer valid are skipped instead of being removed again.
            if (!p.isValid()) {
                continue;
            }
            // The figure's own diagram wins, and the diagram argument is only a fallback; a figure
            // with neither is left in place.
            UDiagram owner = p.getDiagram() != null ? p.getDiagram() : diagram;
            if (owner == null) {
                continue;
            }
            if (p instanceof IJomtPresentation) {
                IJomtPresentation jp = (IJomtPresentation) p;
                // A figure held by a PresentationContainer is taken out of that container before
                // it is removed from the diagram.
                if (jp.getContainer() instanceof PresentationContainer) {
                    ((PresentationContainer) jp.getContainer()).removeSubElement(jp);
                }
            }
            new SimpleDiagram(store, owner).removePresentation(p);
        }
        for (Iterator it = detached.iterator(); it.hasNext();) {
            IMMTopicPresentation topic = (IMMTopicPresentation) it.next();
            // Each change is recorded with the store before the topic and its old parent are
            // modified.
            EntityStore.recordChange(topic);
            if (topic.getParent() != null) {
                EntityStore.recordChange(topic.getParent());
                topic.getParent().removeChildren(topic);
            }
            // Parent and edge are both cleared before the topic is registered as floating in its
            // mind-map diagram.
            topic.setParent(null);
            topic.setEdge(null);
            ((UMindMapDiagram) topic.getDiagram()).addFloatingTopic(topic);
        }
    }

    /**
     * 呼び出し側のトランザクションの中で、図要素とそのクライアントを図から削除します。
     *
     * @param store ストア
     * @param diagram 図要素のある図
     * @param targets 削除する図要素 (IUPresentation のリスト)
     */
    public void deletePresentations(EntityStore store, UDiagram diagram, List targets) {
        // Converts the list and delegates; every element must be an IUPresentation, or toArray
        // throws ArrayStoreException.
        deletePresentations(store, diagram,
                (IUPresentation[]) targets.toArray(new IUPresentation[targets.size()]));
    }

    /**
     * クライアントを先に、図要素を後に並べます。図要素を外すとクライアントとのつながりが切れるので、
     * クライアントから順に外します。
     */
    private static void collectClientsFirst(IUPresentation p, List ordered) {
        // Figures already listed return at once, which stops cycles and keeps shared clients from
        // being listed twice.
        if (p == null || ordered.contains(p)) {
            return;
        }
        // The figure is listed before its dependents as a placeholder, so a cycle leading back to
        // it stops at the contains check. Example: box A whose edge E has label L as client builds
        // [A,E,L], then E moves to give [A,L,E], then A moves to give [L,E,A].
        ordered.add(p);
        int at = ordered.size() - 1;
        Object[] clients = p.getClients().toArray();
        for (int i = 0; i < clients.length; i++) {
            collectClientsFirst((IUPresentation) clients[i], ordered);
        }
        // マインドマップのトピックには、親との線と子のトピックが依存します
        if (p instanceof IMMTopicPresentation) {
            // Topics also pull in their parent edge and all child topics, and the children
            // recurse, so deleting a topic removes its whole subtree of figures.
            collectClientsFirst(((IMMTopicPresentation) p).getEdge(), ordered);
            Object[] children = ((IMMTopicPresentation) p).getChildren().toArray();
            for (int i = 0; i < children.length; i++) {
                collectClientsFirst((IUPresentation) children[i], ordered);
            }
        }
        // クライアントの後ろへ移す
        ordered.remove(at);
        // Nested calls only remove and re-add entries after index at, so p is still at that index
        // when it is moved to the end.
        ordered.add(p);
    }
}
