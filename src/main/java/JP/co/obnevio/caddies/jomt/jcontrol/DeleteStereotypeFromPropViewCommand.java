/*
 * Removes stereotypes from one element. The element and stereotypes come from the property view's
 * stereotype panel, or a caller supplies them through setElement and setStereotypeIterator.
 * execute opens a transaction only when useTransaction is on and none is already running.
 * removeStereotypes drains the iterator into a list and uncombines interface presentations if the
 * element is an interface and an "interface" stereotype is in the list. It notes whether the
 * primary stereotype is in the list and then removes every listed stereotype. If the primary one
 * went, execute resets the element's stereotype colour.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ColorUtil;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.StereotypePanel;

/**
 * プロパティビューからステレオタイプを削除するコマンドクラス.
 */
public class DeleteStereotypeFromPropViewCommand extends BaseCommand {
    /**
     * This iterator is consumed by removeStereotypes. After one execute it is exhausted, so
     * running the same instance again returns early unless a new iterator is set.
     */
    Iterator stereotypeIterator = null;

    UModelElement element = null;

    /**
     * 選択されたステレオタイプを削除.
     */
    @Override
    public void execute() {
        try {
            EntityStore store = AppContext.projectManager.getCurrentProject().doc;

            // This local shadows the field. A transaction is opened only if the flag is on and
            // none is in progress, so an enclosing transaction is joined, and only a transaction
            // opened here is committed or aborted.
            final boolean useTransaction = !store.isInTransaction() && this.useTransaction;

            if (stereotypeIterator == null) {
                stereotypeIterator = getSelectedStereotypes();
            }
            if (stereotypeIterator == null || !stereotypeIterator.hasNext()) {
                return;
            }

            try {
                if (useTransaction) {
                    store.beginTransaction();
                }

                SimpleUmlUtil.setEntityStore(store);
                boolean modifyColor = removeStereotypes();
                if (modifyColor) {
                    ColorUtil.setStereotypeColor(element);
                }

                if (useTransaction) {
                    store.commitTransaction();
                }
            } catch (BadTransactionException e) {
                ErrorReporter.showException(e);
                if (useTransaction) {
                    store.abortTransaction();
                }
            } catch (Exception e) {
                if (useTransaction) {
                    store.abortTransaction();
                }
                throw e;
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }

    /**
     * プロパティビューから選択されたステレオタイプを削除する。
     * 
     * @return 削除したステレオタイプに要素の主ステレオタイプが含まれていたか
     */
    public boolean removeStereotypes() {
        // The element is resolved lazily, so callers may set it beforehand; otherwise it comes
        // from the property view. stereotypeIterator must already be non-null when this method is
        // called.
        if (element == null) {
            element = getSelectedElement();
        }

        boolean is_default = false;
        List stereotypeList = new ArrayList();

        // The iterator is drained into a list because the stereotypes are walked three times
        // below, and an iterator can be consumed only once.
        while (stereotypeIterator.hasNext()) {
            stereotypeList.add((UStereotype) stereotypeIterator.next());
        }

        // Interface presentations are split before any stereotype is removed, while isInterface
        // still finds the interface stereotype on the element.
        if (isInterface() && hasInterfaceStereotype(stereotypeList)) {
            unCombineInterfaces(element);
        }

        for (Iterator ite = stereotypeList.iterator(); ite.hasNext();) {
            // The comparison is by identity: is_default becomes true only if the element's exact
            // primary stereotype object is in the list.
            if ((UStereotype) ite.next() == element.getStereotype()) {
                is_default = true;
                break;
            }
        }

        // The primary check finishes over the whole list before any stereotype is removed.
        for (Iterator ite = stereotypeList.iterator(); ite.hasNext();) {
            SimpleUmlUtil.getSimpleUml((UStereotype) ite.next()).remove();
        }

        return is_default;
    }

    /**
     * プロパティビューから選択された要素を返す。
     * 
     * @return プロパティビューから選択された要素
     */
    protected UModelElement getSelectedElement() {
        return AppContext.applicationContext.getProjectView().getPropertyView()
                .getTargetElement();
    }

    /**
     * プロパティビューから選択されたステレオタイプリストのイテレータを返す。
     * 
     * @return 選択されたステレオタイプリストのイテレータ
     */
    protected Iterator getSelectedStereotypes() {
        // Precondition: the active property tab is the stereotype panel. Otherwise the cast fails,
        // and execute reports the exception.
        StereotypePanel pane = (StereotypePanel) AppContext.applicationContext.getProjectView()
                .getPropertyView().getSelectedComponent();
        return pane.getSelectedStereotypes();
    }

    /**
     * 削除対象のステレオタイプのイテレータをセットする。
     */
    public void setStereotypeIterator(Iterator iterator) {
        stereotypeIterator = iterator;
    }

    /**
     * 対象の要素をセットする。
     */
    public void setElement(UModelElement element) {
        this.element = element;
    }

    /**
     * プロパティビューの選択要素がインターフェースか。
     * 
     * @return 選択要素がインターフェースか
     */
    private boolean isInterface() {
        if (element instanceof UClassifier) {
            return SimpleModelElement.containsSpecifiedStereotype((UClassifier) element,
                    "interface");
        }
        return false;
    }

    /**
     * インターフェースステレオタイプを持っているか。
     * 
     * @param stereotypes 対象のステレオタイプ
     * @return インターフェースステレオタイプを持っているか
     */
    private boolean hasInterfaceStereotype(List stereotypes) {
        if (stereotypes == null) {
            return false;
        }

        // The match is on the exact name "interface"; one such stereotype in the list is enough to
        // trigger the split.
        return stereotypes.stream().anyMatch(
                it -> ((UStereotype) it).getNameString().equals("interface"));
    }

    private void unCombineInterfaces(UModelElement element) {
        UnCombinedInterfaceCommand command = new UnCombinedInterfaceCommand();
        // Non-this.useTransaction so that it runs inside the current transaction. One instance is reused
        // for each classifier presentation.
        command.setUseTransaction(false);
        element.getPresentations().stream().filter(it -> (it instanceof IClassifierPresentation))
                .forEach(it -> {
                    command.setPresentation((IClassifierPresentation) it);
                    executeCommand(command);
                });
    }
}
