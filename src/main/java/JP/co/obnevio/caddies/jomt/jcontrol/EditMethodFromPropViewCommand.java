/*
 * Applies a subclass-defined edit to the operation selected in the property view's operation tab.
 * execute takes the first selected operation from either the class or the interface operation tab
 * and wraps it in a SimpleClassifier built from the operation's owning namespace. It then calls
 * applyToClassifier inside a store transaction and, after commit, selects the operation again in
 * the same tab. Failures abort the transaction and are reported through ErrorReporter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;

import java.awt.Component;
import java.util.Iterator;

import unnamed.ClassOperationTab;
import unnamed.InterfaceOperationTab;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * プロパティビューで選択されたメソッドを編集する処理です。
 */
public abstract class EditMethodFromPropViewCommand extends BaseCommand {

	public EditMethodFromPropViewCommand() {
		super();
	}

	@Override
	public void execute() {
		try {
			EntityStore store = AppContext.projectManager.getCurrentProject().doc;
			Component c;
			c = AppContext.applicationContext.getPropertyView().getTabbedPane().getSelectedComponent();
			// Any other selected tab leaves the command doing nothing, so iterator is never null
			// past this check.
			if ((c instanceof ClassOperationTab) || (c instanceof InterfaceOperationTab)) {
				Iterator iterator = null;
				ClassOperationTab classAttribute = null;
				InterfaceOperationTab interfaceAttribute = null;
				if (c instanceof ClassOperationTab) {
					classAttribute = (ClassOperationTab) c;
					iterator = classAttribute.getSelectedOperations();
				}
				if (c instanceof InterfaceOperationTab) {
					interfaceAttribute = (InterfaceOperationTab) c;
					iterator = interfaceAttribute.getSelectedOperations();
				}

				UOperation method = null;
				// Only the first selected operation is edited; an empty selection returns before
				// any transaction is opened.
				if (iterator.hasNext()) {
					method = (UOperation) iterator.next();
				} else {
					return;
				}

				try {
					store.beginTransaction();
					// The namespace is cast to UClassifier, so an operation owned by anything else
					// fails here and the transaction is aborted by the generic handler below.
					UClassifier umlClassifier = (UClassifier) method.getNamespace();
					SimpleClassifier classifier = new SimpleClassifier(store, umlClassifier);
					applyToClassifier(method, classifier);
					store.commitTransaction();

					// Reselection runs after commit on whichever tab supplied the operation, since
					// only one of the two tab references was assigned.
					if (classAttribute != null) {
						classAttribute.selectOperation(method);
					} else if (interfaceAttribute != null) {
						interfaceAttribute.selectOperation(method);
					}
				} catch (BadTransactionException te) {
					ErrorReporter.showException(te);
					store.abortTransaction();
				} catch (Exception e) {
					store.abortTransaction();
					throw e;
				}
			} // end if
		} catch (Exception e) {
			ErrorReporter.showException(e);
		}
	}

	protected abstract void applyToClassifier(UOperation method,
			SimpleClassifier classifier);

}
