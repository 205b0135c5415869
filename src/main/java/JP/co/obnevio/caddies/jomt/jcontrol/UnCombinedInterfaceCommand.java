/*
 * Separates a classifier presentation shown as an interface icon from its partner presentations.
 * execute checks for a project store and a valid presentation, wraps unCombine in a transaction
 * when useTransaction is set, and aborts on failure. unCombine first collects the dependency lines
 * joining the presentation to a partner, and the self-dependency models behind them. It deletes
 * those lines and the partners from the diagram in one call. It then removes each such dependency
 * left with no presentation, and finally resets an icon or required-interface notation to normal.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * インターフェースのアイコン表示 (ボールとソケット) の結合を解くコマンド。<br>
 * 分類子の図要素とパートナー (同じモデルの別の図要素) を結ぶ依存関係の線と、パートナーの
 * 図要素を図から外し、結ぶためだけにあった依存関係 (クライアントもサプライヤもそのモデル自身)
 * をモデルから取り除きます。最後に図要素の表記を通常に戻します。
 * インターフェースのステレオタイプを外す前に、呼び出し側のトランザクションの中で使います。
 */
public class UnCombinedInterfaceCommand extends BaseCommand {

    /**
     * Must be set before execute; if it is null or invalid, execute returns without changes and
     * without setting a status.
     */
    private IClassifierPresentation presentation;

    /**
     * 結合を解く分類子の図要素を設定します。
     *
     * @param presentation 分類子の図要素
     */
    public void setPresentation(IClassifierPresentation presentation) {
        this.presentation = presentation;
    }

    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentProject() != null
                ? AppContext.projectManager.getCurrentProject().doc : null;
        if (store == null || presentation == null || !presentation.isValid()) {
            return;
        }
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            unCombine(store);
            if (useTransaction) {
                store.commitTransaction();
            }
        } catch (BadTransactionException e) {
            if (useTransaction) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            ErrorReporter.showException(e);
        } catch (RuntimeException e) {
            if (useTransaction) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            throw e;
        }
    }

    private void unCombine(EntityStore store) {
        UModelElement model = presentation.getModel();
        List partners = presentation.getPartner();
        List links = new ArrayList();
        // Only dependency lines among the presentation's clients that touch a partner at either
        // end are collected.
        for (Iterator it = presentation.getClients().iterator(); it.hasNext();) {
            Object o = it.next();
            if (o instanceof IDependencyPresentation) {
                IDependencyPresentation link = (IDependencyPresentation) o;
                if (partners.contains(link.getSourcePresentation())
                        || partners.contains(link.getTargetPresentation())) {
                    links.add(link);
                }
            }
        }
        List dependencies = new ArrayList();
        for (Iterator it = links.iterator(); it.hasNext();) {
            UModelElement linkModel = ((IUPresentation) it.next()).getModel();
            // Only dependencies whose single client and single supplier are the model itself
            // qualify; each is kept once, since several lines can share one model.
            if (linkModel instanceof UDependency && isSelfDependency((UDependency) linkModel, model)
                    && !dependencies.contains(linkModel)) {
                dependencies.add(linkModel);
            }
        }

        DeleteFromDgmCommand delete = new DeleteFromDgmCommand();
        // Lines and partners are deleted together from the presentation's own diagram.
        List removed = new ArrayList(links);
        removed.addAll(partners);
        delete.deletePresentations(store, presentation.getDiagram(), removed);

        // The store is set on SimpleUmlUtil before getSimpleUml is used for the removals.
        SimpleUmlUtil.setEntityStore(store);
        for (Iterator it = dependencies.iterator(); it.hasNext();) {
            UDependency dependency = (UDependency) it.next();
            // A dependency that still has any presentation keeps its model; only those left with
            // none are removed.
            if (dependency.getPresentations().isEmpty()) {
                SimpleUmlUtil.getSimpleUml(dependency).remove();
            }
        }

        int notation = presentation.getNotationType();
        // Any other notation is left unchanged.
        if (notation == IJomtPresentation.NOTATION_ICON
                || notation == IClassifierPresentation.NOTATION_REQUIRED_INTERFACE) {
            presentation.setNotationType(IJomtPresentation.NOTATION_NORMAL);
        }
    }

    /**
     * 依存関係のクライアントもサプライヤも model かどうか。
     */
    private static boolean isSelfDependency(UDependency dependency, UModelElement model) {
        List clients = dependency.getClient();
        List suppliers = dependency.getSupplier();
        // Example: client [M] and supplier [M] give true; client [M, N] or supplier [N] give
        // false; a null model always gives false.
        return model != null && clients.size() == 1 && clients.get(0) == model
                && suppliers.size() == 1 && suppliers.get(0) == model;
    }
}
