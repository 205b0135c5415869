/*
 * Creates a classifier role and its presentation on an interaction diagram in one transaction.
 * execute checks that the diagram has a collaboration, creates the role there named from the
 * command argument, and binds the presentation. It then adds the role to the covered lines of any
 * enclosing fragments, appends the presentation to the caller's list, refreshes and sizes it, and
 * commits. Any runtime error aborts the transaction, marks the command failed and is reported;
 * selection happens only after success.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.ElementRefresher;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;

import java.util.List;

/**
 * シーケンス図またはコミュニケーション図に分類子ロール (ライフライン、オブジェクト) とその図要素を
 * 作るコマンド。分類子ロールは図のコラボレーションに、"Name%arg" の arg の名前 (無ければ名前なし) で作る。
 */
public class CreateClassifierRoleCommand extends BaseCommand {

    /**
     * Must be a label presentation, since execute casts it to ILabelPresentation to resize it.
     */
    private IUPresentation presentation;

    private UDiagram diagram;

    private boolean selectOnCreate = false;

    private UClassifierRole classifierRole;

    /**
     * Caller-owned list; the new presentation is appended to it when a list is set, and null skips
     * that step.
     */
    private List createdPresentations;

    /**
     * Each entry must be a presentation whose model is an interaction fragment, because execute
     * casts both. A wrong entry fails the whole creation through the runtime error handler.
     */
    private List enclosingFragments;

    /**
     * @param presentations 作った図要素を加えるリスト
     */
    public void setCreatedPresentations(List presentations) {
        this.createdPresentations = presentations;
    }

    /**
     * @param fragments 新しいライフラインを覆う複合フラグメント・相互作用の利用の図要素
     */
    public void setEnclosingFragments(List fragments) {
        this.enclosingFragments = fragments;
    }

    /**
     * 作る分類子ロールの図要素 (位置を決めたもの)。
     */
    public void setPresentation(IUPresentation presentation) {
        this.presentation = presentation;
    }

    /**
     * 図要素を置く図 (相互作用の図)。
     */
    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    /**
     * 作った後に今の図でその図要素を選ぶか。
     */
    public void setSelectOnCreate(boolean selectOnCreate) {
        this.selectOnCreate = selectOnCreate;
    }

    /**
     * 作った分類子ロール。作られなかったときは null。
     */
    public UClassifierRole getClassifierRole() {
        return classifierRole;
    }

    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        // Fails before any transaction when the presentation or store is missing, or when the
        // diagram is not an interaction diagram with a collaboration.
        if (presentation == null || store == null || !(diagram instanceof UInteractionDiagram)
                || ((UInteractionDiagram) diagram).getCollaboration() == null) {
            setStatus(FAILED);
            return;
        }
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            UClassifierRole role = PresentationInitializer.createClassifierRole(store,
                    ((UInteractionDiagram) diagram).getCollaboration(), null);
            // argument is the inherited command argument; without one the role gets an empty name
            // instead of null.
            role.setNameString(argument != null ? argument : "");
            store.add(presentation);
            new SimpleDiagram(store, diagram).addPresentation(presentation, role);
            presentation.setDefaultColor();
            if (enclosingFragments != null) {
                // The new role is added as covered to each enclosing fragment, so that fragment
                // spans the new lifeline.
                for (Object fragment : enclosingFragments) {
                    ((UInteractionFragment) ((IUPresentation) fragment).getModel()).addCovered(role);
                }
            }
            if (createdPresentations != null) {
                createdPresentations.add(presentation);
            }
            ElementRefresher.refresh(role);
            // 名前の入った図要素を文字に合わせた大きさにする (他の作成コマンドと同じく)
            ((ILabelPresentation) presentation).resize();
            if (useTransaction) {
                store.commitTransaction();
            }
            // Set only after the commit, so a failed run leaves getClassifierRole returning null.
            classifierRole = role;
        } catch (RuntimeException e) {
            if (useTransaction && store.isInTransaction()) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            ErrorReporter.showException(e);
            return;
        }
        if (selectOnCreate && AppContext.applicationContext != null) {
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            if (view != null) {
                view.selectPresentation(presentation);
            }
        }
    }
}
