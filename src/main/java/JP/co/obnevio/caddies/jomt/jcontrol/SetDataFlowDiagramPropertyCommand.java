/*
 * Base for commands that change a data-flow diagram's notation. setArgument stores the notation,
 * and execute takes the target from getTargetElement (by default the current view's diagram). Only
 * an activity diagram with a non-null DFD notation, which the subclass judges different, is
 * changed. The change goes through a SimpleActivityDiagram wrapping the store and the diagram,
 * inside a transaction when useTransaction is set.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleActivityDiagram;

/**
 * データフロー図の記法を変更するコマンドの基底クラス。<br>
 * 記法は "Name%記法" の引数で受け取ります。対象がデータフロー図 (記法を持つアクティビティ図) で、
 * 記法が違うときだけ変更します。
 */
public abstract class SetDataFlowDiagramPropertyCommand extends BaseCommand {

    /** 設定する記法 */
    private String notation;

    @Override
    public void setArgument(String argument) {
        super.setArgument(argument);
        // The whole argument string becomes the notation, after the superclass has recorded it
        // too.
        notation = argument;
    }

    /**
     * @return 設定する記法
     */
    protected String getNotation() {
        return notation;
    }

    /**
     * 図の記法が設定する記法と違うかを返します。
     *
     * @param diagram 対象のデータフロー図
     * @return 違えば true
     */
    protected abstract boolean isNotationDifferent(UActivityDiagram diagram);

    /**
     * 記法を図に設定します。
     *
     * @param diagram 対象の図のエディタ
     */
    protected abstract void applyNotation(SimpleActivityDiagram diagram);

    /**
     * 対象の要素を返します。既定は現在のダイアグラムエディタの図です。
     *
     * @return 対象の要素、なければ null
     */
    protected UModelElement getTargetElement() {
        if (AppContext.applicationContext == null) {
            return null;
        }
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        return view != null ? view.getDiagram() : null;
    }

    @Override
    public void execute() {
        // With no notation set, execute returns without changing anything and leaves the status as
        // it is.
        if (notation == null) {
            return;
        }
        UModelElement target = getTargetElement();
        // A null or non-activity target is ignored without marking failure.
        if (!(target instanceof UActivityDiagram)) {
            return;
        }
        UActivityDiagram diagram = (UActivityDiagram) target;
        // 記法を持たないアクティビティ図はデータフロー図ではない
        if (diagram.getDFDNotation() == null || !isNotationDifferent(diagram)) {
            return;
        }
        // The project is looked up only after every check passes; a null project exits silently.
        Project project = AppContext.projectManager.getCurrentProject();
        if (project == null) {
            return;
        }
        EntityStore store = project.doc;
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            applyNotation(new SimpleActivityDiagram(store, diagram));
            if (useTransaction) {
                store.commitTransaction();
            }
        } catch (RuntimeException e) {
            // isInTransaction prevents an abort when the exception came from beginTransaction or
            // from commitTransaction itself.
            if (useTransaction && store.isInTransaction()) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            ErrorReporter.showException(e);
        }
    }
}
