/*
 * Moves the given elements under a new parent namespace after the user confirms through
 * confirmChangeParent from the parent class. With no store, a parent that is not a namespace, or a
 * null array, the status is FAILED. A declined confirmation gives CANCELED. An exception aborts
 * the transaction the command owns, is reported, and sets FAILED.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.util.Arrays;

/**
 * 要素の親 (所有する名前空間) を変更するコマンド。<br>
 * ストアが設定されていなければ現在のプロジェクトのストアで、一つのトランザクションで変更します。
 */
public class ChangeParentCommand extends AbstractChangeParentCommand {

    private EntityStore store;

    private UModelElement parent;

    private UModelElement[] elements;

    /**
     * @param store 要素のあるストア
     */
    public void setEntityStore(EntityStore store) {
        this.store = store;
    }

    /**
     * @param parent 新しい親
     */
    public void setParent(UModelElement parent) {
        this.parent = parent;
    }

    /**
     * @param elements 親を変更する要素
     */
    public void setElements(UModelElement[] elements) {
        this.elements = elements;
    }

    @Override
    public void execute() {
        // A store set on the command takes precedence. Otherwise the current project's store is
        // read, which requires a current project.
        EntityStore doc = store != null ? store : AppContext.projectManager.getCurrentProject().doc;
        if (doc == null || !(parent instanceof UNamespace) || elements == null) {
            setStatus(FAILED);
            return;
        }
        // The user is asked before any transaction starts, so a cancel leaves nothing to abort.
        if (!confirmChangeParent(parent, Arrays.asList(elements))) {
            setStatus(CANCELED);
            return;
        }
        try {
            if (useTransaction) {
                doc.beginTransaction();
            }
            SimpleModelElement simple = new SimpleModelElement(doc);
            // Elements move in array order in one transaction, so a failure partway undoes all of
            // them when this command owns the transaction.
            for (int i = 0; i < elements.length; i++) {
                simple.setNamespace((UNamespace) parent, elements[i]);
            }
            if (useTransaction) {
                doc.commitTransaction();
            }
        } catch (Exception e) {
            if (useTransaction) {
                doc.abortTransaction();
            }
            setStatus(FAILED);
            ErrorReporter.showException(e);
        }
    }
}
