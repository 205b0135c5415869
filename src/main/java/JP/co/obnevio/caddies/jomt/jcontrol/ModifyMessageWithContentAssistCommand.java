/*
 * Parses an argument of the form "messageId,operationId[,text]" and looks up both ids from the
 * root of the current store. Inside one transaction it makes the message call that operation. When
 * the message has no action, a call action is created through SimpleAction and linked to the
 * message in both directions. Otherwise the existing action is reused, its type is set to CALL and
 * its operation is replaced. Ids that do not resolve to a message and an operation set FAILED. A
 * transaction error aborts, sets FAILED and is shown; any other runtime error aborts, sets FAILED
 * and is rethrown.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAction;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

/**
 * メッセージのラベルで入力補完の候補 (操作) を選んだとき、メッセージがその操作を呼ぶようにします。<br>
 * 引数は "メッセージのID,操作のID,入力した文字" です。一つのトランザクションで変えます。
 */
public class ModifyMessageWithContentAssistCommand extends BaseCommand {

    @Override
    public void execute() {
        String argument = getArgument();
        // No argument or no open project ends the command quietly, and the status is left
        // unchanged.
        if (argument == null || AppContext.projectManager.getCurrentProject() == null) {
            return;
        }
        // The limit of 3 keeps commas in the typed text inside the third part, so "m1,op2,a,b"
        // gives "m1", "op2" and "a,b". Only the first two parts are used.
        String[] parts = argument.split(",", 3);
        // An argument with no comma gives one part and returns without marking the command as
        // failed.
        if (parts.length < 2) {
            return;
        }
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        Object message = ModelUtil.findElementById(store.getRoot(), parts[0]);
        Object operation = ModelUtil.findElementById(store.getRoot(), parts[1]);
        // instanceof is false for null, so an id that finds nothing also ends here as FAILED.
        if (!(message instanceof UMessage) || !(operation instanceof UOperation)) {
            setStatus(FAILED);
            return;
        }
        UMessage msg = (UMessage) message;
        try {
            store.beginTransaction();
            UAction action = msg.getAction();
            if (action == null) {
                // The SimpleUML helpers are pointed at this store before SimpleAction builds the
                // new action.
                SimpleUmlUtil.setEntityStore(store);
                action = new SimpleAction(store).createCallAction((UOperation) operation, null);
                // Each object is recorded before its setter runs, so both sides of the
                // message–action link change inside the transaction.
                EntityStore.recordChange(msg);
                msg.setAction(action);
                EntityStore.recordChange(action);
                action.setMessage(msg);
            } else {
                EntityStore.recordChange(action);
                action.setActionType(UAction.CALL);
                action.setOperation((UOperation) operation);
            }
            store.commitTransaction();
        } catch (BadTransactionException e) {
            // Aborting undoes whatever part of the linking had already been done before the
            // failure.
            store.abortTransaction();
            setStatus(FAILED);
            ErrorReporter.showException(e);
        } catch (RuntimeException e) {
            // The transaction is aborted before the exception is rethrown, so the store is not
            // left with an open transaction.
            store.abortTransaction();
            setStatus(FAILED);
            throw e;
        }
    }
}
