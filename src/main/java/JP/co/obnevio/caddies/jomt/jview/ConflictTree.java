/*
 * Shows merge conflicts between a working branch and an import branch as a tree, and keeps the
 * per-element state the conflict view needs. setRoots must run first: it stores both roots and the
 * ConflictItem list, and it creates the ConflictTreeModel once. Most other methods read that model
 * for its node map and the element-to-item map of each side. Filter changes go through applyFilter
 * to a ConflictTreeFilter. Marking and labelling work on the shared ConflictItem list and the
 * elementLabels map, and setLabel repaints the affected node.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.golf.model.EntityRoot;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.NodeUserObject;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import unnamed.ElementTree;

/**
 * 競合内容を表示する木構造です。
 */
public class ConflictTree extends ElementTree {

    public static final String IGNORE_LABEL
            = localize("ui.conflict_tree.text.ignore.label");

    public static final String REPLACE_LABEL
            = localize("ui.conflict_tree.text.replace.label");

    public static final String WORK_LABEL
            = localize("ui.conflict_tree.text.work.label");

    public static final String IMPORT_LABEL
            = localize("ui.conflict_tree.text.import.label");

    public static final String FREE_LABEL
            = localize("ui.conflict_tree.text.free.label");

    /**
     * Same string as IMPORT_LABEL, so this label is checked by the import rule in matchesLabel.
     */
    public static final String DEFAULT_LABEL = IMPORT_LABEL;

    /**
     * ConflictItem をアイテムに持つリストです。
     */
    List diffItems;

    /**
     * 作業ブランチのルートです。
     */
    EntityRoot leftRoot;

    /**
     * インポートブランチのルートです。
     */
    EntityRoot rightRoot;

    /**
     * Created on the first setRoots call and set on the tree again unchanged on later calls;
     * findNodes and the item-map getters need setRoots to have run.
     */
    private ConflictTreeModel treeModel;

    /**
     * Maps a model element to one of the localized labels above; setLabel adds entries and
     * applyLabels resets mismatching ones to FREE_LABEL.
     */
    private Map elementLabels = new HashMap();

    /**
     * インポートブランチかどうかを示します。
     */
    boolean leftSide;

    /**
     * Read together with leftSide by ConflictTreeCellRenderer when it asks ConflictItem.getStatus;
     * it stays false unless setRightSide is called.
     */
    boolean rightSide;

    /**
     * ツリー構造のインスタンスを生成します。
     */
    public ConflictTree() {
        // Delegates with false, the working-branch side.
        this(false);
    }

    public void setRightSide(boolean r) {
        rightSide = r;
    }

    /**
     * ツリー構造のインスタンスを生成します。
     * @param onImport インポートブランチの場合は true、作業ブランチの場合は false を指定します。
     */
    public ConflictTree(boolean onImport) {
        super();
        leftSide = onImport;
        // The renderer keeps this tree and reads leftSide and rightSide at paint time, so later
        // changes to either flag change the icons.
        setCellRenderer(new ConflictTreeCellRenderer(this));
    }

    /**
     * 作業ブランチ、インポートブランチのルートをセットします。
     * ツリーモデルは初回のみ生成し、それをツリーにセットします。
     *   @param left 作業ブランチのルート
     *   @param right インポートブランチのルート
     *   @param list 競合アイテムのリスト
     */
    public void setRoots(EntityRoot left, EntityRoot right, List list) {
        leftRoot = left;
        rightRoot = right;
        diffItems = list;

        // Only the first call builds the model, whose root wraps ModelUtil.getModel() and is typed
        // as a package.
        if (treeModel == null) {
            JomtTreeNode root = new JomtTreeNode(new NodeUserObject(ModelUtil.getModel()));
            root.setType("package");

            treeModel = new ConflictTreeModel(left, right, root, diffItems);
        }

        setModel(treeModel);
    }

