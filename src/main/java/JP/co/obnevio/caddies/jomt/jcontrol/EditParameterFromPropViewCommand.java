/*
 * Applies a subclass-defined edit to the parameter selected in the property view's
 * operation-parameter tab. execute takes the first selected parameter, wraps its owning behavioral
 * feature as a SimpleOperation and calls applyToOperation inside a store transaction. After commit
 * the parameter is selected again in the tab. Errors abort the transaction and are reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;

import java.awt.Component;
import java.util.Iterator;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.OperationParameterTab;

/**
 * プロパティビューで選択されたパラメータを編集する処理です。
 */
public abstract class EditParameterFromPropViewCommand extends BaseCommand {

	public EditParameterFromPropViewCommand() {
		super();

	}

	@Override
	public void execute() {
		try {
			EntityStore store = AppContext.projectManager.getCurrentProject().doc;
			Component cmp = AppContext.applicationContext.getPropertyView().getTabbedPane().getSelectedComponent();
			// With any other tab in front the command does nothing and opens no transaction.
			if (!(cmp instanceof OperationParameterTab)) {
				return;
			}
			OperationParameterTab operationAttribute = (OperationParameterTab) cmp;
			Iterator iter = operationAttribute.getSelectedParameters();
			UParameter param = null;
			// Only the first selected parameter is used; with nothing selected the command
			// returns.
			if (iter.hasNext()) {
				param = (UParameter) iter.next();
			} else {
				return;
			}
			try {
				store.beginTransaction();
				// The behavioral feature is cast to UOperation, so a parameter of another kind of
				// feature fails inside the transaction and is aborted.
				UOperation operation = (UOperation) (param.getBehavioralFeature());
				applyToOperation(param, new SimpleOperation(store, operation));
				store.commitTransaction();
				// Reselecting only after commit keeps the tab showing the parameter once the edit
				// is stored.
				operationAttribute.selectParameter(param);

			} catch (BadTransactionException te) {
				ErrorReporter.showException(te);
				store.abortTransaction();
			} catch (Exception ex) {
				store.abortTransaction();
				throw ex;
			}
		} catch (Exception e) {
			ErrorReporter.showException(e);
		}
	}

	protected abstract void applyToOperation(UParameter parameter,
			SimpleOperation operation);

}
