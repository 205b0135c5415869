/*
 * Creates one requirement classifier under a namespace, inside its own store transaction when
 * useTransaction is on, and keeps the result for getCreatedRequirement. With useTransaction off,
 * as the table command uses it, the work joins a transaction the caller already holds.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

/**
 * 名前空間の下に要求 (ステレオタイプ "requirement" を持つ分類子) を作るコマンドです。
 * 名前空間が指定されなければプロジェクトのモデルの下に作ります。
 */
public class CreateRequirementFromPrjCommand extends BaseCommand {

    private UNamespace namespace;

    private String name;

    private UClassifier createdRequirement;

    @Override
    public void execute() {
        // Failure is recorded first and the previous result cleared. An early return or exception
        // therefore never leaves a stale success or an old classifier visible.
        setStatus(FAILED);
        createdRequirement = null;
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        UNamespace owner = namespace != null ? namespace : ModelUtil.getModel();
        // No store, or no namespace (none set and no model available), ends the run with FAILED
        // and no changes.
        if (store == null || owner == null) {
            return;
        }
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            SimpleClassifier simple = new SimpleClassifier(store);
            UClassifier requirement = simple.createClassifier(owner, name);
            simple.addStereotype("requirement");
            if (useTransaction) {
                store.commitTransaction();
            }
            createdRequirement = requirement;
            setStatus(SUCCEEDED);
        } catch (UMLSemanticsException e) {
            abort(store);
            ErrorReporter.showMessage("uml", e.getMessage());
        } catch (Exception e) {
            abort(store);
            ErrorReporter.showException(e);
        }
    }

    private void abort(EntityStore store) {
        // Aborts only when this command owns the transaction and it is still open. With
        // useTransaction off, rollback is left to the caller.
        if (useTransaction && store.isInTransaction()) {
            store.abortTransaction();
        }
    }

    /**
     * @param namespace 要求を置く名前空間
     */
    public void setNamespace(UNamespace namespace) {
        this.namespace = namespace;
    }

    /**
     * @param name 要求の名前
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return 作った要求。作られなかったときは null
     */
    public UClassifier getCreatedRequirement() {
        return createdRequirement;
    }
}