    /**
     * 表示フィルタ設定を変更します。
     * 変更がなかったフラグはnull、変更があった場合はそれに応じたboolean値
     * @param changedOnly 変更されたエレメントのみ表示できます。true：表示、false：非表示
     * @param conflictOnly 変更の関連のみ表示できます。true：表示、false：非表示
     */
    private void applyFilter(Boolean changedOnly, Boolean conflictOnly) {
        // The filter is created on first use and reused afterwards, so a flag passed as null keeps
        // the value it was given earlier.
        NodeFilter filter = treeModel.getFilter();
        if (filter == null) {
            treeModel.setFilter(filter = new ConflictTreeFilter(this));
        }
        if (filter instanceof ConflictTreeFilter) {
            ConflictTreeFilter f = (ConflictTreeFilter) filter;
            if (Objects.nonNull(changedOnly)) {
                f.setChangedOnly(changedOnly);
            }
            if (Objects.nonNull(conflictOnly)) {
                f.setIncludeRelated(conflictOnly);
            }
        }
        // フィルタを再適用
        filter.refresh();

        // すべての行を展開
        for (int i = 0; i < getRowCount(); ++i) {
            // getRowCount is re-read on each pass and grows as rows open, so nested rows revealed
            // by each expansion are expanded too.
            expandRow(i);
        }
    }
    public void setChangedOnly(boolean changedOnly) {
        applyFilter(changedOnly, null);
    }
    /**
     * The conflict-only switch drives ConflictTreeFilter.setIncludeRelated.
     */
    public void setConflictOnly(boolean conflictOnly) {
        applyFilter(null, conflictOnly);
    }

    /**
     * 選択されたノードリストを返します。
     * @return 選択ノードのリスト
     */
    public List getSelectedNodes() {
        List list = new ArrayList();
        TreePath[] paths = getSelectionPaths();
        if (paths != null) {
            for (int i = 0; i < paths.length; i++) {
                // Only JomtTreeNode paths are returned; other node types in the selection are
                // skipped, and no selection gives an empty list.
                if (paths[i].getLastPathComponent() instanceof JomtTreeNode) {
                    list.add(paths[i].getLastPathComponent());
                }
            }
        }
        return list;
    }

