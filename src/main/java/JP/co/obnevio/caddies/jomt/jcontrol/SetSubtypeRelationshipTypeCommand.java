/*
 * Sets the conclusive flag on the simple-ER subtype relationship behind each selected
 * subtype-relationship presentation. Targets are the presentations field or, when it is null, the
 * current diagram view's selection, which is then kept. Each presentation is handled in its own
 * transaction, and for a shared presentation every member of its shared group list is updated in
 * that same transaction. The flag comes from the string given to setArgument.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.er.simpleER.SimpleERSubtypeRelationship;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

import java.util.Iterator;
import java.util.List;

/**
 * サブタイプ関係種別セットのCommand<br>
 * 
 */
public class SetSubtypeRelationshipTypeCommand extends BaseCommand {

    /**
     * 当Commandを適用する対象のPresentation.
     */
    protected IUPresentation[] presentations = null;

    /**
     * サブタイプの種別
     */
    protected String argument = null;

    /**
     * サブタイプ種別を設定します
     * @param _argument サブタイプ種別
     */
    public void setArgument(String _argument) {
        this.argument = _argument;
    }

    /**
     * プレゼンテーション所有者を取得します
     * 
     * @return プレゼンテーション所有者
     */
    protected IUPresentation[] getPresentations() {
        // Returns null rather than an empty array when no diagram view is open; execute treats
        // both the same way.
        UPresentation[] result = null;
        
        DiagramView diagramView = AppContext.applicationContext.getCurrentDiagramView();
        if (diagramView != null) {
            result = diagramView.getSelectedPresentations();
        }
        return result;
    }
    
    /**
     * execute関数
     */
    public void execute() {
        try {
            EntityStore entityStore = AppContext.projectManager.getCurrentProject().doc;
            // With no entity store, the command ends with no change and no error report.
            if (entityStore == null) {
                return;
            }
    
            if (presentations == null) {
                presentations = getPresentations();
            }
            if (presentations == null || presentations.length == 0) {
                return;
            }
    
            // Declared outside the loop, so an argument other than "isConclusive" or
            // "isNotConclusive", including null, keeps the earlier value, which starts as false.
            boolean isConclusive = false;
    
            for (int i = 0; i < presentations.length; i++) {
                if (!(presentations[i] instanceof IERSubtypeRelationshipPresentation)) {
                    continue;
                }
    
                IERSubtypeRelationshipPresentation subtypePresentation = (IERSubtypeRelationshipPresentation) presentations[i];
    
                if ("isConclusive".equals(this.argument)) {
                    isConclusive = true;
                } else if ("isNotConclusive".equals(this.argument)) {
                    isConclusive = false;
                }
                
                try {
                    // One transaction per presentation: a failure on one aborts only its own
                    // changes, and changes for earlier presentations stay committed.
                    entityStore.beginTransaction();
                    // For a shared presentation, each presentation in its shared group list gets
                    // the flag within this one transaction.
                    if (subtypePresentation.isShared()) {
                        List list = subtypePresentation.getSharedGroup().getSharedPresentations();
                        for (Iterator iter = list.iterator(); iter.hasNext();) {
                            IERSubtypeRelationshipPresentation p = (IERSubtypeRelationshipPresentation) iter.next();
                            this.applyConclusive(isConclusive, p);
                        }
    
                    } else {
                        this.applyConclusive(isConclusive, subtypePresentation);
                    }
                    
                    entityStore.commitTransaction();

                } catch (UMLSemanticsException e) {
                    // Semantic and ER errors abort this presentation's change without a report,
                    // and the loop goes on with the next presentation.
                    entityStore.abortTransaction();
                } catch (ERException e) {
                    entityStore.abortTransaction();
                } catch (BadTransactionException bex) {
                    ErrorReporter.showException(bex);
                    entityStore.abortTransaction();
                } catch (Exception e) {
                    // Other exceptions abort and are rethrown out of the loop to the outer
                    // handler, so the remaining presentations are not processed.
                    entityStore.abortTransaction();
                    throw e;
                } 
                
            }
            
        } catch (Exception exception) {
            ErrorReporter.showException(exception);
        }
    }
    
    private void applyConclusive(boolean _isConclusive, IERSubtypeRelationshipPresentation _subtypePresentation) {

        // The cast requires the model's simple wrapper to be a SimpleERSubtypeRelationship;
        // otherwise the ClassCastException aborts the transaction through the general handler.
        SimpleERSubtypeRelationship subtypeRelationship = (SimpleERSubtypeRelationship) SimpleUmlUtil.getSimpleUml(_subtypePresentation.getModel());
        subtypeRelationship.setConclusive(_isConclusive);

    }
}
