/*
 * Colors rectangle presentations by the stereotype of their model element, as chosen in a modal
 * stereotype color dialog. After OK, the dialog's color map and apply-to-all flag drive
 * applyColorToElements over fifteen element lists of the entity store in one transaction, followed
 * by a diagram redraw. Reset clears the dialog and shows it again, and Cancel ends the command.
 * For each element, findStereotypeColor looks up a color by a valid stereotype of the element or
 * of the classifier tied to it, and only presentations whose color differs are written.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.ProfileUtilities;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jutil.JomtWidgetFactory;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.StereotypeColorDialog;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.ColorValue;

/**
 * ステレオタイプ別色設定のコントローラクラスです。
 *
 */
public class SetStereotypeColorCommand extends BaseCommand {

    /**
     * ステレオタイプ別の色設定を行います。
     * <ol>
     * <li>ステレオタイプ別色設定ダイアログを表示する。</li>
     * <li>モーダルダイアログのボタン選択で条件分岐。</li>
     * <li>OK ボタンの場合は色設定を変更して閉じる。</li>
     * <li>リセットボタンの場合はリセットを行い、改めてダイアログを表示する。</li>
     * <li>キャンセルボタンの場合はなにもしない。</li>
     * </ol>
     *
     */
    @Override
    public void execute() {
        try {

            Project project = AppContext.projectManager.getCurrentProject();
            // With no open project, no dialog is shown.
            if (project == null) {
                return;
            }
            EntityStore doc = project.doc;

            // ダイアログ生成
            ManagementView view = AppContext.applicationContext.getMainFrame();
            StereotypeColorDialog dialog = JomtWidgetFactory.getInstance().createStereotypeColorDialog(view);

            // モーダルダイアログを表示する。
            dialog.setVisible(true);

            // モーダル状態
            do {
                // OK ボタンの場合
                if (dialog.getSelectedOption() == dialog.getOkOption()) {

                    // OKボタンが押された時点での選択肢を取得
                    Map map = dialog.getColorMap();
                    // The apply-to-all flag selects batch mode, which covers every matching box in
                    // the project instead of only the boxes on the current diagram.
                    boolean isBatchUpdate = dialog.isApplyToAll();

                    List presentations = null;
                    DiagramView currentView = AppContext.applicationContext.getCurrentDiagramView();
                    if (currentView != null) {
                        // Without a current view presentations stays null, and non-batch mode then
                        // changes nothing.
                        presentations = currentView.getDiagram().getPresentations();
                    }

                    try {
                        // The busy state starts before the transaction and ends in finally,
                        // whatever the outcome.
                        AppContext.applicationContext.beginBusy();
                        // トランザクションを開始する。
                        doc.beginTransaction();

                        // Each list is handled the same way; the order only sets the order of
                        // writes within the single transaction.
                        applyColorToElements(map, isBatchUpdate, presentations, ((JomtEntityStore) doc).getClassList());
                        applyColorToElements(map, isBatchUpdate, presentations, ((JomtEntityStore) doc).getPackageList());
                        applyColorToElements(map, isBatchUpdate, presentations, ((JomtEntityStore) doc).getUseCaseList());
                        applyColorToElements(map, isBatchUpdate, presentations, ((JomtEntityStore) doc).getActorList());
                        applyColorToElements(map, isBatchUpdate, presentations, ((JomtEntityStore) doc).getComponentList());
                        applyColorToElements(map, isBatchUpdate, presentations, ((JomtEntityStore) doc).getNodeList());
                        applyColorToElements(map, isBatchUpdate, presentations, ((JomtEntityStore) doc).getObjectList());
                        applyColorToElements(map, isBatchUpdate, presentations, ((JomtEntityStore) doc).getClassifierRoleList());
                        applyColorToElements(map, isBatchUpdate, presentations, ((JomtEntityStore) doc).getNodeInstanceList());
                        applyColorToElements(map, isBatchUpdate, presentations, ((JomtEntityStore) doc).getComponentInstanceList());
                        applyColorToElements(map, isBatchUpdate, presentations, ((JomtEntityStore) doc).getSubsystemList());
                        applyColorToElements(map, isBatchUpdate, presentations, ((JomtEntityStore) doc).getStateList());
                        applyColorToElements(map, isBatchUpdate, presentations, ((JomtEntityStore) doc).getActionStateList());
                        applyColorToElements(map, isBatchUpdate, presentations, ((JomtEntityStore) doc).getObjectFlowStateList());
                        applyColorToElements(map, isBatchUpdate, presentations, ((JomtEntityStore) doc).getPartitionList());
                        // トランザクションをコミットする。
                        doc.commitTransaction();

                        // The views are redrawn only after a successful commit.
                        AppContext.diagramUpdater.update();

                    } catch (BadTransactionException ex) {

                        ErrorReporter.showException(ex);

                        // 失敗時にはロールバックする。
                        doc.abortTransaction();

                    } catch (Exception ex) {

                        // 失敗時にはロールバックする。
                        doc.abortTransaction();
                        // Non-transaction errors are rethrown to the outer catch, which reports
                        // them and thereby leaves the loop.
                        throw ex;
                    } finally {
                        // 通常終了の場合も異常終了の場合も待ち受け状態に戻す。
                        AppContext.applicationContext.endBusy();
                    }
                    // After OK the loop ends, whether the apply succeeded or a transaction error
                    // was reported.
                    break;

                } else if (dialog.getSelectedOption() == dialog.getResetOption()) {
                    // リセットボタンの場合はリセットしてダイアログを再度表示する。
                    dialog.reset();
                    // The modal dialog is shown again, and the loop then reads the new button
                    // choice.
                    dialog.setVisible(true);
                } else if (dialog.getSelectedOption() == dialog.getCancelOption()) {
                    // キャンセルが選択された場合
                    break;
                }

            } while (true);

        } catch (Exception e) {

            ErrorReporter.showException(e);

        }
    }