    /**
     * 選択されているノードに対応するエレメントリストを返します。
     * @return 選択エレメントのリスト
     */
    public List getSelectedElements() {
        List list = new ArrayList();
        TreePath[] paths = getSelectionPaths();
        if (paths != null) {
            for (int i = 0; i < paths.length; i++) {
                if (paths[i].getLastPathComponent() instanceof JomtTreeNode) {
                    JomtTreeNode node = (JomtTreeNode) paths[i].getLastPathComponent();
                    if (node.getUserObject() instanceof NodeUserObject) {
                        NodeUserObject n = (NodeUserObject) node.getUserObject();
                        // Keeps only nodes whose user object wraps a UModelElement; other selected
                        // nodes are left out.
                        if (n.getElement() instanceof UModelElement) {
                            list.add((UModelElement) n.getElement());
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * 作業ブランチもしくはインポートブランチのエレメント、ConflictItem対応用マップを取得します。
     *   @param importSide インポートブランチのマップの場合は true 、作業ブランチのマップの場合は false を指定します。
     *   @return マップ
     */
    public Map getStatusMap(boolean importSide) {
        // true selects the import-side map and false the working-side map, both taken from the
        // tree model.
        return importSide ? getRightItems() : getLeftItems();
    }

    /**
     * ツリーからモデル要素に対応するノードを検索して返します。
     *    @param element UModelElement インスタンスを指定します。
     *    @return ツリー中のノードのリスト
     */
    public List findNodes(UModelElement element) {
        return treeModel.findNodes(element);
    }

    /**
     * 指定した要素に対応する ConflictItem に印を付け、それ以外の印を外します。
     *    @param list 要素のリスト
     *    @param importSide インポートブランチ側のマップを使う場合は true 、作業ブランチ側のマップを使う場合は false を指定します。
     *    @return 競合アイテムのリスト
     */
    public List markItems(List list, boolean importSide) {
        // Clears every mark first, so afterwards only items linked to the given elements stay
        // marked; an empty list clears all marks.
        Iterator iterator = diffItems.iterator();
        while (iterator.hasNext()) {
            ((ConflictItem) iterator.next()).setMarked(false);
        }

        iterator = collectItems(list, importSide).iterator();

        while (iterator.hasNext()) {
            ((ConflictItem) iterator.next()).setMarked(true);
        }
        // Returns the same shared list, now carrying the updated marks.
        return diffItems;
    }

    /**
     * 選択エレメントに対応する ConflictItem のリストを取得します。
     * @param list UModelElement のリストを指定します。
     * @param importSide インポートブランチのデータを対象とする場合、true を指定します。
     * @return list ConflictItem のリスト
     */
    private List collectItems(List list, boolean importSide) {
        // An item linked to several elements is added once, in first-seen order; elements absent
        // from the map add nothing.
        List result = new ArrayList();
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            Object element = iterator.next();
            Map map = getStatusMap(importSide);
            if (map.containsKey(element)) {
                Iterator iterator2 = ((Collection) map.get(element)).iterator();
                while (iterator2.hasNext()) {
                    ConflictItem change = (ConflictItem) iterator2.next();
                    if (!result.contains(change)) {
                        result.add(change);
                    }
                }
            }
        }

        return result;
    }

    /**
     * パッケージ、ダイアグラム、クラシファイア、操作のラベルを返します。それ以外は空文字です。
     */
    private String getLabel(UModelElement element) {
        if (element instanceof UPackage
                || element instanceof UDiagram
                || element instanceof UClassifier
                || element instanceof UOperation) {
            return (String) elementLabels.get(element);
        } else {
            return "";
        }
    }

    final Map getLeftItems() {
        return treeModel.getLeftItemMap();
    }

    final Map getRightItems() {
        return treeModel.getRightItemMap();
    }

    /**
     *   @param element キーとなる UModelElement インスタンスを指定します。
     *   @param label 無視ラベル
     */
    public void setLabel(UModelElement element, String label) {
        // A null element or label leaves the map and the view unchanged.
        if (element == null || label == null) {
            return;
        }
        if (elementLabels == null) {
            elementLabels = new HashMap();
        }
        elementLabels.put(element, label);
        // Asks the model to repaint the element's node, taken from the model's node map, so the
        // new label shows.
        if (getModel() instanceof ConflictTreeModel) {
            ConflictTreeModel model = (ConflictTreeModel) getModel();
            model.nodeChanged(
                    (TreeNode) getNodeMap().get(element));
        }
    }

    /**
     *   @return 元要素と無視ラベルのマップ
     */
    public Map getLabels() {
        return elementLabels;
    }

    /**
     * モデル要素をキーにするJomtTreeNode を値にもつマップを返します。
     *   @return モデル要素をキーにするJomtTreeNode を値にもつマップ
     */
    public Map getNodeMap() {
        // Before a ConflictTreeModel is installed, a fresh empty map is returned, so nothing
        // written to it is kept.
        if (!(getModel() instanceof ConflictTreeModel)) {
            return new HashMap();
        }
        return ((ConflictTreeModel) getModel()).getNodeMap();
    }

    /**
     * 引数キーをシステムメッセージリソースからローカライズした文字列を返します。
     * @param key リソースキーの文字列
     * @return キーにマッピングされたローカライズ済の文字列
     */
    protected static String localize(String key) {
        // A missing resource key falls back to the key itself, so the label constants are never
        // null.
        String value = SystemSettings.getInstance().getString(key);
        if (value == null) {
            value = key;
        }
        return value;
    }

    /**
     * 競合アイテムの状態と合わなくなったラベルを FREE_LABEL に戻し、表示を更新します。
     */
    public void applyLabels() {
        // Only labels other than FREE_LABEL are checked, and only against the working-side items
        // of each element; one mismatching item is enough to reset the label.
        Iterator iterator = elementLabels.keySet().iterator();

        while (iterator.hasNext()) {
            UModelElement element = (UModelElement) iterator.next();
            String label = (String) elementLabels.get(element);
            if (label != null && !label.equals(FREE_LABEL)) {
                Map itemMap = getLeftItems();
                if (itemMap.get(element) instanceof Collection) {
                    Iterator items = ((Collection) itemMap.get(element)).iterator();
                    while (items.hasNext()) {
                        ConflictItem item = (ConflictItem) items.next();
                        if (!matchesLabel(item, label)) {
                            setLabel(element, FREE_LABEL);
                            break;
                        }
                    }
                }
            }
        }
        // The view is refreshed even when no label changed.
        refreshView();
    }
    /**
     * IGNORE_LABEL needs an ignored item and REPLACE_LABEL a non-ignored one. WORK_LABEL and
     * IMPORT_LABEL need a choice on a RelationItem; otherwise WORK_LABEL needs an ignored item and
     * IMPORT_LABEL a non-ignored one. FREE_LABEL and any other label always match. For example, an
     * ignored plain item under IMPORT_LABEL fails, and applyLabels resets that element to
     * FREE_LABEL.
     */
    private boolean matchesLabel(ConflictItem item, String label) {
        if (IGNORE_LABEL.equals(label)) {
            if (!item.isIgnored()) {
                return false;
            }
        } else if (REPLACE_LABEL.equals(label)) {
            if (item.isIgnored()) {
                return false;
            }
        } else if (WORK_LABEL.equals(label)) {
            if (item instanceof RelationItem) {
                if (item.getChoice() == null) {
                    return false;
                }
            } else {
                if (!item.isIgnored()) {
                    return false;
                }
            }
        } else if (IMPORT_LABEL.equals(label)) {
            if (item instanceof RelationItem) {
                if (item.getChoice() == null) {
                    return false;
                }
            } else {
                if (item.isIgnored()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 選択されているダイアグラムがあるノードから、そのダイアグラムのペアを得る処理です。
     * @param targetNode 選択されているノード
     * @return 作業ブランチ、インポートブランチの順序でダイアグラムペアの配列
     */
    public UDiagram[] getDiagramPair(JomtTreeNode targetNode) {
        // Slot 0 holds the working-branch diagram and slot 1 the import-branch diagram; a null
        // node, or no match, leaves the slots null.
        UDiagram[] pair = new UDiagram[2];
        if (targetNode != null) {
            NodeUserObject n
                    = (NodeUserObject) targetNode.getUserObject();
            // A node carrying a ConflictItem takes both diagrams straight from that item when
            // either side is a diagram.
            if (n.getChangeItem() instanceof ConflictItem) {
                /* マージダイアグラムノード用 */
                ConflictItem item = (ConflictItem) n.getChangeItem();
                if (item.getLeftElement() instanceof UDiagram
                        || item.getRightElement() instanceof UDiagram) {
                    pair[0] = (UDiagram) item.getLeftElement();
                    pair[1] = (UDiagram) item.getRightElement();
                }
            } else if (n.getElement() instanceof UDiagram) {
                UDiagram targetDiagram = (UDiagram) n.getElement();
                // Otherwise the diagram's branch is found by root membership, and its counterpart
                // is looked up by id in the other root; a diagram in neither root leaves both
                // slots null.
                if (leftRoot.contains(targetDiagram)) {
                    /* 作業ブランチダイアグラムノード用 */
                    pair[0] = targetDiagram;
                    pair[1] = (UDiagram) ModelUtil.findElementById(rightRoot,
                            targetDiagram.getId());
                } else if (rightRoot.contains(targetDiagram)) {
                    /* インポートブランチのダイアグラムノード用 */
                    pair[0] = (UDiagram) ModelUtil.findElementById(leftRoot,
                            targetDiagram.getId());
                    pair[1] = targetDiagram;
                }
            }
        }
        return pair;
    }

    /**
     * 競合ツリーの表示用文字列です。<br>
     * JomtTreeNodeのgetDisplayText()を表示文字列とします。
     * @param value 要素のオブジェクト
     * @param selected 選択状態
     * @param expanded 表示状態
     * @param leaf リーフフラグ
     * @param row 表示行
     * @param hasFocus フォーカス
     * @return 表示文字列
     */
    @Override
    public String convertValueToText(Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // Tree nodes supply their own display text; other values use the superclass conversion.
        if (value instanceof JomtTreeNode) {
            return ((JomtTreeNode) value).getDisplayText();
        } else {
            return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
        }
    }
}
