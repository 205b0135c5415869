/*
 * Applies dialog choices to the selected diagram presentation. execute pauses diagram updates,
 * then gathers items from a PropertyDialog or from getSelectedItems, and passes them to
 * applyProperties with the first selected presentation inside a transaction. Subclasses build the
 * dialog with createPresentationDialog and then prepareDialog, in that order, before it is shown,
 * and can skip the dialog by overriding usesDialog. The transaction is begun and committed here
 * only when none is already open, so the command can also run inside an outer transaction.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.PropertyDialog;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramViewElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * ダイアログで選択された項目を、選択中のプレゼンテーションに適用するコマンド。
 */
public abstract class ShowPropertyPresentationsCommand extends BaseCommand {

    /**
     * Diagram view that is current when the command is constructed, not when it executes; when it
     * is null, updates are not suspended.
     */
    DiagramView view;

    /**
     * When true, execute leaves the diagram element's updating flag alone; the constructor starts
     * it as false.
     */
    private boolean elementLocked;

    /**
     * コンストラクタ。
     */
    public ShowPropertyPresentationsCommand() {
        view = AppContext.applicationContext.getCurrentDiagramView();
        elementLocked = false;
    }

    /**
     * コマンドを実行する。
     */
    @Override
    public void execute() {
        DiagramViewElement diagramElement = null;
        // Diagram updates are turned off while the properties are applied and turned back on when
        // the dialog is cancelled or in the finally block.
        if (view != null && !elementLocked) {
            diagramElement = view.getCanvas().getDiagramViewElement();
            diagramElement.setUpdatingFlag(false);
        }
        // The current project's store is registered with SimpleUmlUtil before the dialog and
        // applyProperties run.
        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        SimpleUmlUtil.setEntityStore(doc);

        List items = new ArrayList();
        ManagementView dv = AppContext.applicationContext.getMainFrame();
        if (usesDialog()) {
            PropertyDialog dlg = createPresentationDialog(dv);
            prepareDialog(dlg);
            dlg.showDialog();
            // Any result other than 1 counts as a cancel and nothing is applied. Updates are
            // restored here because this return comes before the try, so its finally block does
            // not run.
            if (dlg.getResult() != 1) {
                if (diagramElement != null) {
                    diagramElement.setUpdatingFlag(true);
                }
                return;
            }
            // The items are copied into a new list, so applyProperties receives this command's own
            // ArrayList.
            items.addAll(dlg.getSelectedItems());
        } else {
            items.addAll(getSelectedItems());
        }
        boolean isBegin = false;
        try {
            // isBegin records whether this call opened the transaction; only then is it committed
            // or aborted here, and an outer transaction is left to its owner.
            if (!doc.isInTransaction()) {
                doc.beginTransaction();
                isBegin = true;
            }
            JomtPresentation target = (JomtPresentation) getSelectedPresentation();
            applyProperties(items, target);
            if (isBegin) {
                doc.commitTransaction();
            }
        } catch (BadTransactionException e) {
            // Both catch paths report the error, and if this call opened the transaction they
            // abort it, so no partial change is kept.
            ErrorReporter.showException(e);
            if (isBegin) {
                doc.abortTransaction();
            }
        } catch (Exception e) {
            if (isBegin) {
                doc.abortTransaction();
            }
            ErrorReporter.showException(e);
        } finally {
            if (diagramElement != null && !elementLocked) {
                diagramElement.setUpdatingFlag(true);
            }
        }
    }

    /**
     * ダイアログを表示する必要があるかどうかを返す。
     * デフォルトはtrueを返すので、必要なければ false を返すようにオーバーライドする。
     * @return true ダイアログを表示する
     */
    public boolean usesDialog() {
        return true;
    }

    /**
     * 現在選択されている項目の並びを返す。
     * ダイアログを使用しない場合にはこのメソッドをオーバーライドする。
     * デフォルトは空のリストを返す。
     * @return 選択中の項目セット
     */
    protected List getSelectedItems() {
        return new ArrayList();
    }

    /**
     * 画面表示用のコマンド名を返す。
     * @return 画面表示用のコマンド名
     */
    protected abstract String getDisplayName();

    /**
     * このコマンド用の設定ダイアログを作成する。
     * @param owner 親画面
     * @return 設定ダイアログ
     */
    protected abstract PropertyDialog createPresentationDialog(ManagementView owner);

    /**
     * このコマンド用のダイアログを表示する前に設定を行う。
     * @param dialog このコマンド用のダイアログ
     */
    protected abstract void prepareDialog(PropertyDialog dialog);

    /**
     * 選択された項目を対象のプレゼンテーションに適用する。
     * @param items 最終的に選択されている項目
     * @param diagramPresentation 選択中のプレゼンテーション
     */
    protected abstract void applyProperties(List items, JomtPresentation diagramPresentation);

    /**
     * 選択中のプレゼンテーションを返す。
     * @return 選択中のプレゼンテーション
     */
    protected IJomtPresentation getSelectedPresentation() {
        // Only the first selected holder counts. Null is returned when nothing is selected or when
        // the first entry is not a PresentationHolder; that null reaches applyProperties
        // unchanged.
        Object[] array = AppContext.applicationContext.getCurrentDiagramView().getSelectedHolders();
        if (array == null || array.length == 0) {
            return null;
        }
        if (!(array[0] instanceof PresentationHolder)) {
            return null;
        }
        return (IJomtPresentation) ((PresentationHolder) array[0]).getPresentation();
    }

    /**
     * プロパティのプレゼンテーションのうち、指定したプレゼンテーション内で表示されているものがあるかどうかを返す。
     * @param element プロパティ
     * @param po 対象のプレゼンテーション
     * @return 表示されていれば Boolean.TRUE、そうでなければ Boolean.FALSE
     */
    protected Object findVisiblePresentation(UProperty element, JomtPresentation po) {
        // Returns TRUE at the first visible presentation of the property that sits inside po. For
        // a classifier po, a part must be among its sub-elements and a port among its clients. For
        // a part po, a port must be among its clients. Other type pairs are skipped, so an empty
        // list or an unsupported po gives FALSE.
        List list = element.getPresentations();
        Iterator i = list.iterator();
        while (i.hasNext()) {
            Object obj = i.next();
            if (po instanceof IClassifierPresentation) {
                IClassifierPresentation activity = (IClassifierPresentation) po;
                if (obj instanceof IPartPresentation) {
                    IPartPresentation part = (IPartPresentation) obj;
                    if (activity.getAllSubElements().contains(part)) {
                        if (part.getVisibility()) {
                            return Boolean.TRUE;
                        }
                    }
                } else if (obj instanceof IPortPresentation) {
                    IPortPresentation port = (IPortPresentation) obj;
                    if (activity.getClients().contains(port)) {
                        if (port.getVisibility()) {
                            return Boolean.TRUE;
                        }
                    }
                }
            }
            if (po instanceof IPartPresentation) {
                IPartPresentation part = (IPartPresentation) po;
                if (obj instanceof IPortPresentation) {
                    IPortPresentation port = (IPortPresentation) obj;
                    if (part.getClients().contains(port)) {
                        if (port.getVisibility()) {
                            return Boolean.TRUE;
                        }
                    }
                }
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Falls back to the key itself when SystemSettings has no string for it, so a missing entry
     * shows the raw key instead of null.
     */
    protected String localize(String key) {
        String stValue =
                SystemSettings.getInstance().getString(key);
        if (stValue == null) {
            return key;
        }
        return stValue;
    }
}
