/*
 * Template for removing one hyperlink. execute opens a transaction, lets the subclass move the
 * chosen link to the end of the element's tagged values, then removes the last tagged value that
 * carries the hyperlink tag. Any exception aborts the transaction, marks the command failed and is
 * shown to the user.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.HyperlinkUtil;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;

/**
 * モデル要素のハイパーリンクを一つ消すコマンドの親。サブクラスが消すリンクを要素のリンクの最後に
 * 移し (doExecute)、このコマンドが最後のリンクを消します。一つのトランザクションで行います。
 */
public abstract class DeleteHyperlinkCommand extends BaseCommand {

    /**
     * @return リンクを消すモデル要素。無ければ何もしません
     */
    protected abstract UModelElement getModelElement();

    /**
     * 消すハイパーリンクを要素のリンクの最後に移します。
     */
    protected abstract void doExecute();

    @Override
    public void execute() {
        UModelElement element = getModelElement();
        if (element == null) {
            return;
        }
        JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
        try {
            store.beginTransaction();
            doExecute();
            // The loop keeps overwriting last, so it ends on the final hyperlink-tagged value, and
            // values with no tag or another tag are ignored; doExecute has already run by this
            // point, so that final value is the link it moved.
            UTaggedValue last = null;
            for (Object o : element.getTaggedValue()) {
                UTaggedValue tv = (UTaggedValue) o;
                if (tv.getTag() != null && HyperlinkUtil.TAG.equals(tv.getTag().getName())) {
                    last = tv;
                }
            }
            new SimpleTaggedValue(store, last).remove();
            store.commitTransaction();
        } catch (Exception e) {
            store.abortTransaction();
            setStatus(FAILED);
            ErrorReporter.showException(e);
        }
    }
}
