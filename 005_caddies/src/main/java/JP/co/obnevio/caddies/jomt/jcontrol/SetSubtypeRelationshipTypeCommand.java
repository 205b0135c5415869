/*
 * Sets the conclusive flag on the ER subtype relationships among the target presentations, taken
 * from the presentations field or else from the current diagram's selection. setArgument stores
 * the option text, and execute reads it once per relationship: "isConclusive" sets true and
 * "isNotConclusive" sets false. Each relationship gets its own transaction. A shared relationship
 * updates every presentation of its shared group through applyConclusive, which writes the flag on
 * the simple ER model wrapper.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.er.simpleER.SimpleERSubtypeRelationship;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.Iterator;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * サブタイプ種別を設定する コマンドです。<br>
 */
public class SetSubtypeRelationshipTypeCommand extends BaseCommand {

	/**
	 * 変更する対象のプレゼンテーションの配列です．<br>
	 * nullが指定された場合，現在編集中の図上で選択されている要素が対象として変更されます．<br>
	 */
	protected IUPresentation[] presentations = null;
	
	/**
	 * 変更する種別（引数情報）です。
	 */
	protected String option = null;
	

	/* (非 Javadoc)
	 * @see BaseCommand#setArgument(String)
	 */
	@Override
	public void setArgument(String option) {
		// Any string is kept, but only the two option names tested in execute have an effect; any
		// other value, including null, leaves the flag at its initial false.
		this.option = option;
	}
	
	/**
	 * 変更対象のプレゼンテーション配列を返します．<br>
	 * @return 変更対象のプレゼンテーション配列
	 */
	protected IUPresentation[] getPresentations(){
		// Returns null when no diagram is being edited, which execute treats the same as an empty
		// selection.
		UPresentation[] result = null;
		DiagramView dv = AppContext.applicationContext.getCurrentDiagramView();
		if(dv != null){
			result = dv.getSelectedPresentations();
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see BaseCommand#execute()
	 */
	@Override
	public void execute() {
		try {
			EntityStore store = AppContext.projectManager.getCurrentProject().doc;
			if(store == null){
				return;
			}

			if(presentations == null){
				presentations = getPresentations();
			}

			if(presentations == null || presentations.length == 0){
				return;
			}
			
			boolean conclusive = false;
			
			for(int i = 0; i < presentations.length; i++){
				if(!(presentations[i] instanceof IERSubtypeRelationshipPresentation)){
					continue;
				}
				IERSubtypeRelationshipPresentation relation = (IERSubtypeRelationshipPresentation)presentations[i];
				if("isConclusive".equals(option)){
					conclusive = true;
				}else if("isNotConclusive".equals(option)){
					conclusive = false;
				}
				
				try {
					store.beginTransaction();
					// A shared relationship is updated through every presentation in its shared
					// group, all within the same transaction.
					if(relation.isShared()){
						List list = relation.getSharedGroup().getSharedPresentations();
						for(Iterator iter = list.iterator(); iter.hasNext();){
							applyConclusive(conclusive, (IERSubtypeRelationshipPresentation)iter.next());
						}
					}else{
						applyConclusive(conclusive, relation);
					}
					store.commitTransaction();
				} catch (UMLSemanticsException e) {
					// Model semantics errors and ER errors roll back this relationship's change
					// without a message, and the loop continues with the next one.
					store.abortTransaction();
				} catch (ERException e) {
					store.abortTransaction();
				} catch (BadTransactionException btex){
					ErrorReporter.showException(btex);
					store.abortTransaction();
				} catch (Exception e) {
					store.abortTransaction();
					// Other failures are rolled back and rethrown, so the outer catch reports them
					// and the remaining relationships are not processed.
					throw e;
				}
			}
		} catch (Exception e) {
			ErrorReporter.showException(e);
		}
	}

	private void applyConclusive(boolean conclusive, IERSubtypeRelationshipPresentation relation){
		SimpleERSubtypeRelationship simple = (SimpleERSubtypeRelationship)SimpleUmlUtil.getSimpleUml(relation.getModel());
		simple.setConclusive(conclusive);
	}
}
