/*
 * Inserts an unnamed template parameter into the template's signature, within a transaction this
 * command always opens, then moves it next to a base parameter. The helper first creates the
 * parameter at its default position. The command reorders the signature's owned list only when the
 * base parameter is found there. Transaction failures are reported, while other runtime exceptions
 * are rethrown after rollback.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifierTemplateParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateSignature;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifierTemplateParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.List;

/**
 * テンプレートの分類子に、基準のテンプレートパラメタの隣 (直後、before なら直前) に名前の無い
 * テンプレートパラメタを一つのトランザクションで作るコマンド。
 */
public class CreateTemplateParameterCommand extends BaseCommand {

    private UModelElement baseElement;

    private boolean before;

    private UClassifier template;

    /**
     * @param baseElement 基準のテンプレートパラメタ
     * @param before 基準の前に作るなら true、後なら false
     */
    public void setBaseElement(UModelElement baseElement, boolean before) {
        this.baseElement = baseElement;
        this.before = before;
    }

    /**
     * @param template パラメタを持つテンプレートの分類子
     */
    public void setTemplate(UClassifier template) {
        this.template = template;
    }

    @Override
    public void execute() {
        // Without a template or an open project nothing is done, and the status is left as it was.
        if (template == null || AppContext.projectManager.getCurrentProject() == null) {
            return;
        }
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        try {
            store.beginTransaction();
            // Points the shared SimpleUmlUtil helpers at this project's store before the SimpleUML
            // calls below.
            SimpleUmlUtil.setEntityStore(store);
            UClassifierTemplateParameter created =
                    new SimpleClassifierTemplateParameter(store).createTemplateParameter(template, null, "");
            UTemplateSignature signature = created.getSignature();
            List parameters = signature.getOwnedParameters();
            // An unknown or null base element gives -1, and the parameter stays where
            // createTemplateParameter placed it.
            int base = parameters.indexOf(baseElement);
            if (base >= 0) {
                // The signature is recorded as changed before its list is edited directly, so the
                // reordering belongs to the transaction.
                EntityStore.recordChange(signature);
                parameters.remove(created);
                // Example, with the new X last in [A, B, C, X] and base B at index 1. After
                // removal the list is [A, B, C]; inserting at 2 gives [A, B, X, C], while before
                // inserts at 1, giving [A, X, B, C].
                parameters.add(before ? base : base + 1, created);
            }
            store.commitTransaction();
        } catch (BadTransactionException e) {
            store.abortTransaction();
            setStatus(FAILED);
            ErrorReporter.showException(e);
        } catch (RuntimeException e) {
            store.abortTransaction();
            setStatus(FAILED);
            throw e;
        }
    }
}
