/*
 * Base for commands that align several selected elements. execute runs the subclass's align,
 * commits on success and aborts on failure. A BadTransactionException is shown to the user, and
 * any other exception is rethrown to the caller after the abort.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 複数選択した要素を揃えるコマンドスーパークラス。
 *
 */
public abstract class MultiAlignCommand extends BaseCommand {

    /** 
     * {@inheritDoc}
     */
    @Override
    public void execute() {
        // align runs inside one transaction regardless of the useTransaction flag.
        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        try {
            doc.beginTransaction();
            align();
            doc.commitTransaction();
        } catch (BadTransactionException bte) {
            ErrorReporter.showException(bte);
            doc.abortTransaction();
        } catch (Exception exc) {
            doc.abortTransaction();
            throw exc;
        }
    }

    /**
     * 要素を揃えます。
     */
    protected abstract void align();
}
