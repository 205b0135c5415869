/*
 * Template for commands that push a diagram's initial visibility settings onto every presentation
 * of the current diagram. execute takes the current project document, gets the model element
 * behind the selected editor's current peer when the subclass accepts that peer, and checks that
 * it is a diagram the subclass supports. It then passes each presentation, together with the
 * diagram's style map, to applyInitVisibility, optionally inside one transaction. Subclasses
 * supply accepts, isSupported and applyInitVisibility.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.ProjectView;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.PresentationPeer;

/**
 * 図の初期表示設定プレファレンスをカレントの図に適用するコマンド。
 * 
 */
public abstract class ApplyDiagramInitVisibilitiesCommand extends
    BaseCommand {

    /**
     * 初期表示設定適用コマンドを実行します。
     */
    @Override
    public void execute() {
        // With no open document, the command stops before touching anything.
        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        if (doc == null) {
            return;
        }

        // Null when there is no project view or the subclass does not accept the current peer.
        UModelElement element = getDiagramElement();
        if (element == null) {
            return;
        }

        if (!(element instanceof UDiagram)) {
            return;
        }
        UDiagram d = (UDiagram) element;
        Map diStyleMap = d.getStyleMap();
        List psList = d.getPresentations();
        // An unsupported diagram ends the command here, before any transaction is begun.
        if (!isSupported(d)) {
            return;
        }

        try {
            // When useTransaction is set, the updates for all presentations are committed, or
            // aborted, together.
            if (useTransaction) {
                doc.beginTransaction();
            }

            for (Iterator it = psList.iterator(); it.hasNext();) {

                IUPresentation ps = (IUPresentation) it.next();
                applyInitVisibility(ps, diStyleMap);
            }

            if (useTransaction) {
                doc.commitTransaction();
            }
        } catch (BadTransactionException e) {
            // Either kind of failure reports the exception and aborts the transaction when one was
            // begun.
            ErrorReporter.showException(e);
            if (useTransaction) {
                doc.abortTransaction();
            }
        } catch (Exception e) {
            if (useTransaction) {
                doc.abortTransaction();
            }
            ErrorReporter.showException(e);
        }
    }

    /**
     * プレゼンテーションに初期表示設定を適用します。
     * 
     * @param ps
     *            プレゼンテーション要素。
     * @param diStyleMap
     *            スタイルマップ。
     */
    protected abstract void applyInitVisibility(IUPresentation ps,
        Map diStyleMap);

    protected abstract boolean accepts(PresentationPeer ps);

    protected abstract boolean isSupported(UDiagram d);

    /**
     * カレントダイアグラムを取得します。
     * 
     * @return カレントダイアグラムモデルエレメント。対象外の場合はnull。
     */
    protected UModelElement getDiagramElement() {
        PresentationPeer ps = getCurrentElement();
        // The peer may be null when there is no project view; the subclasses' instanceof checks
        // return false for null.
        if (accepts(ps)) {
            return ps.getModelElement();
        }
        return null;
    }

    /**
     * カレントプレゼンテーションを取得します。
     * 
     * @return カレントプレゼンテーション。プロジェクトビューがない場合はnull。
     */
    protected PresentationPeer getCurrentElement() {
        ProjectView view = AppContext.applicationContext.getProjectView();
        if (view == null) {
            return null;
        }
        // Follows the project view to its diagram pane, then to the selected editor, and takes
        // that editor's current peer.
        return view.getDiagramPane().getSelectedEditor().getCurrentPeer();
    }
}
