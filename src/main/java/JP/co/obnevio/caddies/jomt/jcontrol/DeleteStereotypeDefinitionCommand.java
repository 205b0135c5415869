/*
 * Removes a list of stereotype definitions from the "jude.profiles" profile, then stores the
 * profile into the current project's store and notifies the model's observers. setDefinitions must
 * be called before execute, and a null or empty list ends execute before any transaction opens.
 * The transaction is begun, committed or aborted here only when useTransaction is set; otherwise
 * the caller's transaction is used. Failures are reported through ErrorReporter and leave the
 * status at 1.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;
import JP.co.obnevio.caddies.uml.profile.UMLProfile;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import java.util.Iterator;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * ステレオタイプ定義を削除するコマンドクラス.
 */
public class DeleteStereotypeDefinitionCommand extends BaseCommand {
    /**
     * Held as handed in by setDefinitions; execute casts each non-null item to
     * StereotypeDefinition.
     */
    private List definitions;

    /**
     * 削除対象のステレオタイプ定義リストをセットする.
     * 
     * @param definitions 削除対象のステレオタイプ定義リスト
     */
    public void setDefinitions(List definitions) {
        this.definitions = definitions;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {
        try {
            EntityStore store = AppContext.projectManager.getCurrentProject().doc;

            if (definitions == null || definitions.isEmpty()) {
                return;
            }

            try {
                if (useTransaction) {
                    store.beginTransaction();
                }

                // プロファイルの取得
                UMLProfile profile = UMLProfileManager.instance().getProfile("jude.profiles");
                for (Iterator it = definitions.iterator(); it.hasNext();) {
                    StereotypeDefinition definition = (StereotypeDefinition) it.next();
                    // Null entries are skipped, so a list like [a, null, b] removes only a and b.
                    if (definition == null)
                        continue;

                    // プロファイルから定義の除去
                    profile.removeStereotypeDefinition(definition);
                    // Observers are notified for each definition, after it has left the profile.
                    definition.notifyObservers();
                }

                // 更新内容の保存
                UMLProfileManager.instance().store(store);
                // The model is marked changed and notified once, only after every definition has
                // been removed and the profile has been stored.
                ModelUtil.getModel().setChanged();
                ModelUtil.getModel().notifyObservers();

                if (useTransaction) {
                    store.commitTransaction();
                }

                // The result is 0 on success and 1 on any failure. A rethrown exception sets 1
                // again in the outer catch.
                setStatus(0);
            } catch (BadTransactionException e) {
                ErrorReporter.showException(e);
                if (useTransaction) {
                    store.abortTransaction();
                }
                setStatus(1);
            } catch (Exception e) {
                if (useTransaction) {
                    store.abortTransaction();
                }
                setStatus(1);
                // Rethrown after the abort so the outer catch reports it with the transaction
                // already closed.
                throw e;
            } // end try
        } catch (Exception e) {
            ErrorReporter.showException(e);
            setStatus(1);
        }
    }
}
