/*
 * Changes the tag name and/or the value of one tagged value through a SimpleTaggedValue wrapper on
 * the current project's store. Callers fill the fields through the setters before calling execute.
 * A null tag name or value leaves that part as it is. With its own transaction, any failure aborts
 * it: BadTransactionException is reported and the command marked FAILED, while other runtime
 * exceptions are marked FAILED and rethrown.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;

/**
 * モデル要素のタグ付き値 (直接編集したラベルが表すもの) のタグと値を、一つのトランザクションで変えます。
 * setUseTransaction(false) なら呼び出し側のトランザクションの中で変えます。
 */
public class ChangeTaggedValueCommand extends BaseCommand {

    private UModelElement modelElement;

    private UTaggedValue taggedValue;

    private String tagName;

    private String value;

    /**
     * @param modelElement タグ付き値を持つモデル要素
     */
    public void setModelElement(UModelElement modelElement) {
        this.modelElement = modelElement;
    }

    /**
     * @param taggedValue 変えるタグ付き値
     */
    public void setTaggedValue(UTaggedValue taggedValue) {
        this.taggedValue = taggedValue;
    }

    /**
     * @param tagName 新しいタグ名 (null なら変えません)
     */
    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    /**
     * @param value 新しい値 (null なら変えません)
     */
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void execute() {
        // With no tagged value or no open project there is nothing to change, so this returns
        // without setting any status.
        if (taggedValue == null || AppContext.projectManager.getCurrentProject() == null) {
            return;
        }
        // The owner check is optional: a null modelElement skips it, and any tagged value is then
        // changed.
        if (modelElement != null && taggedValue.getInvTaggedValue() != modelElement) {
            // 要素の持たないタグ付き値は変えません
            setStatus(FAILED);
            return;
        }
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        try {
            // useTransaction comes from BaseCommand; when it is false the caller owns the
            // transaction, its commit and its abort.
            if (useTransaction) {
                store.beginTransaction();
            }
            SimpleTaggedValue simple = new SimpleTaggedValue(store, taggedValue);
            // Tag and value are applied independently, so a run can change the tag only, the value
            // only, both, or neither (which commits an empty transaction).
            if (tagName != null) {
                simple.setTag(tagName);
            }
            if (value != null) {
                simple.setValue(value);
            }
            if (useTransaction) {
                store.commitTransaction();
            }
        } catch (BadTransactionException e) {
            if (useTransaction) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            ErrorReporter.showException(e);
        } catch (RuntimeException e) {
            if (useTransaction) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            throw e;
        }
    }
}
