/*
 * Shares the flow for editing a stereotype picked in the property view's stereotype tab. execute
 * uses a stereotype already held in the field or else the first selected stereotype of that tab,
 * and takes the first element it extends. It checks the element with isApplicable, then runs
 * applyToElement and onStereotypeApplied inside one store transaction. After commit the stereotype
 * is selected again in the tab remembered by findStereotype.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.StereotypeTab;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.util.Iterator;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 *ステレオタイプを編集するための共通クラス。
 */
public abstract class EditStereotypeFromPropViewCommand
	extends BaseCommand {

	public EditStereotypeFromPropViewCommand() {
		super();
	}

	@Override
	public void execute() {
		try {
		
			EntityStore store =
				AppContext.projectManager.getCurrentProject().doc;
			// A stereotype already in the field skips the lookup, so a command holding one keeps
			// editing it on every call.
			if (stereotype == null) {
				stereotype = findStereotype();
			}
			if (stereotype == null) {
				return;
			}
			// Only the first extended element is edited.
			UModelElement elem =
				(UModelElement) stereotype
				.getExtendedElements()
				.get(
				0);
			// When isApplicable rejects the element, the command returns before any transaction is
			// opened.
			if (!isApplicable(stereotype, elem)) {
				return;
			}
			try {
				store.beginTransaction();
				// The store is handed to SimpleUmlUtil before getSimpleUml so the wrapper works on
				// this project's store.
				SimpleUmlUtil.setEntityStore(store);
				SimpleModelElement simpleElem =
					(SimpleModelElement) SimpleUmlUtil.getSimpleUml(elem);
				applyToElement(stereotype, simpleElem);
				// The hook runs after the edit and before commit, so its changes share the
				// transaction.
				onStereotypeApplied( elem );
				store.commitTransaction();
				// Reselection runs after commit and does nothing when the stereotype came from the
				// field and no tab was remembered.
				selectStereotype(stereotype);
			}
			catch (BadTransactionException te) {
				ErrorReporter.showException(te);
				store.abortTransaction();
			}
			catch (Exception ex) {
				store.abortTransaction();
				throw ex;
			}
		}
		catch (Exception e) {
			ErrorReporter.showException(e);
		}

	}

	/**
	 * Does nothing by default; subclasses may add further model changes within the transaction.
	 */
	protected void onStereotypeApplied( UModelElement element){}
	/**
	 * Accepts every element by default; a false result ends execute without changes.
	 */
	protected boolean isApplicable(UStereotype stereotype, UModelElement e){
		return true;	
	}
	
	protected abstract void applyToElement(
		UStereotype stereotype,
		SimpleModelElement element);

	UStereotype stereotype = null;

	/**
	 * @return 選択されているステレオタイプ
	 */
	protected UStereotype findStereotype() {
		Component activeTab =
			AppContext.applicationContext.getPropertyView()
		.getTabbedPane()
		.getSelectedComponent();
		if (activeTab instanceof StereotypeTab) {
			// The tab is remembered only when it is the stereotype tab, for selectStereotype to
			// use after commit.
			view = (StereotypeTab) activeTab;
			Iterator iter = view.getSelectedStereotypes();
			// A null or empty iterator gives null, which stops execute.
			if (iter != null && iter.hasNext()) {
				return (UStereotype) iter.next();
			}
		}
		return null;
	}

	/**
	 * @param newName
	 */
	protected void selectStereotype(UStereotype newName) {
		if (view != null) {
			view.selectStereotype(newName);
		}
	}

	protected StereotypeTab view;
}
