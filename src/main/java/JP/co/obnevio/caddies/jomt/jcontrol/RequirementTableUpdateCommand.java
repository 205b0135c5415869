/*
 * Writes edits made in a table editor back to the model. Each row is keyed by a classifier and
 * holds an id, a name and a text, which are compared in that order with the model. A changed id or
 * text is stored as a tagged value through a SimpleClassifier wrapper, and a changed name is
 * renamed on that wrapper. A row stops at the first field that changed, except that an empty name
 * is rejected and the text is still compared. The work runs inside an EntityStore transaction that
 * this command opens only when none is already active; it commits if any row differed and aborts
 * otherwise.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.TableEditor;
import JP.co.obnevio.caddies.table.UModelElementTable;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class RequirementTableUpdateCommand extends BaseCommand {

    @Override
    public void execute() {

        // The current project's doc is the store that every change goes through; without it there
        // is nothing to update.
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;

        if (store == null) {
            return;
        }
        // isStart records whether this command opened the transaction. Only then does it commit or
        // abort, so a transaction opened by a caller is left for that caller to finish.
        boolean isStart = false;

        try {

            EditableElement kit = AppContext.applicationContext.getCurrentEditor();
            // Only a table editor supplies row values. With any other editor the command does
            // nothing and opens no transaction.
            if (kit instanceof TableEditor) {
                if (!store.isInTransaction()) {
                    isStart = true;
                    store.beginTransaction();
                }
                // SimpleUmlUtil is given this store before getSimpleUml is used below.
                SimpleUmlUtil.setEntityStore(store);
                UModelElementTable table =
                    ((TableEditor) kit).getTable();

                // Each key is a classifier; its list holds the id, name and text at positions 0, 1
                // and 2, as the reads below show.
                Map map = ((TableEditor) kit).getRowValues();
                // Becomes true when any row differed from the model, even when the change was
                // rejected, and decides between commit and abort.
                boolean isModify = false;
                for (Iterator i = map.keySet().iterator(); i.hasNext();) {
                    UClassifier classifier = (UClassifier) i.next();
                    List list = (List) map.get(classifier);
                    String rid = "";
                    String rname = "";
                    String rtext = "";

                    int cnt = 0;
                    // A null model id counts as "", so a row with an empty id matches a classifier
                    // that has no id.
                    rid = (String) list.get(cnt);
                    String oid = JomtUtilities.getModelId(classifier);
                    if (oid == null) {
                        oid = "";
                    }
                    // When the id changed, only the new id is written for this row and the name
                    // and text are skipped. For example, a row whose id and text both changed gets
                    // only its id written in this pass.
                    if (!rid.equals(oid)) {
                        SimpleClassifier simple =
                            (SimpleClassifier) SimpleUmlUtil.getSimpleUml(
                                classifier);
                        simple.setTaggedValue("jude.require.id", rid);
                        isModify = true;
                        continue;
                    }
                    // name
                    cnt++;
                    rname = (String) list.get(cnt);
                    if (!rname.equals(
                        classifier.getNameString())) {

                        // An empty name is refused. The error is shown unless headless, the row
                        // still counts as modified, and control falls through to the text column.
                        if (rname.equals("")) { //$NON-NLS-1$
                            if (!AppContext.isHeadless()) {
                                ErrorReporter.showError("uml",
                                    "model_element_no_name_error.message"); // //$NON-NLS-1$ //$NON-NLS-2$
                            }
                            isModify = true;
                        } else {
                            SimpleClassifier simple =
                                (SimpleClassifier) SimpleUmlUtil.getSimpleUml(
                                    classifier);
                            // The old name is kept so it can be restored if the rename fails the
                            // checks below.
                            String oldName = simple.getName();
                            simple.setName(rname);
                            try {
                                // The classifier is checked first and then its namespace, if any.
                                // A UMLSemanticsException from either check is reported as a
                                // unique-name error and undoes the rename.
                                classifier.ensureWellFormed();
                                UNamespace namespace =
                                    classifier.getNamespace();
                                if (namespace != null) {
                                    namespace.ensureWellFormed();
                                }
                            } catch (UMLSemanticsException ex) {
                                if (!AppContext.isHeadless()) {
                                    ErrorReporter.showError("uml",
                                        "classifier_unique_name_error.message"); //$NON-NLS-1$
                                }
                                simple.setName(oldName);
                            }
                            // The row counts as modified even when the old name was restored, and
                            // the text column is skipped.
                            isModify = true;
                            continue;
                        }
                    }

                    // text
                    cnt++;
                    rtext = (String) list.get(cnt);
                    // As with the id, a null model text is compared as "".
                    String otext = JomtUtilities.getModelText(classifier);
                    if (otext == null) {
                        otext = "";
                    }
                    if (!rtext.equals(otext)) {
                        SimpleClassifier simple =
                            (SimpleClassifier) SimpleUmlUtil.getSimpleUml(
                                classifier);
                        simple.setTaggedValue("jude.require.text", rtext);
                        isModify = true;
                        continue;
                    }
                }
                // Commits only when something differed. An unchanged table therefore leaves no
                // committed transaction behind.
                if (isStart) {
                    if (isModify) {
                        store.commitTransaction();
                    } else {
                        store.abortTransaction();
                    }
                }
            }
        } catch (UMLSemanticsException e) {
            // A semantics error that escapes the rename check aborts without any message.
            if (isStart) {
                store.abortTransaction();
            }
        } catch (BadTransactionException bte) {
            ErrorReporter.showException(bte);
            if (isStart) {
                store.abortTransaction();
            }
        } catch (Exception e) {
            // Any other failure aborts first and is then reported.
            if (isStart) {
                store.abortTransaction();
            }
            ErrorReporter.showException(e);
        } finally {}
    }

}