    /**
     * Returns the color mapped to the element's stereotype, or null when the map has none. If
     * ProfileUtilities rejects the stereotype string for this element, the first named stereotype
     * of the element that it accepts is used instead, or the empty string if there is none. A null
     * string also becomes "".
     */
    private ColorValue findStereotypeColor(Map map, UModelElement element) {
        // 要素のステレオタイプ文字列を取得
        String stereotype = SimpleModelElement.getStereotypeString(element);

        // 無効なステレオタイプの場合は有効なステレオタイプを探す
        if (stereotype != null && element != null) {
            if (ProfileUtilities.isInValidateStereotype(stereotype, element)) {
                Optional o = element.getStereotypes().stream().filter((ster) -> {
                    return ((UStereotype) ster).getName() != null;
                }).map((ster) -> {
                    return ((UStereotype) ster).getName().getName();
                }).filter((st) -> {
                    return !ProfileUtilities.isInValidateStereotype((String) st, element);
                }).findFirst();
                if (o.isPresent()) {
                    stereotype = (String) o.get();
                } else {
                    stereotype = "";
                }
            }
        }

        if (stereotype == null) {
            stereotype = "";
        }

        // The lookup uses the lower-case name, so a stereotype "Entity" is matched against the key
        // "entity" and keys in mixed case are not found.
        return (ColorValue) map.get(stereotype.toLowerCase());
    }

    /**
     * Skips entries that are not UModelElement. The color is looked up on a related element: the
     * first classifier of an object or node instance, the base of a classifier role, or the type
     * inside an object flow state's classifier-in-state. The color is then written to the
     * rectangle presentations of the original element.
     */
    private void applyColorToElements(Map map, boolean isBatchUpdate, List presentations, List elements) {
        for (Object obj : elements) {
            if (!(obj instanceof UModelElement)) {
                continue;
            }

            UModelElement element = (UModelElement) obj;
            UModelElement target = element;
            if (element instanceof UObject) {
                List cl = ((UObject) element).getAllClassifiers();
                // An object with no classifiers keeps itself as the lookup target.
                if (!cl.isEmpty()) {
                    target = (UModelElement) cl.get(0);
                }
            } else if (element instanceof UClassifierRole) {
                target = ((UClassifierRole) element).getBase();
            } else if (element instanceof UNodeInstance) {
                List cl = ((UNodeInstance) element).getAllClassifiers();
                if (!cl.isEmpty()) {
                    target = (UModelElement) cl.get(0);
                }
            } else if (element instanceof UObjectFlowState) {
                UClassifierInState type = (UClassifierInState) ((UObjectFlowState) element).getType();
                if (type != null) {
                    target = type.getType();
                }
            }

            ColorValue color = findStereotypeColor(map, target);
            // Elements whose stereotype has no mapped color are left unchanged.
            if (color == null) {
                continue;
            }

            Iterator iter = element.getPresentations().iterator();
            while (iter.hasNext()) {
                Object present = iter.next();
                // Only rectangle presentations receive a body color; all other presentations are
                // skipped.
                if (!(present instanceof IRectPresentation)) {
                    continue;
                }

                IRectPresentation presentation = (IRectPresentation) present;
                if (isBatchUpdate) {
                    // The body color is written only when it differs from the current one (a box
                    // with no body color at all gets it too).
                    if (!color.equals(presentation.getBodyColor())) {
                        presentation.setBodyColor(color);
                    }
                } else if (presentations != null) {
                    // Outside batch mode a box is colored only if it lies on the current diagram.
                    if (presentations.contains(presentation)) {
                        if (!color.equals(presentation.getBodyColor())) {
                            presentation.setBodyColor(color);
                        }
                    }
                }
            }
        }
    }
}
