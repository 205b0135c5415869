/*
 * Removes one tagged value, named by the command parameter, from the element currently shown in
 * the property view, inside a transaction that this command always opens itself. setArgument must
 * supply the name first. Execute then stops any in-place editing in the diagram, reads the
 * property view's target element and removes the tag from it. Errors are reported through
 * ErrorReporter, and a failure inside the inner try aborts the transaction.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * プロパティビューからタグ付き値を削除するコマンドクラス.
 */
public class DeleteTaggedValueFromPropViewCommand extends BaseCommand {

    /**
     * Kept across executes, so the same instance removes the same tag each time until a new
     * non-null name is set.
     */
    private String tagName;

    /**
     * {@inheritDoc}
     */
    @Override
    public void setArgument(String tagName) {
        // A null parameter keeps any previously set name.
        if (tagName != null) {
            this.tagName = tagName;
        }
    }

    /**
     * プロパティビューで選択されている要素からタグ付き値を削除する。
     */
    @Override
    public void execute() {
        // Looked up outside the try, so an exception here is not caught by this method.
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;

        try {
            // Without a tag name, nothing is opened or removed.
            if (tagName == null) {
                return;
            }
            UModelElement element = getSelectedElement();
            // With no target element, execute returns without opening a transaction.
            if (element != null) {
                try {
                    // This always opens its own transaction, whatever the useTransaction flag says.
                    store.beginTransaction();
                    // The tag is looked up by exact name on the element, and the found value is
                    // wrapped with the store and removed.
                    UTaggedValue taggedValue = SimpleModelElement.getTaggedValue(element, tagName);
                    new SimpleTaggedValue(store, taggedValue).remove();
                    store.commitTransaction();
                } catch (BadTransactionException e) {
                    ErrorReporter.showException(e);
                    store.abortTransaction();
                } catch (Exception e) {
                    store.abortTransaction();
                    throw e;
                }
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }

    /**
     * Returns the property view's target, not a diagram selection; the diagram view is used only
     * to stop editing, and a null view is allowed.
     */
    private UModelElement getSelectedElement() {

        DiagramView diagramView = AppContext.applicationContext.getCurrentDiagramView();
        if (diagramView != null) {
            // Any in-place editing in the diagram is stopped before the property view's target
            // element is read.
            diagramView.stopEditing();
        }

        return AppContext.applicationContext.getProjectView()
                .getPropertyView().getTargetElement();
    }

}
