/*
 * Applies a subclass-defined edit to the tagged value selected in the property view's tagged value
 * panel. execute uses a tagged value already held in the field or else the first one the panel has
 * selected, and targets the property view's current element. An object flow state typed by a
 * classifier or classifier-in-state is swapped for that type's classifier. applyToElement then
 * runs inside a store transaction, after which the tagged value is selected again in the panel.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.TaggedValuePanel;

/**
 * プロパティウインドウからタグ値を編集する処理。
 */
public abstract class EditTaggedValueFromPropertyViewCommand
	extends BaseCommand {

	public EditTaggedValueFromPropertyViewCommand() {
		super();
	}
	
	/**
	 * Set only by findTaggedValue when the panel is the active tab; selectTaggedValue does nothing
	 * while it is null.
	 */
	private TaggedValuePanel view;
	
	@Override
	public void execute() {
		try {
			EntityStore store = AppContext.projectManager.getCurrentProject().doc;
			if ( taggedValue == null ) {
				// Once found, the tagged value stays in the field and is reused by later calls.
				taggedValue = findTaggedValue();
			}
			if( taggedValue == null ) return;
			// getElement can be overridden to edit a different element than the property view's
			// target.
			UModelElement ment = getElement();
			if( ment instanceof UObjectFlowState &&
			( ModelKindUtil.isTypedByClassifier(ment)
			  ||  ModelKindUtil.isTypedByClassifierInState(ment) )) {
				// オブジェクトフロー状態の場合は型の分類子を対象にする
				Object type = ((UObjectFlowState) ment).getType();
				UClassifierInState classifierInState
					= type instanceof UClassifierInState ? (UClassifierInState) type : null;
				// For a classifier-in-state the underlying classifier is used; if its type is null
				// the object flow state itself stays the target.
				if( classifierInState != null ) {
					UClassifier classifier = classifierInState.getType();
					if( classifier != null ) {
						ment = classifier;
					}
				} else if( type instanceof UClassifier ) {
					ment = (UClassifier) type;
				}
			}

			try {
				store.beginTransaction();
				// The store is handed to SimpleUmlUtil first so the wrapper built next belongs to
				// this project's store.
				SimpleUmlUtil.setEntityStore( store );
				SimpleModelElement simple = (SimpleModelElement) SimpleUmlUtil.getSimpleUml( ment );
				applyToElement( taggedValue, simple );
				store.commitTransaction();
				// Reselection comes after commit so the panel shows the edited value.
				selectTaggedValue( taggedValue );

			} catch ( BadTransactionException te ) {
				ErrorReporter.showException( te );
				store.abortTransaction();
			} catch ( Exception e ) {
				store.abortTransaction();
				throw e;
			}
		} catch ( Exception e ) {

			ErrorReporter.showException( e );
		}

	}
	
	
	/**
	 * @param tv
	 * @param story
	 */
	protected abstract void applyToElement(UTaggedValue tv, SimpleModelElement story);
	
	/**
	 * @return 選択されているタグ付き値
	 */
	private UTaggedValue findTaggedValue() {
		Component activeTab = AppContext.applicationContext.getPropertyView().getTabbedPane().getSelectedComponent();
		if( activeTab instanceof TaggedValuePanel) {
			view = (TaggedValuePanel) activeTab;
			List li = view.getSelectedTaggedValues(); 
			// Only the first selected tagged value is returned; an empty selection gives null and
			// execute returns.
			if( ! li.isEmpty() ) {
				return (UTaggedValue) li.get(0);	
			}
		}
		return null;
	}
	/**
	 * @param newValue
	 */
	private void selectTaggedValue(UTaggedValue newValue) {
		if( view != null ) {
			view.selectTaggedValue( newValue );
		}
	}
	private UTaggedValue taggedValue = null;
	/**
	 * Returns the element shown in the property view.
	 */
	protected UModelElement getElement(){
		return AppContext.applicationContext.getPropertyView().getTargetElement();
	}
}
