/*
 * Applies a subclass-defined edit to the template parameter selected in the property view's
 * template parameter tab. execute finds the first selected parameter, opens a transaction and,
 * when the parameter's signature has a template that is a classifier, wraps that classifier as a
 * SimpleClassifier and calls applyToClassifier. After commit the parameter is selected again in
 * the remembered tab.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.TemplateParameterTab;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateableElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;

import java.awt.Component;
import java.util.Iterator;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 *プロパティウィンドウよりテンプレートパラメータを編集する抽象コマンド<br>
 * 
 */
public abstract class EditTemplateParameterFromPropViewCommand
	extends BaseCommand {

	public EditTemplateParameterFromPropViewCommand() {
		super();
	}

	@Override
	public void execute() {
		try {
			EntityStore store =
				AppContext.projectManager.getCurrentProject().doc;
			// The parameter is looked up on every call; with none selected no transaction is
			// opened.
			UTemplateParameter parameter = findTemplateParameter();
			if(parameter==null){
				return;
			}
			try {
				store.beginTransaction();
				// With no signature, or a template that is not a classifier, the transaction is
				// still opened and committed with no edit, and the parameter is reselected.
				if(parameter.getSignatrue()!=null){
					UTemplateableElement element = parameter.getSignatrue().getTemplate();
					if(element instanceof UClassifier){
						applyToClassifier(parameter,new SimpleClassifier(store,(UClassifier)element));
					}
				}
				store.commitTransaction();
				selectTemplateParameter(parameter);
			} catch (BadTransactionException te) {
				ErrorReporter.showException(te);
				store.abortTransaction();
			} catch (Exception ex) {
				// Non-transaction exceptions are aborted here and rethrown for the outer catch to
				// report.
				store.abortTransaction();
				throw ex;
			}
		} catch (Exception e) {

			ErrorReporter.showException(e);
		}

	}

	protected abstract void applyToClassifier(
		UTemplateParameter parameter,
		SimpleClassifier sclass);

	/**
	 *  <br>
	 * 
	 * @return 選択されているテンプレートパラメータ
	 */
	protected UTemplateParameter findTemplateParameter() {
		Component activeTab =
			AppContext.applicationContext.getPropertyView()
		.getTabbedPane()
		.getSelectedComponent(); 
		if (activeTab instanceof TemplateParameterTab) {
			// The tab is remembered here for selectTemplateParameter to use after commit.
			view = (TemplateParameterTab) activeTab;
			Iterator iter = view.getSelectedTemplateParameters();
			// Only the first selected parameter is returned; an empty selection gives null.
			if (iter.hasNext()) {
				return (UTemplateParameter) iter.next();
			}
		}
		return null;
	}

	/**
	 *  <br>
	 * 
	 * @param parameter
	 */
	protected void selectTemplateParameter(UTemplateParameter parameter) {
		// Does nothing when no template parameter tab was found during the lookup.
		if (view != null) {
			view.selectTemplateParameter(parameter);
		}
	}

	protected TemplateParameterTab view;
}
