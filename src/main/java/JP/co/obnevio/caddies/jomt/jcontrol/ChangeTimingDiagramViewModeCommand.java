/*
 * Sets the compact display mode of one timing diagram, picked by a subclass through
 * findTimingDiagram. The mode is switched on, switched off or flipped from its current value,
 * depending on the argument given to setArgument. The mode change and the marking of the diagram's
 * presentations as changed both happen in one transaction on the current project's store. Any
 * failure aborts that transaction and is reported through ErrorReporter instead of being thrown to
 * the caller.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import com.google.common.collect.Iterables;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 泣き別れで表示するかの制御を切り替えるコマンドクラス。
 */
public abstract class ChangeTimingDiagramViewModeCommand extends BaseCommand {

    /** 
     * 切替方式<br> 
     * "full"の場合はコンパクト表示を解除<br> 
     * "compact"の場合はコンパクト表示<br> 
     * それ以外の場合は現在の表示を切り替え
     */
    private String viewMode;

    /**
     * {@inheritDoc}
     */
    @Override
    public void setArgument(String arg) {
        // Stored as given; a null or unrecognised value later makes execute flip the mode.
        viewMode = arg;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {

        // A null result ends the command before any transaction is opened.
        UTimingDiagram td = findTimingDiagram();
        if (td == null) {
            return;
        }

        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        try {
            try {
                doc.beginTransaction();

                if ("full".equalsIgnoreCase(viewMode)) {
                    td.setCompactMode(false);
                } else if ("compact".equalsIgnoreCase(viewMode)) {
                    td.setCompactMode(true);
                } else { // それ以外：切り替え
                    td.setCompactMode(!td.isCompactMode());
                }

                // Only the IUPresentation elements are kept, and each is marked changed inside the
                // same transaction as the mode change.
                Iterable<IUPresentation> presentations =
                    Iterables.filter(td.getPresentations(), IUPresentation.class);
                for (IUPresentation presentation : presentations) {
                    presentation.setChanged();
                }

                doc.commitTransaction();

            } catch (BadTransactionException e) {
                ErrorReporter.showException(e);
                doc.abortTransaction();

            } catch (Exception e) {
                // モデル操作で例外が発生した場合はトランザクションを取り消す
                doc.abortTransaction();
                // Rethrown after the abort so the outer handler reports it; a
                // BadTransactionException is handled above and not rethrown, so each failure is
                // reported once.
                throw e;
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }

    /**
     * 泣き別れを制御するタイミングチャートを取得します。<br>
     * 
     * @return タイミングチャート
     */
    protected abstract UTimingDiagram findTimingDiagram();

}
