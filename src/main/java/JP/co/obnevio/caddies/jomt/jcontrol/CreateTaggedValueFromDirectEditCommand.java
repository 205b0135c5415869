/*
 * Creates one tagged value on a model element inside a transaction, using the tag and value given
 * through setters. When the element is an object flow state typed by a classifier in state, the
 * flow state is marked changed and the tag goes on the type of that classifier in state instead.
 * Failures abort the transaction and are reported, and isSucceeded reflects the outcome.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class CreateTaggedValueFromDirectEditCommand
        extends BaseCommand {
    private UModelElement modelElement;
    private String tag;
    private String value;
    /**
     * Starts true and is never reset, so after one failure it stays false for later runs of the
     * same command.
     */
    private boolean succeeded = true;

    public void setModelElement(UModelElement modelElement) {
        this.modelElement = modelElement;
    }


    public void setTag(String tag) {
        this.tag = tag;
    }


    public void setValue(String value) {
        this.value = value;
    }


    public boolean isSucceeded() {
        return this.succeeded;
    }


    @Override
    public void execute() {
        // Returns only when all three inputs are null; with any one set, execute proceeds.
        if ((this.tag == null) && (this.value == null) && (this.modelElement == null)) {
            return;
        }
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        try {
            try {
                store.beginTransaction();
                SimpleTaggedValue simTaggedValue = new SimpleTaggedValue(store);
                // an object flow state typed by a classifier in state gets the tag on that classifier
                if (((this.modelElement instanceof UObjectFlowState)) &&
                        (ModelKindUtil.isClassifierInStateType(this.modelElement))) {
                    // The change is recorded before modelElement is reassigned, so the flow state
                    // itself is part of the transaction.
                    EntityStore.recordChange(this.modelElement);
                    this.modelElement.setChanged();
                    this.modelElement = ((UClassifierInState) ((UObjectFlowState) this.modelElement).getType()).getType();
                }
                simTaggedValue.createTaggedValue(this.modelElement);
                // A null tag or value leaves that part of the new tagged value unset.
                if (this.tag != null) {
                    simTaggedValue.setTag(this.tag);
                }
                if (this.value != null) {
                    simTaggedValue.setValue(this.value);
                }
                store.commitTransaction();
            } catch (BadTransactionException e) {
                this.succeeded = false;
                ErrorReporter.showException(e);
                store.abortTransaction();
            } catch (Exception e) {
                this.succeeded = false;
                store.abortTransaction();

                throw e;
            }
        } catch (Exception e) {
            this.succeeded = false;
            ErrorReporter.showException(e);
        }
    }
}
