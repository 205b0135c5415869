/*
 * Turns mouse, key, wheel and cell-editor events on the project tree into popup menus, inline
 * renames and dispatched commands. Presses and releases keep two selection lists, so a click
 * inside a multi-selection does not collapse it. A popup-button click goes through showPopup2,
 * which picks a named menu from the ProjectView by element kind, edition and online state. Double
 * clicks, Enter and the delete, clone and hyperlink shortcuts dispatch commands, and ending a cell
 * edit commits a ModifyNameCommand before refreshing a filtered tree with its selection and
 * expanded rows restored. setTreeView and setDiagramView must be called before events arrive.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.golf.util.MenuUtil;
import JP.co.obnevio.caddies.golf.util.Resources;
import JP.co.obnevio.caddies.golf.view.swing.MouseEventUtil;
import JP.co.obnevio.caddies.golf.view.swing.ScrollPanel;
import JP.co.obnevio.caddies.jomt.jcontrol.CloneERModelFromPrjCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CloneERModelWithoutRelationFromPrjCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CloneERPackageFromPrjCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CloneERPackageWithoutRelationFromPrjCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CloneModelFromPrjCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CloneModelWithoutRelationFromPrjCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ClonePackageFromPrjCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ClonePackageWithoutRelationFromPrjCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.DeleteModelFromPrjCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.HyperlinkInfoFromPrjCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ModifyNameCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenDiagramEditorCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenDiagramsFromPrjCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenMatrixEditorCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenModelFromPrjCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenRequirementTableEditorCommand;
import JP.co.obnevio.caddies.jomt.jmodel.DataFlowUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.AliasTreeTable;
import JP.co.obnevio.caddies.jomt.jview.FilterCellRenderer;
import JP.co.obnevio.caddies.jomt.jview.FilterableTreeModel;
import JP.co.obnevio.caddies.jomt.jview.NodeFilter;
import JP.co.obnevio.caddies.jomt.jview.HierarchyView;
import JP.co.obnevio.caddies.jomt.jview.ProjectView;
import JP.co.obnevio.caddies.jomt.jview.SwingToolbarPeer;
import JP.co.obnevio.caddies.jomt.jview.TreeView;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingManagementFrame;
import JP.co.obnevio.caddies.jomt.jview.AbstractMultiView;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingToolbar;
import JP.co.obnevio.caddies.matrix.UMatrixDiagram;
import JP.co.obnevio.caddies.table.UModelElementTable;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.USignal;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDataType;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameterableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.java.JUStereotype;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

import javax.swing.DefaultCellEditor;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.CommandEvent;
import unnamed.DiagramPopupMenu;
import unnamed.MenuItemHolder;
import unnamed.BaseTree;
import unnamed.TreeViewPart;
import unnamed.ViewPart;
import unnamed.CoordinateConverter;

/**
 * プロジェクトビューのモード。
 */
