/*
 * Checks each entity in the current project's store that is a UModelElement by calling
 * ensureWellFormed, and reports every failure to a ValidationErrorListener sink. The outcome is
 * cached in a Boolean field. execute always runs the check again and sets the status to FAILED
 * when any element breaks a rule. isValid runs the check only when nothing is cached yet, so a
 * later execute overwrites an earlier cached result. When there is no project manager, no current
 * project or no store, the model counts as valid.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.util.MessageSink;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 現在のプロジェクトのモデルが整形式の規則を満たしているかを検査するコマンド。<br>
 * 規則に反する要素はログに書きます。実行せずに {@link #isValid()} を呼んだ場合は、
 * そのときに検査します。
 */
public class ModelValidationCommand extends BaseCommand {

    /** 検査のログ */
    static Logger logger = LoggerFactory.getLogger(ModelValidationCommand.class);

    /** 検査結果。まだ検査していなければ null */
    private Boolean valid;

    /**
     * モデルを検査します。規則に反する要素があれば状態を失敗にします。
     */
    @Override
    public void execute() {
        // The cache is ignored here, so a value that isValid cached earlier is replaced by a fresh
        // check.
        valid = Boolean.valueOf(validate());
        if (!valid.booleanValue()) {
            setStatus(FAILED);
        }
    }

    /**
     * モデルが規則を満たしているかを返します。
     *
     * @return 満たしている場合 true。プロジェクトが無い場合も true
     */
    public boolean isValid() {
        // null means no check has run yet; after the first check, isValid keeps returning the
        // cached value even if the model changes later.
        if (valid == null) {
            valid = Boolean.valueOf(validate());
        }
        return valid.booleanValue();
    }

    private boolean validate() {
        // The project manager may not exist, for example before the application is set up, so it
        // is tested before use.
        Project project = AppContext.projectManager != null
                ? AppContext.projectManager.getCurrentProject() : null;
        if (project == null || project.doc == null) {
            return true;
        }
        EntityStore store = project.doc;
        MessageSink sink = new ValidationErrorListener(this);
        for (Iterator it = store.getEntities().iterator(); it.hasNext();) {
            Object entity = it.next();
            // Entities in the store that are not model elements have no well-formedness rules, so
            // they are skipped.
            if (!(entity instanceof UModelElement)) {
                continue;
            }
            UModelElement element = (UModelElement) entity;
            // An exception is caught per element so that one bad element does not end the loop;
            // every bad element is reported, as "name: message".
            try {
                element.ensureWellFormed();
            } catch (UMLSemanticsException e) {
                sink.error(element.getNameString() + ": " + e.getMessage());
            }
        }
        // The result comes from the sink rather than a local flag, so any error the listener
        // records decides it.
        return !sink.hasErrors();
    }
}