public class ProjectViewMode extends JomtMode
        implements CellEditorListener {

    /**
     * 編集対象のツリービュー
     */
    protected TreeView treeView;

    /**
     * 編集対象の図ビュー
     */
    protected ProjectView diagramView;

    /**
     * 前回の選択項目リスト
     */
    private List previousSelection = new ArrayList();

    /**
     * 今回の選択項目リスト
     */
    private List currentSelection = new ArrayList();

    // ポップアップメニューが表示されていることを表すフラグ
    private boolean popupShowing;
    
    // ENTERキーが押されたときにtrueとなるフラグ
    private boolean enterPressed = false;

    private static final Logger logger = LoggerFactory.getLogger(ProjectViewMode.class);

    /**
     * ProjectView を設定します。
     *
     * @param diagramView 設定する ProjectView
     */
    public void setDiagramView(ProjectView diagramView) {
        // The view set here supplies every popup menu and the selected subview. showPopup2,
        // handleClick, keyPressed and mouseClicked read it without a null check, so it must be set
        // before any event is handled.
        this.diagramView = diagramView;
    }

    /**
     * 前回の選択項目とユーザがマウスで選択した項目をマージします。
     *
     * @param e マウスイベント
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // While any multi-view reports busy, the press is ignored entirely and both selection
        // lists stay as they were.
        if (AbstractMultiView.isBusy()) return;
        Object[] selectedObjects = treeView.getSelectedPaths();
        if (selectedObjects == null) {
            return;
        }
        // currentSelection is rebuilt on every press from the tree's selected paths, so after the
        // press it mirrors the tree. mouseReleased later copies it into previousSelection, and
        // openSelectedElement reads its first entry.
        currentSelection.clear();
        for (int i = 0; i < selectedObjects.length; i++) {
            currentSelection.add(selectedObjects[i]);
        }
        
        // When every path now selected was already in the previous selection, for example after a
        // click on one row of a three-row selection, the tree is given back the full previous list
        // so the multi-selection survives the press. An empty current selection also passes this
        // test, since containsAll of an empty list is true.
        if (previousSelection.containsAll(currentSelection)) {

            // クリックされたノードが選択済みの場合、選択状態を維持するように再設定する
            treeView.setSelectedPaths(previousSelection);
        }
        // Any inline edit in progress is cancelled and the view's editing flag is cleared before
        // the press is finished.
        if (treeView.isEditing()) {
            treeView.getCellEditor().cancelCellEditing();
            treeView.setEditing(false);
        }
        // The event is consumed unless the popup flag set through setPopupShowing is on.
        if (!isPopupShowing()) {
            e.consume();
        }
    }

    /**
     * 今回の選択項目を前回の選択項目にコピーします。
     *
     * @param e マウスイベント
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        // クリックされたノードが存在しない場合は選択をクリアし処理を戻す
        previousSelection.clear();
        // The press's selection becomes the baseline for the next press, which lets that press
        // tell whether it landed inside the existing selection.
        previousSelection.addAll(currentSelection);
        // A release over empty space, such as below the last row, clears both the tree selection
        // and the saved baseline, so the next press starts from nothing.
        if (treeView.getPathForLocation(e.getX(), e.getY()) == null) {
            treeView.clearSelection();
            treeView.repaintTree();
            previousSelection.clear();
            return;
        }
    }

    /**
     * マウスのクリックを処理します。<br>
     * クリック点のインスタンスが選択されていた場合、ポップアップメニューを表示します。<br>
     * 選択されていない場合は、必要に応じて選択を解除してから選択し、ポップアップメニューを表示します。
     * 
     * @param e
     *            マウスイベント
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        // Busy views block clicks in the same way as presses in mousePressed.
        if (AbstractMultiView.isBusy()) return;
        if (!MouseEventUtil.isModifierDown(e)
                && MouseEventUtil.isLeftButton(e)) {
            // Only an unmodified left double click goes to handleClick. A single left click falls
            // through and then stops at the popup-button test below.
            if (e.getClickCount() >= 2) {
                handleClick(e);
                return;
            }
        }
        // getPathForLocation returns null for a point on no row. In that case the tree is
        // repainted and nothing else happens.
        Object object = treeView.getPathForLocation(e.getX(), e.getY());
        if (object == null) {
            treeView.repaintTree();
            return;
        }

        // ポップアップ用のボタン以外のクリックは処理しない
        if (!MouseEventUtil.isPopupButton(e)) {
            return;
        }
        // メタキー付きのクリックはスキップする
        if (MouseEventUtil.isMetaClick(e)) {
            return;
        }
        // If the selected subview is a tree with a tree table, a cell edit in that table is
        // stopped so its value is committed before the popup acts on the element. Row and column
        // must both be set, because -1 in either means no cell is being edited.
        if (diagramView.getSelectedView() instanceof TreeView) {
            // 表の編集中であれば編集を確定する
            TreeView pane = (TreeView) diagramView.getSelectedView();
            AliasTreeTable table = pane.getTreeTable();
            if (table != null) {
                int row = table.getEditingRow();
                int column = table.getEditingColumn();
                if (row != -1 && column != -1) {
                    table.getCellEditor(row, column).stopCellEditing();
                }
            }
        }
        Object node = treeView.getUserObject(object);
        Object selectObject = null;
        // Plain string entries come back as the string itself. Wrapper entries with no model
        // element fall back to their presentation, which is how mind map topics reach showPopup2.
        selectObject = resolvePresentedElement(node);
        if (selectObject == null) {
            selectObject = ((PresentationHolder) node).getPresentation();
        }

        // 選択されたターゲットを選択状態にする
        boolean found = false;
        // The clicked path is compared by identity with each selected path. If it is already
        // selected, the selection is left intact so the popup applies to every selected row.
        Object[] selectedObjects = treeView.getSelectedPaths();
        if (selectedObjects != null) {
            for (int i = 0; i < selectedObjects.length; i++) {
                if (selectedObjects[i] == object) {
                    found = true;
                    showPopup2(selectObject, e);
                    break;
                }
            }
        }
        if (!found) {
            // An unselected row replaces the selection unless Ctrl or Shift is held, in which case
            // it is added to the selection. The popup is shown in both cases.
            if (!e.isControlDown() && !e.isShiftDown()) {
                // すべての選択を解除して、ターゲットを選択状態にする
                treeView.clearSelection();
            }
            treeView.addSelectedPath(object);
            showPopup2(selectObject, e);
        }
    }

    /**
     * 選択要素がすべてマインドマップトピックかどうかを返します。
     * 
     * @param selectedObjects
     *            選択要素
     * @return すべてマインドマップトピックならtrue
     */
    protected boolean allTopicPresentations(Object[] selectedObjects) {
        // For an empty array the loop does not run and true is returned, which makes showPopup2
        // show no menu when nothing is selected. Any model element in the selection ends the check
        // at once with false.
        for (int i = 0; i < selectedObjects.length; i++) {
            Object node = treeView.getUserObject(selectedObjects[i]);
            // モデル要素があればトピックではない
            Object object = resolvePresentedElement(node);
            if (object != null) {
                return false;
            } else {
                IUPresentation presentation = ((PresentationHolder) node).getPresentation();
                if (!(presentation instanceof IMMTopicPresentation)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 読み取り専用のダイアグラム要素を含むか。
     * 
     * @param selectedObjects
     *            選択要素
     * @return 読み取り専用のダイアグラムを含むならtrue
     */
    protected boolean hasReadOnlyTarget(Object[] selectedObjects) {
        // Entries without a model element are judged by their presentation's diagram, and entries
        // with one are judged by the element itself when it is a UModelElement. The first
        // read-only hit returns true; strings and elements of other kinds never count as
        // read-only.
        for (int i = 0; i < selectedObjects.length; i++) {
            Object node = treeView.getUserObject(selectedObjects[i]);
            Object object = resolvePresentedElement(node);
            if (object == null) {
                // Presentationで読み取り専用のものがあるとき
                IUPresentation presentation = ((PresentationHolder) node).getPresentation();
                // The instanceof test also rejects a null presentation, so a wrapper with neither
                // element nor presentation is skipped.
                if (presentation instanceof IUPresentation) {
                    UDiagram diagram = presentation
                            .getDiagram();
                    if (diagram != null) {
                        if (diagram.isReadOnly()) {
                            return true;
                        }
                    }
                }
            } else {
                if (object instanceof UModelElement) {
                    if (((UModelElement) object).isReadOnly()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * ダイアグラム以外の要素を含むか。
     * 
     * @param selectedObjects
     *            選択要素
     * @return ダイアグラムのみならtrue
     */
    protected boolean allDiagrams(Object[] selectedObjects) {
        // Any entry that is not a UDiagram, including a wrapper with no element, makes the result
        // false. An empty array yields true.
        for (int i = 0; i < selectedObjects.length; i++) {
            Object node = treeView.getUserObject(selectedObjects[i]);
            Object object = resolvePresentedElement(node);
            if (object == null) {
                return false;
            }
            if (!(object instanceof UDiagram)) {
                return false;
            }
        }
        return true;
    }

    /**
     * タグ付き値以外のモデル要素を含むか。
     * 
     * @param selectedObjects
     *            選択要素
     * @return タグ付き値のみならtrue
     */
    protected boolean allTaggedValues(Object[] selectedObjects) {
        for (int i = 0; i < selectedObjects.length; i++) {
            // The raw user object is passed straight to resolvePresentedElement, so a string entry
            // is never a tagged value and makes the result false.
            Object object = treeView.getUserObject(selectedObjects[i]);
            if (!(resolvePresentedElement(object) instanceof UTaggedValue)) {
                return false;
            }
        }
        return true;
    }

    /**
     * ツリー・エントリからモデル要素を取得します。
     * 
     * @param node
     *            ツリー・エントリ
     * @return モデル要素
     */
    protected Object resolvePresentedElement(Object node) {
        // String entries are returned as they are. Any other entry must be an PresentationHolder, or
        // the cast throws. The result is null for wrappers without an element.
        Object object;
        if (node instanceof String) {
            object = node;
        } else {
            object = ((PresentationHolder) node).getElement();
        }
        return object;
    }

    /**
     * <p>
     * 指定されたオブジェクト用のポップアップメニューを表示します。<br>
     * 選択肢にデフォルトは無い。
     * </p>
     * 
     * @param obj
     *            ポップアップメニューを表示するオブジェクト
     * @param mouseEvent
     *            マウスイベント
     */
    protected void showPopup2(Object obj, MouseEvent mouseEvent) {

        logger.trace("ProjectViewMode::showPopup() "); //$NON-NLS-1$

        // The hierarchy subview gets one fixed menu, unlocked for editing, whatever is selected.
        // No type-based choice is made for it.
        if (diagramView.getSelectedView() instanceof HierarchyView) {
            // パッケージ階層ビューなら
            DiagramPopupMenu menu = diagramView
                    .getPopupMenu("projectview.popupmenu.hierachy_view");
            diagramView.setReadOnly(false, menu);
            showMenu(menu, mouseEvent);
            return;
        }

        // Any count other than one, zero included, takes the plural path. Selections made up only
        // of mind map topics or only of tagged values get no menu. Diagram-only selections get the
        // plural diagram menu, and everything else gets the default menu, locked when any target
        // is read-only.
        if (treeView.getSelectedPaths().length != 1) {
            // 選択要素が一つで無い場合

            if (allTopicPresentations(treeView.getSelectedPaths())
                    || allTaggedValues(treeView.getSelectedPaths())) {
                return;
            }
            else if (allDiagrams(treeView.getSelectedPaths())) {

                // ダイアグラムのみ選択されていた場合。

                DiagramPopupMenu menu = diagramView.getPopupMenu(
                        "projectview.popupmenu.plural_diagram");
                // One read-only diagram among the selected ones is enough to lock the whole plural
                // menu.
                if (hasReadOnlyTarget(treeView.getSelectedPaths())) {
                    diagramView.setReadOnly(true, menu);
                } else {
                    diagramView.setReadOnly(false, menu);
                }
                showMenu(menu, mouseEvent);

            } else if (hasReadOnlyTarget(treeView.getSelectedPaths())) {

                // 読み取り専用要素を含む場合

                DiagramPopupMenu menu = diagramView.getPopupMenu("projectview.popupmenu.default");
                diagramView.setReadOnly(true, menu);
                showMenu(menu, mouseEvent);
            } else {

                // 通常場合のデフォルトポップアップ

                DiagramPopupMenu menu = diagramView.getPopupMenu("projectview.popupmenu.default");
                diagramView.setReadOnly(false, menu);
                showMenu(menu, mouseEvent);
            }

        } else {            // 単一要素である場合はオブジェクトのタイプにより生成

            // パッケージが選択された場合
            if (obj instanceof UPackage) {
                DiagramPopupMenu menu = null;
                // The simple wrapper decides the schema case first, so a schema package gets the
                // schema menu even when it is also a UModel or a subsystem.
                SimplePackage simple = (SimplePackage) SimpleUmlUtil
                        .getSimpleUml((UPackage) obj);
                if (simple.isSchema()) {
                    menu = diagramView
                            .getPopupMenu("projectview.popupmenu.schema");
                } else if (obj instanceof UModel) {
                    // Identity with the project's root model selects the project model menus.
                    // Other models are classified through their SimpleModel wrapper.
                    if (obj == JP.co.obnevio.caddies.jomt.jmodel.ModelUtil.getModel()) {
                        if (isOnlineProject()) {
                            menu = diagramView.getPopupMenu(
                                    "projectview.popupmenu.project_model");
                        } else {
                            menu = diagramView.getPopupMenu(
                                    "projectview.popupmenu.project_model.offline");
                        }
                    } else if (simple instanceof SimpleModel) {
                        SimpleModel model = (SimpleModel) simple;
                        if (model.isERModel()) {
                            // For ER models, any edition string other than "P" gets the offline
                            // menu. Only with "P" does the online check choose between the two
                            // variants.
                            if (!SystemSettings.getEdition().equals("P")) {
                                menu = diagramView.getPopupMenu(
                                        "projectview.popupmenu.ermodel.offline");
                            } else {
                                if (isOnlineProject()) {
                                    menu = diagramView.getPopupMenu(
                                            "projectview.popupmenu.ermodel");
                                } else {
                                    menu = diagramView.getPopupMenu(
                                            "projectview.popupmenu.ermodel.offline");
                                }
                            }
                        } else if (model.isERDomainModel()) {
                            menu = diagramView
                                    .getPopupMenu("projectview.popupmenu.er_domain_model");
                        } else {
                            // Ordinary models, subsystems and non-ER packages each pick an online
                            // or offline menu variant from isOnlineProject.
                            if (isOnlineProject()) {
                                menu = diagramView.getPopupMenu(
                                        "projectview.popupmenu.model");
                            } else {
                                menu = diagramView.getPopupMenu(
                                        "projectview.popupmenu.model.offline");
                            }
                        }
                    }
                } else if (obj instanceof USubsystem) {
                    // This test sits inside the UPackage branch, so only subsystems that are also
                    // packages get here. A package that is also a classifier is handled in this
                    // branch rather than in the classifier branch below.
                    if (isOnlineProject()) {
                        menu = diagramView.getPopupMenu(
                                "projectview.popupmenu.subsystem");
                    } else {
                        menu = diagramView.getPopupMenu(
                                "projectview.popupmenu.subsystem.offline");
                    }
                } else {
                    // ER packages have a single menu with no online or offline variant.
                    if (SimplePackage.isERPackage(obj)) {
                        menu = diagramView.getPopupMenu(
                                "projectview.popupmenu.er_package");
                    } else {
                        if (isOnlineProject()) {
                            menu = diagramView.getPopupMenu(
                                    "projectview.popupmenu.package");
                        } else {
                            menu = diagramView.getPopupMenu(
                                    "projectview.popupmenu.package.offline");
                        }
                    }
                }
                // Before it is shown, the menu is refreshed against the element through several
                // updateMenu overloads and updateMenuItems. Each cast selects a different overload
                // on the view.
                diagramView.updateMenu((UPackage) obj, menu);
                diagramView.updateMenu((IExObservable) obj, menu);
                diagramView.updateMenuItems(menu);
                diagramView.updateMenu((UModelElement) obj, menu);
                showMenu(menu, mouseEvent);
            } else if (obj instanceof UClassifier) {
                // クラス
                UClassifier target = (UClassifier) obj;
                showClassifierPopup(target, mouseEvent);
            } else if (obj instanceof UAttribute) {
                // 属性
                UAttribute target = (UAttribute) obj;
                DiagramPopupMenu menu = null;
                // ER attributes are tested before enumeration literals, so an ER attribute never
                // gets the literal menu.
                if (target instanceof ERAttribute) {
                    menu = diagramView
                            .getPopupMenu("projectview.popupmenu.er_attribute");
                } else if (ModelKindUtil
                        .isEnumerationLiteral((UElement) obj)) {
                    // 列挙リテラル
                    menu = diagramView
                            .getPopupMenu("projectview.popupmenu.enumeration_literal");
                } else {
                    menu = diagramView
                            .getPopupMenu("projectview.popupmenu.attribute");
                }
                diagramView.updateMenu((IExObservable) target, menu);
                diagramView.updateMenu(target, menu);
                showMenu(menu, mouseEvent);
            } else if (obj instanceof UAssociationEnd) {
                // パート
                if (obj instanceof ERRelationshipEnd) {
                    // ER図のエンドはメニュー無。
                    return;
                }
                // ER relationship ends have already returned without a menu, so only other
                // association ends get the part menu.
                UAssociationEnd target = (UAssociationEnd) obj;
                DiagramPopupMenu menu = diagramView
                        .getPopupMenu("projectview.popupmenu.part");
                diagramView.updateMenu(target, menu);
                diagramView.updateMenu((IExObservable) target, menu);
                diagramView.updateMenu((UModelElement) target, menu);
                showMenu(menu, mouseEvent);
            } else if (obj instanceof UOperation) {
                // 操作
                UOperation target = (UOperation) obj;
                DiagramPopupMenu menu = diagramView
                        .getPopupMenu("projectview.popupmenu.operation");
                diagramView.updateMenuItems(menu);
                diagramView.updateMenu((IExObservable) target, menu);
                diagramView.updateMenu((UModelElement) target, menu);
                showMenu(menu, mouseEvent);
            } else if (obj instanceof UDiagram) {
                // ダイアグラム
                DiagramPopupMenu menu = null;
                UDiagram diagram = (UDiagram) obj;
                // The menu choice keys on the diagram's type string, compared exactly. The
                // instanceof tests for matrix and table diagrams come after the string tests, so
                // they apply only when none of the earlier type strings matched.
                String type = diagram.getDiagramType();
                if (type.equals("UseCase Diagram")) {
                    menu = diagramView.getPopupMenu(
                            "projectview.popupmenu.usecase_diagram");
                } else if (type.equals("MindMap")) {

                    // A mind map flagged as a traceability map gets its own menu and skips the
                    // extra observable update that ordinary mind maps receive.
                    if (ModelKindUtil
                            .isTraceabilityMap((UDiagram) obj)) {
                        menu = diagramView.getPopupMenu("projectview.popupmenu.traceability_view");
                    } else {
                        menu = diagramView.getPopupMenu(
                                "projectview.popupmenu.mindmap_diagram");
                        diagramView.updateMenu((IExObservable) obj, menu);
                    }
                } else if (type.equals("ER Diagram")) {
                    menu = diagramView.getPopupMenu(
                            "projectview.popupmenu.er_diagram");
                    diagramView.updateMenu((UDiagram) obj, menu);
                } else if (type.equals("Activity Diagram")) {
                    // Activity diagrams split three ways: data flow diagrams first, then business
                    // diagrams recognised by BizDiagramUtil, then the plain activity menu.
                    if (DataFlowUtil
                            .isDataFlowDiagram((UDiagram) obj)) {
                        menu = diagramView.getPopupMenu(
                                "projectview.popupmenu.dataflow_diagram");
                        diagramView
                                .updateMenu((UDiagram) obj, menu);
                    } else if (com.fenralia.judebiz.model.BizDiagramUtil
                            .isBizDiagram((UDiagram) obj)) {
                        menu = diagramView.getPopupMenu(
                                "projectview.popupmenu.flowchart");
                    } else {
                        menu = diagramView.getPopupMenu(
                                "projectview.popupmenu.activity_diagram");
                    }
                } else if (type.equals("StateChart Diagram") || type.equals("Sequence Diagram")) {
                    menu = diagramView.getPopupMenu(
                            "projectview.popupmenu.has_refers_to_diagram");
                } else if (type.equals("Class Diagram")) {
                    menu = diagramView.getPopupMenu(
                            "projectview.popupmenu.class_diagram");
                } else if (obj instanceof UMatrixDiagram) {
                    menu = diagramView
                            .getPopupMenu("projectview.popupmenu.crud_diagram");
                } else if (obj instanceof UModelElementTable) {
                    menu = diagramView.getPopupMenu("projectview.popupmenu.requirement_table");
                } else  if (type.equals("Requirement Diagram")) {
                	menu = diagramView.getPopupMenu("projectview.popupmenu.requirement_diagram");
            	} else if (type.equals("Timing Diagram")) {
                    menu = diagramView.getPopupMenu(
                            "projectview.popupmenu.timing_diagram");
                }else{
                    // Any type not listed above falls back to the generic diagram menu.
                    menu = diagramView.getPopupMenu("projectview.popupmenu.diagram");
                }
                // Every diagram menu, whichever branch chose it, is refreshed by the same
                // updateMenu sequence before it is shown.
                diagramView.updateMenu((UDiagram) obj, menu);
                diagramView.updateMenu((IExObservable) obj, menu);
                diagramView.updateMenu((UModelElement) obj, menu);
                diagramView.updateMenu((UDiagram) obj, menu);
                showMenu(menu, mouseEvent);
            } else if (obj instanceof IMMTopicPresentation) {
                // マインドマップトピック
                IMMTopicPresentation topic = (IMMTopicPresentation) obj;
                DiagramPopupMenu menu = diagramView.getPopupMenu(
                        "projectview.popupmenu.mindmap_topic");
                diagramView.updateMenu(topic, menu);
                diagramView.updateMenu((IExObservable) topic, menu);
                // Topic menus are also updated with the topic's owning diagram, so items that
                // depend on the diagram reflect it.
                diagramView.updateMenu(
                        ((IMMTopicPresentation) obj).getDiagram(), menu);
                showMenu(menu, mouseEvent);
            } else if (obj instanceof UStateVertex) {
                // 状態
                DiagramPopupMenu menu = diagramView.getPopupMenu("projectview.popupmenu.state");
                diagramView.updateMenu((UStateVertex) obj, menu);
                diagramView.updateMenu((IExObservable) obj, menu);
                diagramView.updateMenu((UStateVertex) obj, menu);
                showMenu(menu, mouseEvent);
            } else if (obj instanceof UTaggedValue) {
                // タグ付き値
                UTaggedValue taggedValue = (UTaggedValue) obj;
                // メインポップアップを取得
                if (taggedValue.getInvTaggedValue() instanceof UUseCase) {
                    // Only tagged values owned by a use case get a menu, the use case description
                    // one. Any other tagged value shows nothing.
                    DiagramPopupMenu menu = diagramView.getPopupMenu(
                            "projectview.popupmenu.usecase_description");
                    showMenu(menu, mouseEvent);
                }
            }
        }
    }

    /**
     * <p>
     * クラスのポップアップメニューを表示します。
     * </p>
     * 
     * @param classifier
     *            UClassifier
     * @param event
     *            MouseEvent
     */
    protected void showClassifierPopup(UClassifier classifier,
            MouseEvent event) {
        // The specific classifier kinds are tested in order and the first match picks the menu.
        // The generic branch then looks at stereotype, model kind, name and template ownership.
        // All branches share the final updates and the search-target setup.
        DiagramPopupMenu menu = null;
        // クラスが選択された場合
        if (classifier instanceof UUseCase) {
            // ユースケース
            UUseCase usecase = (UUseCase) classifier;
            UTaggedValue description = SimpleModelElement.getTaggedValue(usecase, "create_description");
            // The created-description menu needs both the use case's create_description tagged
            // value and the support preference. If either is missing, the plain use case menu is
            // used.
            boolean support = AppContext.preferences.getBoolean(
                    "jude.usecaseDescritpion.support");
            if (description != null && support) {
                menu = diagramView.getPopupMenu(
                        "projectview.popupmenu.usecase_description_created");
            } else {
                menu = diagramView.getPopupMenu(
                        "projectview.popupmenu.usecase");
            }
            diagramView.updateMenu(classifier, menu);
        } else if (classifier instanceof UComponent) {
            // コンポーネント
            menu = diagramView.getPopupMenu("projectview.popupmenu.component");
            diagramView.updateMenu(classifier, menu);
        } else if (classifier instanceof UArtifact) {
            // アーティファクト
            menu = diagramView.getPopupMenu("projectview.popupmenu.artifact");
            diagramView.updateMenu(classifier, menu);
        } else if (classifier instanceof UNode) {
            // ノード
            menu = diagramView.getPopupMenu("projectview.popupmenu.node");
            diagramView.updateMenu(classifier, menu);
        } else if (classifier instanceof EREntity) {
            // エンティティ
            menu = diagramView.getPopupMenu("projectview.popupmenu.er_entity");
            diagramView.updateMenu(classifier, menu);
        } else if (ModelKindUtil.isDataStore(classifier)) {
            // データストア
            menu = diagramView.getPopupMenu("projectview.popupmenu.datastore");
            diagramView.updateMenu(classifier, menu);
        } else if (ModelKindUtil.isExternalEntity(classifier)) {
            menu = diagramView.getPopupMenu(
                    "projectview.popupmenu.externalentity");
            diagramView.updateMenu(classifier, menu);
        } else {
            // Only the first stereotype is examined, so a classifier whose actor stereotype is not
            // first in the list is not treated as an actor.
            boolean isActor = false;
            // クラスのステレオタイプ取得
            List collection = classifier.getStereotypes();
            if (collection.size() > 0) {
                JUStereotype sType = (JUStereotype) collection.get(0);
                if ("actor".equals(sType.getNameString())) {
                    isActor = true;
                }
            }

            if (isActor) {
                // アクター
                menu = diagramView.getPopupMenu("projectview.popupmenu.actor");
            } else if (ModelKindUtil.isDomain(classifier)) {
                // ドメイン
                menu = diagramView.getPopupMenu("projectview.popupmenu.domain");
            } else if (ModelKindUtil.isRequirement(classifier)) {
                // 要求
                menu = diagramView.getPopupMenu("projectview.popupmenu.requirement");
            } else if (ModelKindUtil.isTestCase(classifier)) {
                // テストケース
                menu = diagramView.getPopupMenu("projectview.popupmenu.testcase");
            } else if (ModelKindUtil.isEnumeration(classifier)) {
                // 列挙型
                menu = diagramView.getPopupMenu("projectview.popupmenu.enumeration");
            } else if (classifier != null && classifier.getNameString().equals(("")))  {
                // 無名クラス
                menu = diagramView.getPopupMenu("projectview.popupmenu.anonymous_class");
            } else if (classifier instanceof UParameterableElement && classifier.getOwningParameter() != null) {
                // A classifier whose name string is empty gets the anonymous class menu before
                // this test runs. A named UParameterableElement owned by a template parameter gets
                // the template parameter menu.
                menu = diagramView.getPopupMenu("projectview.popupmenu.templateparameter");
            } else {
                // クラス
                menu = createDefaultClassMenu(classifier);
            }
            // Every menu chosen in the generic branch, including the one from
            // createDefaultClassMenu, gets the classifier-specific update here. The specific kinds
            // above did the same update inside their own branches.
            diagramView.updateMenu(classifier, menu);
        }

        diagramView.updateMenu((IExObservable) classifier, menu);
        diagramView.updateMenuItems(menu);
        diagramView.updateMenuItems(menu);
        diagramView.updateMenu((UModelElement) classifier, menu);
        diagramView.updateMenu(classifier, menu);
        // The search item is pointed at this classifier last, after all menu updates and just
        // before showing.
        addSearchAllRelatedMenu(classifier, menu);
        showMenu(menu, event);
    }

    /**
     * ツリー内の関連要素検索メニューに対象のクラスを設定します。
     * 
     * @param classifier 対象のクラス
     * @param menu ポップアップメニュー
     */
    private void addSearchAllRelatedMenu(UClassifier classifier, DiagramPopupMenu menu) {
        // cleanMenuItemsComment runs first. Each holder's Swing element is then collected so
        // MenuUtil can search the whole menu by the key of the item that searches all related
        // elements in the tree, and the classifier becomes that item's target with false as the
        // flag.
        cleanMenuItemsComment();
        MenuItemHolder[] items = menu.getItems();
        MenuElement[] jm = new MenuElement[items.length];
        for (int i = 0; i < items.length; i++) {
            MenuItemHolder item = items[i];
            jm[i] = item.getMenuElement();
        }
        MenuUtil.setSearchTarget(classifier, MenuUtil.findMenuItem(jm,
                "projectview.popupmenu.item.search_all_related_in_tree"), false);

    }

    /**
     * デフォルトのクラス ポップアップメニューを作成します。
     * 
     * @param classifier
     *            コンテキスト
     * @return デフォルトのクラスポップアップメニュー
     */
    protected DiagramPopupMenu createDefaultClassMenu(UClassifier classifier) {
        // Subclasses can override this to return another menu for ordinary classes. Here it always
        // returns the view's class menu.
        return diagramView.getPopupMenu("projectview.popupmenu.class");
    }

    /**
     * ポップアップメニューをイベントの位置に表示します。
     * 
     * @param menu
     *            ポップアップメニュー
     * @param event
     *            MouseEvent
     */
    protected void showMenu(DiagramPopupMenu menu, MouseEvent event) {
        // The menu opens at the event's coordinates on the component that received the event, so
        // the position is relative to that component.
        menu.showAt(event.getComponent(), event.getX(), event.getY());
    }

    /**
     * マウスのクリックを処理します。
     * 
     * @param e
     *            マウスイベント
     */
    protected void handleClick(MouseEvent e) {
        // When the tree subview is active and the row under the pointer holds a text presentation
        // or a comment element, the toolbar text editor is started for it. The diagram-opening
        // step below runs in every case, after any editor start.
        if (diagramView.getSelectedView() instanceof TreeView) {
        	// インラインエディターを表示
            TreeView tview = (TreeView) diagramView.getSelectedView();
            PresentationHolder p = tview.getElementAt(e.getX(), e.getY());
            // p is null for a point on no row, so its presentation is read only when p exists.
            IUPresentation pre = p != null ? p.getPresentation() : null;
            if ((pre != null && pre instanceof ITextPresentation) || (p != null && p.getElement() instanceof UComment)) {
            startTextEditing(p);
            }
        }

        // 該当ダイアグラムを選択した状態で開く
        openSelectedElement(e);
    }

    /**
     * 選択している要素のダイアグラムを開きます。
     * 
     * @param e
     */
    private void openSelectedElement(MouseEvent e) {
        Object selected = null;
        // The first entry of currentSelection, set by the preceding press, wins over the pointer
        // location. The location is used only when the press left the list empty.
        if (!currentSelection.isEmpty()) {
            selected = currentSelection.get(0);
        } else {
            selected = treeView.getPathForLocation(e.getX(), e.getY());
        }

        if (selected == null) {
            treeView.repaintTree();
            return;
        }

        Object node = treeView.getUserObject(selected);
        Object selectObject = resolvePresentedElement(node);
        // This uses the same element-then-presentation fallback as mouseClicked, so mind map
        // topics arrive here as presentations.
        if (selectObject == null) {
            selectObject = ((PresentationHolder) node).getPresentation();
        }

        // クラス、操作、属性、パッケージはダイアグラムを開かない。
        if (selectObject instanceof UDiagram) {
            UDiagram diagram = (UDiagram) selectObject;
            // The view info is built for every diagram, but only the generic editor uses it.
            // Matrix and requirement table diagrams go to their own editors.
            DiagramViewInfo dvi = new DiagramViewInfo(diagram, new CoordinateConverter());
            if (diagram instanceof UMatrixDiagram) {
                // CRUDマトリクスの場合
                openMatrixEditor(e, (UMatrixDiagram) diagram);
            } else if (diagram instanceof UModelElementTable) {
                        // 要求Table/Matrixの場合
                openRequirementTable(e, (UModelElementTable) diagram);
            } else {
                openDiagramEditor(e, dvi);
            }
        } else if (selectObject instanceof UClassifier) {
            // Classifiers, attributes, operations and packages open nothing; the tree is only
            // repainted.
            treeView.repaintTree();
        } else if (selectObject instanceof UAttribute) {
            treeView.repaintTree();
        } else if (selectObject instanceof UOperation) {
            treeView.repaintTree();
        } else if (selectObject instanceof UPackage) {
            treeView.repaintTree();
        } else if (selectObject instanceof IMMTopicPresentation) {
            // A mind map topic is opened by its id through OpenModelFromPrj, carrying the mouse
            // event's source, id and modifiers.
            OpenModelFromPrjCommand command = new OpenModelFromPrjCommand();
            command
                    .setArgument(((IMMTopicPresentation) selectObject)
                            .getId());
            dispatchCommand(new CommandEvent(e.getSource(), e
                    .getID(), "OpenModelFromPrj", command, e
                    .getModifiers()));
        } else if (selectObject instanceof UTaggedValue) {
            // Tagged values dispatch OpenUCDescriptionEditor with a null command object, so only
            // the command name and the event data go to the dispatcher.
            dispatchCommand(new CommandEvent(e.getSource(), e
                    .getID(), "OpenUCDescriptionEditor", null, e
                    .getModifiers()));
        }
    }

    /**
     * 選択されたオブジェクトに対応するダイアグラムを開きます。
     * 
     * @param e
     *            キーイベント
     */
    protected void openDiagrams(KeyEvent e) {
        // Opening from the keyboard passes no selection from this mode. The event data and
        // OpenDiagramsFromPrjCommand are all that is dispatched.
        OpenDiagramsFromPrjCommand command = new OpenDiagramsFromPrjCommand();
        dispatchCommand(new CommandEvent(e.getSource(), e.getID(),
                "OpenDiagramsFromPrj", command, e.getModifiers()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void keyTyped(KeyEvent e) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void keyPressed(KeyEvent e) {
        // Disabled key input and the hierarchy subview both stop all key handling before any
        // binding is tested.
        if (SystemSettings.isKeyInputDisabled()) {
            return;
        }
        if (diagramView.getSelectedView() instanceof HierarchyView) {
            return;
        }

        // The platform's menu shortcut mask is the modifier that the delete, clone and hyperlink
        // bindings require.
        int defaultShortcutModifier = java.awt.Toolkit.getDefaultToolkit()
                .getMenuShortcutKeyMask();
        // Key codes come from resource bindings. The branches are tested in order, so the first
        // matching binding wins, and the start-editing binding ignores modifiers entirely.
        if (e.getKeyCode() == KeyBindings.getKeyCode(SystemSettings.getDiagramViewResource(),
                "diagramview.action.start_editing_node.key")) {
            startEditingNode(e);
            e.consume();
        } else if (e.getModifiers() == 0
                && defaultShortcutModifier != 0
                && e.getKeyCode() == KeyBindings.getKeyCode(SystemSettings
                        .getProjectViewResource(),
                        "projectview.popupmenu.item.delete_from_diagram.key")) {
            // Delete-from-diagram fires only with no modifiers at all, and only when the platform
            // reports a non-zero shortcut mask. In this class the handler does nothing, and
            // subclasses supply the behaviour.
            deleteFromDiagram(e);
            e.consume();
        } else if (((e.getModifiers() & defaultShortcutModifier) != 0)
                && e.getKeyCode() == KeyBindings.getKeyCode(SystemSettings
                        .getProjectViewResource(),
                        "projectview.popupmenu.item.delete.key")) {
            deleteModel(e);
            e.consume();
        } else if (((e.getModifiers() & defaultShortcutModifier) != 0)
                && (e.getModifiers() & KeyEvent.ALT_MASK) != 0
                && e.getKeyCode() == KeyBindings.getKeyCode(SystemSettings
                        .getProjectViewResource(),
                        "projectview.popupmenu.item.clone_model_without_relation.key")) {
            // The Alt variant is tested before the plain clone binding, which checks only the
            // shortcut mask. If both bindings share a key code, Shortcut+Alt reaches the clone
            // without relations and never the ordinary clone.
            cloneModelWithoutRelation(e);
            e.consume();
        } else if (((e.getModifiers() & defaultShortcutModifier) != 0)
                && e.getKeyCode() == KeyBindings.getKeyCode(SystemSettings
                        .getProjectViewResource(),
                        "projectview.popupmenu.item.clone_model.key")) {
            cloneModel(e);
            e.consume();
        } else if (((e.getModifiers() & defaultShortcutModifier) != 0)
                && e.getKeyCode() == KeyBindings.getKeyCode(SystemSettings.getDiagramViewResource(),
                        "diagramview.popupmenu.edit_hyperlink.key")) {
            editHyperlink(e);
            e.consume();
        } else if ((e.getKeyCode() == KeyEvent.VK_ENTER)) {
          // ENTERキーを離したときにダイアグラムを開く
          enterPressed = true;
        }
    }

    /**
     * 選択されたオブジェクトを図から削除します。サブクラスのためのメッセージです。
     * 
     * @param e
     *            キーイベント
     */
    protected void deleteFromDiagram(KeyEvent e) {
    }

    /**
     * 選択されたモデルオブジェクトを削除します。
     * 
     * @param e
     *            キーイベント
     */
    protected void deleteModel(KeyEvent e) {
        // Only the key event's data goes with DeleteModelFromPrjCommand. This mode passes no
        // element.
        DeleteModelFromPrjCommand command = new DeleteModelFromPrjCommand();
        dispatchCommand(new CommandEvent(e.getSource(), e.getID(),
                "DeleteModelFromPrj", command, e.getModifiers()));
    }

    /**
     * 選択されたモデルを複製します。
     * 
     * @param e
     *            キーイベント
     */
    protected void cloneModel(KeyEvent e) {
        // The element comes from the application's selection manager, not from the tree paths this
        // mode holds. ER models, ER domain models, requirement tables and a null selection get no
        // clone.
        UModelElement selectedElement = AppContext.selectionManager
                .getSelectedElement();
        if (SimpleModel.isERModel(selectedElement)
                || SimpleModel.isERDomainModel(selectedElement)) {
            // ER図では有効にしない
            return;
        }
        if (selectedElement instanceof UModelElementTable) {
            // 要求Tableでは有効にしない
            return;
        }
        if (selectedElement == null) {
            return;
        }
        String commandName = null;
        CloneModelFromPrjCommand command = null;
        // ER entities and ER attributes use the ER clone command. Packages split into ER and
        // ordinary package clones, and any other element uses the generic clone command. The
        // command name sent with the event matches the chosen class.
        if (selectedElement instanceof EREntity
                || selectedElement instanceof ERAttribute) {
            commandName = "CloneERModelFromPrj";
            command = new CloneERModelFromPrjCommand();
        } else if (selectedElement instanceof UPackage) {
            if (SimplePackage.isERPackage(selectedElement)) {
                commandName = "CloneERPackageFromPrj";
                command = new CloneERPackageFromPrjCommand();
            } else {
                commandName = "ClonePackageFromPrj";
                command = new ClonePackageFromPrjCommand();
            }
        } else {
            commandName = "CloneModelFromPrj";
            command = new CloneModelFromPrjCommand();
        }
        dispatchCommand(new CommandEvent(e.getSource(), e.getID(),
                commandName, command, e.getModifiers()));
    }

    /**
     * 選択されたモデルを関連なしで複製します。
     * 
     * @param e
     *            キーイベント
     */
    protected void cloneModelWithoutRelation(KeyEvent e) {
        UModelElement selectedElement = AppContext.selectionManager
                .getSelectedElement();
        // More kinds are excluded here than for the plain clone. Properties, ER and ER domain
        // models, domains, operations, diagrams, requirement tables and a null selection all
        // return without dispatching.
        if (selectedElement instanceof UProperty
        	    || SimpleModel.isERModel(selectedElement)
                || SimpleModel.isERDomainModel(selectedElement)) {
            // 属性では有効にしない、ER図では有効にしない
            return;
        }
        
        if (selectedElement instanceof UClassifier && 
        	ModelKindUtil.isDomain((UClassifier)selectedElement)) {
            // ドメインでは有効にしない
            return;
        }
        
        if (selectedElement instanceof UOperation) {
            // 操作では有効にしない
            return;
        }

        if (selectedElement instanceof UDiagram) {
            // ダイアグラムでは有効にしない
            return;
        }

        if (selectedElement == null) {
            return;
        }
        if (selectedElement instanceof UModelElementTable) {
            // 要求Tableでは有効にしない
            return;
        }

        CloneModelFromPrjCommand command = null;
        String commandName = null;

        // Unlike cloneModel, only ER entities get the ER command here. Every other element that is
        // not a package falls to the generic clone without relations.
        if (selectedElement instanceof EREntity) {
            command = new CloneERModelWithoutRelationFromPrjCommand();
            commandName = "CloneERModelWithoutRelationFromPrj";
        } else if (selectedElement instanceof UPackage) {
            if (SimplePackage.isERPackage(selectedElement)) {
                command = new CloneERPackageWithoutRelationFromPrjCommand();
                commandName = "CloneERPackageWithoutRelationFromPrj";
            } else {
                command = new ClonePackageWithoutRelationFromPrjCommand();
                commandName = "ClonePackageWithoutRelationFromPrj";
            }
        } else {
            command = new CloneModelWithoutRelationFromPrjCommand();
            commandName = "CloneModelWithoutRelationFromPrj";
        }
        dispatchCommand(new CommandEvent(e.getSource(), e.getID(),
                commandName, command, e.getModifiers()));
    }

    /**
     * 選択されたオブジェクトのハイパーリンクを編集します。
     * 
     * @param e
     *            キーイベント
     */
    protected void editHyperlink(KeyEvent e) {
        // Hyperlink editing needs nothing from this mode beyond the key event's data.
        HyperlinkInfoFromPrjCommand command = new HyperlinkInfoFromPrjCommand();
        dispatchCommand(new CommandEvent(e.getSource(), e.getID(),
                "HyperlinkInfoFromPrj", command, e.getModifiers()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void keyReleased(KeyEvent e) {
        // The superclass handling runs first. Diagrams open only when the matching press set
        // enterPressed in this mode. editingCanceled clears that flag, so if an edit ends between
        // the press and the release, the release opens nothing.
        super.keyReleased(e);
        // ENTERキーを離したときダイアグラムを開く

        if (e.getKeyCode() == KeyEvent.VK_ENTER && enterPressed){
            enterPressed = false;
            openDiagrams(e);
        }
    }

    /**
     * ツリービューからコンテキストを取得してノードの編集を開始します。
     * 
     * @param e
     *            キーイベント
     */
    private void startEditingNode(KeyEvent e) {
        // The first selected non-root tree node is edited, and with only the root or nothing
        // selected no editor starts. The tree is made editable just before the call, because
        // startEditingAtPath has no effect on a JTree that is not editable.
        TreePath lp = (TreePath) this.getSelectedTreePath();
        if (lp != null) {
            // treeView is cast to TreeViewPart here, so starting an edit requires the tree view to
            // implement it.
            JTree tree = ((TreeViewPart) treeView).getTree();
            tree.setEditable(true);
            tree.startEditingAtPath(lp);
        }
    }

    /**
     * 非 Javadoc
     * 
     * @see javax.swing.event.CellEditorListener#editingCanceled(javax.swing.event.ChangeEvent)
     */
    @Override
    public void editingCanceled(ChangeEvent e) {
        // Both stopping and cancelling an edit land here, so the steps below run after every edit.
        // The editing path is read before any commit or refresh can change it.
        enterPressed = false;
        
        TreePath editingPath;
        if (treeView.getComponent() instanceof JTree) {
            JTree tree = ((JTree) treeView.getComponent());
            editingPath = tree.getEditingPath();
        } else {
            editingPath = null;
        }
                
        // Expanded paths are captured from the root before the model changes, because the later
        // refreshes can collapse nodes. The deferred task expands them again.
        List pathList = new ArrayList();
        if ((treeView.getComponent() instanceof JTree)) {
            JTree tree = ((JTree) treeView.getComponent());
            if (tree.getModel() != null) {
                Object object = tree.getModel().getRoot();
                if (object instanceof TreeNode) {
                    TreeNode currentTreeNode = (TreeNode) object;

                    // getExpandedDescendants returns null when the given path is not expanded,
                    // which the loop condition allows for.
                    Enumeration enumeration = tree.getExpandedDescendants(new TreePath(currentTreeNode));
                    while (enumeration != null && enumeration.hasMoreElements()) {
                        pathList.add((TreePath) enumeration.nextElement());
                    }
                }
            }
        }
        // An empty editor value forces a node refresh even when a rename was committed. Otherwise
        // a refresh is needed only when no rename command was sent.
        boolean needsNodeRefresh = true;
        boolean isEmptyText = false;
        if (e.getSource() instanceof DefaultCellEditor) {
            DefaultCellEditor editor = (DefaultCellEditor) e.getSource();
            Object editingObject = editor.getCellEditorValue();
            // Sources that are not a DefaultCellEditor skip this blank-text test.
            if (editingObject != null && editingObject.toString().isEmpty()) {
                isEmptyText = true;
            }
        }
        // 名前が変更されなかった場合、または空の場合はノードを再描画する
        needsNodeRefresh = !commitNameEdit(e) || isEmptyText;
        
        // The condition reduces to ID display being on, whatever the name setting. In that case
        // renderer editing is turned back on when no editing object remains.
        if ((!isShowNameEnabled() && isShowIdEnabled()) || (isShowNameEnabled() && isShowIdEnabled())) {
            resetEditingState();
        }
        
        // Only a BaseTree with a FilterableTreeModel and a non-null filter gets the filter refresh
        // and selection repair. Other trees are only repainted at the end.
        if (treeView.getComponent() instanceof BaseTree) {
            BaseTree tree = (BaseTree) treeView.getComponent();
            TreeModel tm = tree.getModel();
            if (tm instanceof FilterableTreeModel) {
                NodeFilter filter = ((FilterableTreeModel) tm).getFilter();
                if (Objects.nonNull(filter)) {
                    // The filter is reset and refreshed at once so the edited node is filtered
                    // again under its new text. If the old selected path has vanished,
                    // restoreSelection moves the selection to its nearest surviving ancestor and
                    // the affected node is reloaded.
                    filter.reset();
                    filter.refresh();
                    
                    // 選択状態の復元前の選択パスを保持しておく
                    TreePath previousSelectionPath = tree.getSelectionPath();
                    // The selection path saved just before lets findParentNode tell whether
                    // restoreSelection moved the selection, and which node's subtree to reload.
                    if (restoreSelection(tree, tm)) {
                        if (tm instanceof DefaultTreeModel) {
                            // 親TreeNodeを切り替えに伴う即時のTreeリフレッシュ
                            TreeNode parent = findParentNode(previousSelectionPath, tree.getSelectionPath());
                            if (parent != null) {
                                refreshTreeNode(tree, (DefaultTreeModel) tm, parent);
                            }
                        }
                    }
                    
                    // The path being edited is preferred. The current selection is used when the
                    // tree recorded no editing path or is not a JTree.
                    TreePath editingSelectionPath =
                            editingPath != null ? editingPath : tree.getSelectionPath();
                    
                    boolean isRefresh = needsNodeRefresh;
                    // Everything below runs later on the event thread, after events already queued
                    // have been handled, and refreshes the filter a second time there.
                    SwingUtilities.invokeLater(() -> {
                        // フィルタリフレッシュ前のTreePathを保持しておく
                        TreePath postSelectionPath = tree.getSelectionPath();
                        filter.refresh();
                        if (isRefresh && tm instanceof DefaultTreeModel && editingSelectionPath != null
                                && editingSelectionPath.getLastPathComponent() instanceof TreeNode) {
                            // For a leaf, the parent is reloaded instead. nodeStructureChanged
                            // collapses the subtree it reloads in a JTree, so expanded paths are
                            // captured just before and expanded again just after.
                            DefaultTreeModel dtm = (DefaultTreeModel) tm;
                            TreeNode tn = (TreeNode) editingSelectionPath.getLastPathComponent();
                            // エレメントが葉の場合、親ノードをリフレッシュする。
                            if (dtm.isLeaf(tn) && tn.getParent() != null) {
                                tn = tn.getParent();
                            }
                            List dpathList = new ArrayList();
                            TreeNode root = (TreeNode) dtm.getRoot();
                            if (root != null) {
                                Enumeration denum = tree.getExpandedDescendants(new TreePath(root));
                                while (denum != null && denum.hasMoreElements()) {
                                    dpathList.add((TreePath) denum.nextElement());
                                }
                            }
                            dtm.nodeStructureChanged(tn);
                            for (TreePath path : (List<TreePath>) dpathList) {
                                tree.expandPath(path);
                            }
                        }
                        
                        tree.refreshView();

                        // The expansion captured before any refresh is applied again as well, and
                        // then the selection is checked once more against the refreshed model.
                        for (TreePath path : (List<TreePath>) pathList) {
                            tree.expandPath(path);
                        }
                        
                        // postSelectionPath, taken before the second refresh, is compared with the
                        // repaired selection to find the node to reload.
                        if (restoreSelection(tree, tm)) {
                            if (tm instanceof DefaultTreeModel) {
                                // 親TreeNodeを切り替えに伴う即時のTreeリフレッシュ
                                TreeNode parent = findParentNode(postSelectionPath, tree.getSelectionPath());
                                if (parent != null) {
                                    refreshTreeNode(tree, (DefaultTreeModel) tm, parent);
                                }
                            }
                        }
                    });
                }
            }
        }
        // The tree is repainted in every case, before the deferred task has run.
        treeView.repaintTree();
    }
    
    /**
     * 選択状態の復元を行います。
     * @param tree 操作対象のツリー
     * @param tm 操作対象のツリーモデル
     * @return true：パスの切替に伴い復元が行われた場合, false: 復元が行われなかった場合
     */
    private static boolean restoreSelection(JTree tree, TreeModel tm) {
        // For example, with root/A/B selected and B filtered out, findValidAncestorPath returns
        // root/A, which becomes the selection, and true is returned. If no prefix is valid, not
        // even the root, the selection is cleared and true is still returned. A path that is still
        // valid returns false.
        TreePath selectionPath = tree.getSelectionPath();
        if (selectionPath == null) {
            return false;
        }
        TreePath validPath = findValidAncestorPath(tm, selectionPath);
        // 元のパスに誤りがない場合は、選択状態の復元を行わない。
        if (validPath != null && validPath.equals(selectionPath)) {
            return false;
        }
        if (validPath != null) {
            tree.setSelectionPath(validPath);
        } else {
            tree.clearSelection();
        }
        
        return true;
    }
    
    private static TreeNode findParentNode(TreePath previousSelectionPath, TreePath currentSelectionPath) {
        // Returns the node whose structure should be reloaded after the selection moved: the last
        // node of the new selection, or, if the selection was cleared, the parent of the old
        // selection's last node. A missing old path, an unchanged selection or a one-element old
        // path yields null.
        if (previousSelectionPath == null) {
            return null;
        }
        
        if (currentSelectionPath != null && currentSelectionPath.equals(previousSelectionPath)) {
            // ツリービューがリフレッシュされていない場合
            return null;
        }
        
        if (currentSelectionPath != null) {
            // 現在のSelectionPathの末尾のTreeNodeを返却する
            return currentSelectionPath.getLastPathComponent() instanceof TreeNode
                    ? (TreeNode) currentSelectionPath.getLastPathComponent()
                    : null;
        } else if (previousSelectionPath.getPathCount() > 1) {
            // 以前のSelectionPathの親のTreeNodeを返却する
            return previousSelectionPath.getParentPath().getLastPathComponent() instanceof TreeNode
                    ? (TreeNode) previousSelectionPath.getParentPath().getLastPathComponent()
                    : null;
        }
        
        return null;
    }
    
    private static void refreshTreeNode(BaseTree tree, DefaultTreeModel dtm, TreeNode tn) {
        // Uses the same capture, reload and re-expand sequence as the deferred task, followed by a
        // view refresh. Expansion is captured from the root, so paths outside the reloaded node
        // are kept too.
        if (tn == null) {
            return;
        }
        
        List dpathList = new ArrayList();
        TreeNode root = (TreeNode) dtm.getRoot();
        if (root != null) {
            Enumeration denum = tree.getExpandedDescendants(new TreePath(root));
            while (denum != null && denum.hasMoreElements()) {
                dpathList.add((TreePath) denum.nextElement());
            }
        }
        dtm.nodeStructureChanged(tn);
        for (TreePath path : (List<TreePath>) dpathList) {
            tree.expandPath(path);
        }
        
        tree.refreshView();
    }
    
    private static TreePath findValidAncestorPath(TreeModel tm, TreePath targetPath) {
        // Walks from the full path toward the root, dropping one trailing component at each step,
        // and returns the first prefix the model still contains, or null.
        TreePath tmpPath = targetPath;
        while (tmpPath != null) {
            if (isValidTreePath(tm, tmpPath)) {
                return tmpPath;
            }
            tmpPath = tmpPath.getParentPath();
        }
        return null;
    }
    
    private static boolean isValidTreePath(TreeModel tm, TreePath path) {
        // A path is valid only if its first component is the model's root by identity and each
        // later component is found by getIndexOfChild under the one before it. An index of -1 at
        // any step means the node can no longer be reached, for example because a filter hid it.
        if (path == null || path.getPathCount() < 1) {
            return false;
        }
        Object root = tm.getRoot();
        if (path.getPathComponent(0) != root) {

            return false;
        }

        for (int i = 1; i < path.getPathCount(); i++) {
            Object parent = path.getPathComponent(i - 1);
            Object child = path.getPathComponent(i);
            int index = tm.getIndexOfChild(parent, child);
            if (index < 0) {

                return false;
            }
        }

        return true;
    }
    
    private void resetEditingState() {
        // Renderer editing is turned back on only when the tree view reports no object being
        // edited and the renderer is a FilterCellRenderer.
        TreeCellRenderer renderer = treeView.getCellRenderer();
        Object source = treeView.getEditingObject();
        if (source == null && renderer instanceof FilterCellRenderer) {
            FilterCellRenderer cRenderer = (FilterCellRenderer) renderer;
            cRenderer.setEditingEnabled(true);
        }
    }

    /**
     * 非 Javadoc
     * 
     * @see javax.swing.event.CellEditorListener#editingStopped(javax.swing.event.ChangeEvent)
     */
    @Override
    public void editingStopped(ChangeEvent e) {
        editingCanceled(e);
    }

    /**
     * ツリーの編集を終了して、名前の変更をコミットします。
     * 
     * @param e
     *            セルエディタの変更イベント
     * @return 名前変更コマンドを発行した場合はtrue
     */
    private boolean commitNameEdit(ChangeEvent e) {
        // A rename goes through only when a non-root node is selected, it resolves to a
        // UModelElement other than an ER relationship end, and the edited text differs from the
        // current name. Returns true only when the ModifyNameFromPrj command was dispatched.
        String name = ""; //$NON-NLS-1$
        TreeCellRenderer renderer = treeView.getCellRenderer();
        DefaultCellEditor source = (DefaultCellEditor) e
                .getSource();

        TreePath lp = (TreePath) this.getSelectedTreePath();
        // A null path means that nothing, or only the root, is selected. Renderer editing is then
        // disabled and no command is sent.
        if (lp == null) {
            // 選択状態のノードがModelElementでない場合の処理（プロジェクト選択状態）
            if (renderer instanceof FilterCellRenderer) {
                FilterCellRenderer cRenderer = (FilterCellRenderer) renderer;
                cRenderer.setEditingEnabled(false);
            }
            return false;
        }
        Object node = treeView.getUserObject(lp);

        UModelElement element = resolveModelElement(node);
        if (element == null) {
            return false;
        }
        
        if (renderer instanceof FilterCellRenderer) {
            FilterCellRenderer cRenderer = (FilterCellRenderer) renderer;
            cRenderer.setEditingEnabled(true);
        }
        
        ModifyNameCommand command = createModifyNameCommand();
        // For example, with names and IDs both shown, a use case edited to "UC1:Login" has its
        // text cut after the first colon, leaving "Login". Text with no colon gives indexOf -1, so
        // substring(0) keeps it whole.
        name = source.getCellEditorValue().toString();
          // 特殊なエレメントの場合は「:」より前を取り除く
          if (isShowNameEnabled() && isShowIdEnabled() && isSpecialElement(element)) {
              int index = name.indexOf(":");
              name = name.substring(index + 1);
          }
        
          // ID単独表示の場合に、入力が空の場合は元の名前を使う
            if (!isShowNameEnabled() && isShowIdEnabled()) {
            // With IDs shown and names hidden, blank input keeps the element's existing name,
            // which isNameChanged then reports as unchanged.
            if (name == null || name.equals("")) {
                name = element.getNameString();
            }
        }
        
        boolean isChanged = isNameChanged(element, name);
        if (!isChanged) {
            return false;
        }
        // The command carries the new name, the element, change notification and the "FromTree"
        // source tag. It is dispatched with event id 0 and no modifiers.
        command.setNewName(name);
        command.setModelElement(element);
        command.setNotifyChange(true);
        command.setSource("FromTree");
        dispatchCommand(new CommandEvent(e.getSource(), 0, "ModifyNameFromPrj", command, 0));
        return true;
    }
    
    /**
     * モデル要素の名前に変化があるかどうかをチェックします。
     * 空白と改行の違いは変化とみなしません。
     * @param element モデル要素
     * @param name 名前
     * @return true：モデル要素の名前に変化があった場合、false：モデル要素の名前に変化がない場合
     */
    protected boolean isNameChanged(UModelElement element, String name) {
        // Lengths are compared first, so any difference in length counts as a change. At equal
        // length, a space matched against a newline in either direction is ignored and any other
        // mismatch is a change. For example, "a b" against "a\nb" is unchanged, while "ab" against
        // "ac" is changed.
        final String currName = element.getNameString();
        if (currName.length() != name.length()) {
            return true;
        }
        
        for (int i = 0; i < currName.length(); i++) {
            char current = currName.charAt(i);
            char updated = name.charAt(i);
            if (current == updated) {
                continue;
            }
            if (current == ' ') {
                // 空白が改行に変わった場合は変化とみなさない
                if (updated != '\n') {
                    return true;
                }
            } else if (current == '\n') {
                // 改行が空白に変わった場合は変化とみなさない
                if (updated != ' ') {
                    return true;
                }
            } else {
                return true;
            }
        }
        
        return false;
    }

    /**
     * ツリーのエントリからモデル要素を取得します。
     * 
     * @param node
     *            ツリーのエントリ
     * @return モデル要素
     */
    private UModelElement resolveModelElement(Object node) {
        UModelElement element = null;
        // ER relationship ends return null, which blocks their rename. Entries without a
        // UModelElement, plain strings included, go to the getModelElement hook.
        Object selectedElement = resolvePresentedElement(node);
        // ER関連端の名前は変更不可
        if (selectedElement instanceof ERRelationshipEnd) {
            return null;
        }
        if (!(selectedElement instanceof UModelElement)) {
            element = getModelElement(node);
        } else {
            element = (UModelElement) selectedElement;
        }
        return element;
    }

    /**
     * ツリーのエントリからモデル要素を取得します。 サブクラスがオーバーライドするためのメッセージです。
     * 
     * @param node
     * @return モデル要素
     */
    protected UModelElement getModelElement(Object node) {
        // This base hook returns null, so in this class only entries that already hold a
        // UModelElement can be renamed.
        return null;
    }

    /**
     * モデル要素の名前を変更する ModifyNameManager を取得します。サブクラスのオーバーライドの拠り所です
     * 
     * @return ModifyNameManager
     */
    protected ModifyNameCommand createModifyNameCommand() {
        ModifyNameCommand manager = null;

        // The class name is read from the message resource key jude.modify_name_manager and
        // instantiated reflectively through its no-argument constructor. Any failure, including a
        // missing class or a type that is not a ModifyNameCommand, is logged and null is returned.
        // A null resource also yields null.
        Resources resource = SystemSettings.getMessageResource();
        if (resource != null) {
            try {
                String className = resource
                        .getString("jude.modify_name_manager");
                Class clazz = Class.forName(className);
                manager = (ModifyNameCommand) clazz.newInstance();
            } catch (Exception e) {
                logger.error("error has occurred.", e);
            }
        }
        return manager;
    }

    /**
     * 選択されたツリーノードの TreePath を取得します。
     * 
     * @return 選択されたツリーノードの TreePath
     */
    protected Object getSelectedTreePath() {
        // Returns the first selected path whose last node is a non-root DefaultMutableTreeNode.
        // Paths ending in other node types are skipped, and a root-only selection gives null.
        Object[] selectedObjects = treeView.getSelectedPaths();

        if (selectedObjects == null) {
            return null;
        }
        for (int i = 0; i < selectedObjects.length; i++) {
            TreePath lp = (TreePath) selectedObjects[i];
            Object obj = lp.getLastPathComponent();
            if (obj instanceof DefaultMutableTreeNode
                    && !((DefaultMutableTreeNode) obj).isRoot()) {
                return lp;
            }
        }
        return null;
    }

    /**
     * 非 Javadoc
     * 
     * @see java.awt.event.MouseWheelListener#mouseWheelMoved(MouseWheelEvent)
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
    	// Rotations of 0.001 notches or less are ignored. When an enclosing ScrollPanel is found
    	// it receives the event; otherwise the tree is scrolled by rows.
    	if (Math.abs(e.getPreciseWheelRotation()) <= 0.001) {
    		return;
    	}
    	
    	ScrollPanel scrollPane = findScrollPane();
    	if (scrollPane != null) {
        	scrollComponent(e, scrollPane);
    	} else {
        	scrollTree(e);
    	}
    }
    
    /**
     * Scroll the specified parent scroll pane.
     * 
     * @param e Mouse wheel event.
     * @param scrollPane Target scroll pane.
     */
    private void scrollComponent(MouseWheelEvent e, ScrollPanel scrollPane) {
        // The whole event is handed to the panel, so the panel's own wheel handling decides the
        // distance.
        scrollPane.processMouseWheelEvent(e);
    }
    
    /**
     * Finds the scroll pane in which the tree is included.
     * 
     * @return Scroll pane in which the tree is included.
     */
    private ScrollPanel findScrollPane() {
        // The search starts at the tree view's parent part and climbs. It ends at the first part
        // whose component is a ScrollPanel, at a part with no component, or when no parent
        // remains.
        ViewPart treeComponent = treeView.getParentPart();
        while (treeComponent != null) {
            java.awt.Component component = treeComponent.getComponent();
            if (component instanceof ScrollPanel) {
                return (ScrollPanel) component;
            }
            
            if (component != null) {
                treeComponent = treeComponent.getParentPart();
            } else {
                treeComponent = null;
            }
        }
        
        return null;
    }
    
    /**
     * Scroll the tree.
     * 
     * @param e Mouse wheel event.
     */
    private void scrollTree(MouseWheelEvent e) {
        Point ss = e.getPoint();
        Point selectionPoint = new Point(ss);
        // The cast truncates the precise rotation toward zero, and each resulting unit is counted
        // as 20 pixels. For example, scroll amount 3, rotation 1.0, visible height 200 and rows 10
        // to 20 give an offset of 60 and a row height of 20, so row 20 + 3 = 23 is scrolled into
        // view; rotation -1.0 gives row 10 - 3 = 7.
        int amount = e.getScrollAmount() * (int) e.getPreciseWheelRotation();
        selectionPoint.y = amount * 20;
                
        Rectangle visibleBounds = treeView.getVisibleRect();
        int startY = visibleBounds.y;
        int endY = visibleBounds.y + visibleBounds.height;

        int startRow = treeView.getRowForLocation(visibleBounds.x, startY);
        int endRow = treeView.getRowForLocation(visibleBounds.x, endY);

        // Nothing to scroll when the first and last visible rows are the same.
        if (startRow == endRow) {
            // Equal first and last rows would also leave no divisor for the row height below.
            return;
        }

        // Find the height of a row being shown.
        int rowHeight = visibleBounds.height / (endRow - startRow);

        int selectionRow = 0;

        if (selectionPoint.y > 0) {
            selectionRow = endRow + (selectionPoint.y / rowHeight);
        } else {
            selectionRow = startRow + (selectionPoint.y / rowHeight);
        }
        // The target row is clamped to the range 0 to rowCount - 1 before scrolling.
        if (selectionRow < 0) {
            selectionRow = 0;
        }
        if (selectionRow > (treeView.getRowCount() - 1)) {
            selectionRow = (treeView.getRowCount() - 1);
        }
        treeView.scrollRowToVisible(selectionRow);
    }

    /**
     * 名前を表示する設定がONかどうかを返します。
     * 
     * @return 名前を表示する設定がONかどうか
     */
    private boolean isShowNameEnabled() {
        // 環境設定の名前を表示するのチェックボックスの有効/無効を返す
        Object boolShowName = AppContext.preferences.getString("view.tree.show_name");
        // A missing view.tree.show_name entry counts as on. Only a stored value is read as a
        // boolean.
        boolean isShowName;
        if (boolShowName == null) {
            isShowName = true;
        } else {
            isShowName = AppContext.preferences.getBoolean("view.tree.show_name");
        }
        return isShowName;
    }
    
    /**
     * IDを表示する設定がONかどうかを返します。
     * 
     * @return IDを表示する設定がONかどうか
     */
    private boolean isShowIdEnabled() {
        // 環境設定のIDを表示するのチェックボックスの有効/無効を返す
        return AppContext.preferences.getBoolean("view.tree.show_id");
    }

    /**
     * ユースケース、または特定の種類を除くクラスの場合はtrue
     * 
     * @param element UMLエレメント
     * @return 特殊なエレメントの場合はtrue
     */
    private boolean isSpecialElement(UModelElement element) {
        // Use cases and ordinary classifiers count as special, which are the kinds whose edited
        // text commitNameEdit cuts after the first colon. Artifacts, classifiers in state,
        // classifier roles, components, data types, nodes, signals and subsystems do not count,
        // and non-classifiers never do.
        if (element instanceof UUseCase) {
            return true;
        } else if (element instanceof UClassifier) {
            if (element instanceof UArtifact) {
                return false;
            }
            if (element instanceof UClassifierInState) {
                return false;
            }
            if (element instanceof UClassifierRole) {
                return false;
            }
            if (element instanceof UComponent) {
                return false;
            }
            if (element instanceof UDataType) {
                return false;
            }
            if (element instanceof UNode) {
                return false;
            }
            if (element instanceof USignal) {
                return false;
            }
            if (element instanceof USubsystem) {
                return false;
            }
            return true;
        }
        return false;
    }
    
    /**
     * ツリービューを設定します。
     * 
     * @param view 設定するツリービュー
     */
    public void setTreeView(TreeView view) {
        // The mode registers itself with the tree view's cell editor, so editingStopped and
        // editingCanceled fire only for views set through this method. The view must be set before
        // any mouse or key event, because every handler reads it.
        treeView = view;
        treeView.getCellEditor()
                .addCellEditorListener(this);
    }
    
    /**
     * オンラインのプロジェクトかどうかを返します。
     * 
     * @return オンラインのプロジェクトならtrue
     */
    private boolean isOnlineProject() {
        // True whenever the edition string is neither "P" nor "E", or when a server client exists.
        // It is false only for those two editions without a client.
        if ((!SystemSettings.getEdition().equals("P") && !SystemSettings.getEdition().equals("E"))
            || AppContext.serverManager.client != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * popupShowing を設定します。
     * 
     * @param popupShowing 設定する popupShowing
     */
    public void setPopupShowing(boolean popupShowing) {
        // mousePressed reads this flag to decide whether to consume the press.
        this.popupShowing = popupShowing;
    }

    /**
     * popupShowing を取得します。
     * 
     * @return popupShowing
     */
    public boolean isPopupShowing() {
        return popupShowing;
    }

    /**
     * Text 編集を開始。
     * 
     * @param p PresentationHolder
     */
    private void startTextEditing(PresentationHolder p) {
        // The main frame is cast to SwingManagementFrame and its toolbar to SwingToolbar. The
        // toolbar is given the holder as its target and then activated.
        SwingManagementFrame jomt = (SwingManagementFrame) AppContext.applicationContext.getMainFrame().getFrame();
        SwingToolbarPeer toolBar = AppContext.applicationContext.getToolBarManager()
                .getToolbar(jomt);
        ((SwingToolbar) toolBar).setTarget(p);
        toolBar .activate();
    }
    
    /**
     * マトリクス エディタを開きます。
     * 
     * @param e
     *            MouseEvent
     * @param diagram
     *            マトリクス
     */
    private void openMatrixEditor(MouseEvent e, UMatrixDiagram diagram) {
        // Matrix diagrams open in their own editor through the OpenMatrixEditor command, which
        // carries the diagram and the mouse event's source, id and modifiers.
        OpenMatrixEditorCommand command = new OpenMatrixEditorCommand();
        command.setMatrixDiagram(diagram);
        dispatchCommand(new CommandEvent(e.getSource(), e.getID(),
                "OpenMatrixEditor", command, e.getModifiers()));
    }
    
    /**
     * 要求Table エディタを開きます。
     * 
     * @param e
     *            MouseEvent
     * @param diagram
     *            要求Table
     */
    private void openRequirementTable(MouseEvent e, UModelElementTable diagram) {
        // Requirement tables open through OpenRequirementTable, with the table set on the command.
        OpenRequirementTableEditorCommand command =
                new OpenRequirementTableEditorCommand();
        command.setTable(diagram);
        dispatchCommand(new CommandEvent(e.getSource(), e.getID(),
                "OpenRequirementTable", command, e.getModifiers()));
    }

    /**
     * ダイアグラムエディタを開きます。
     * 
     * @param e
     *            MouseEvent
     * @param dvi
     *            ViewInfo
     */
    protected void openDiagramEditor(MouseEvent e, DiagramViewInfo dvi) {
        // Every diagram that is not a matrix or a requirement table opens here. Subclasses may
        // override this method to open diagrams another way.
        OpenDiagramEditorCommand command =
            new OpenDiagramEditorCommand();
        command.setDiagramViewInfo(dvi);
        dispatchCommand(new CommandEvent(e.getSource(), e.getID(),
            "OpenDiagramEditor", command, e.getModifiers()));
    }

}
