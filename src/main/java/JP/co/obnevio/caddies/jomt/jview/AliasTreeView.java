/*
 * A tree view that chooses each node's label by display mode (name, alias:name or alias) and, for
 * ER elements, by the physical-model flag. When nodes are inserted it expands, collapses or
 * scrolls according to the insert mode, and it records the first inserted path in
 * firstInsertedPath. After each entity-store transaction it runs on the event thread: when the
 * model is a FilterableTreeModel with a filter, it refreshes the filter and restores the saved
 * expansion. If startEditing is set and a path was recorded, it then selects that path and starts
 * editing it. firstInsertedPath is cleared at the end of each transaction and multiSelect is
 * reset. Helpers also save and reapply expansion as node lists or path strings.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERIndex;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.golf.model.EntityStoreEvent;
import JP.co.obnevio.caddies.golf.model.EntityStoreTransactionListener;
import JP.co.obnevio.caddies.golf.util.LafUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingJomtTreeUIViewPeer;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Color;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import unnamed.BaseTree;

/**
 * 別名表示に対応したツリービューです。
 *
 */
public class AliasTreeView extends BaseTree
                                        implements EntityStoreTransactionListener, TreeModelListener {

	/**
	 * Set by revealInserted only while it is null, so the first reveal after a transaction wins.
	 * It is read and cleared in entityStoreChangedAfterTransaction.
	 */
	private TreePath firstInsertedPath;

    /** 表示モード名 (0: 名前, 1: 別名:名前, 2: 別名) */
    private int displayMode = 0;
    /**
     * 生成されたノードを編集モードに
     */
    private boolean startEditing = false;

	/**
	 * 複数選択時
	 */
	private boolean multiSelect = false;

	/**
	 * Read and written only through its getter and setter here; TreeTableTree overrides both with
	 * a field of its own.
	 */
	private boolean keepExpanded = false;

	/**
	 * true なら ER モデルの要素を物理名 (別名 3) で表示する (物理モデル表示)。false なら論理名 (名前)。
	 */
	private boolean physicalModel = false;

    /**
	 * 編集モードの設定
	 * @see #startEditing
	 */
	public void setStartEditing(boolean b) {
		// When true, the end of the next transaction selects firstInsertedPath and starts editing
		// it.
		startEditing = b;
	}

	/**
	 * 複数選択時の設定
	 */
	public void setMultiSelect(boolean multiSelect) {
		// Reset to false at the end of every entityStoreChangedAfterTransaction, so it must be set
		// again before each transaction that needs it.
		this.multiSelect = multiSelect;
	}

	/**
	 * ノード挿入時の展開モード
	 * (0: 通常の展開, 1: 指定レベルまで展開, 2: 折りたたむ, 3: 挿入ノードを表示)
	 */
	private int insertMode = 0;

    // 展開深さ
    private int insertDepth = 0;

	/**
	 * 展開モードの設定
	 * 内部でinsertDepthに値を持たせた状態で1 (指定レベルまで展開) を設定した場合は、insertDepthは変更されない。
	 * insertDepthはデフォルトで0にセットされている。
	 */
	public void setInsertMode(int mode) {
		this.insertMode = mode;
	}

	/**
	 * 展開モードの取得
	 */
	public int getInsertMode() {
	    return this.insertMode;
	}

	/**
	 * ノード追加時の展開設定をInsertDepthに従って行う
	 */
	public void setInsertDepth(int insertDepth) {
		// Setting a depth also forces mode 1; call setInsertMode afterwards to use another mode
		// with this depth.
		this.insertDepth = insertDepth;
		this.insertMode = 1;
	}

	/**
	 * <code>AliasTreeView</code>オブジェクトを構築します。
	 */
	public AliasTreeView() {
	    // Both preferences true give mode 1, only show_id gives mode 2, and every other case,
	    // including only show_name, gives mode 0.
	    boolean isNameExpression = AppContext.preferences.getBoolean("view.tree.show_name");
	    boolean isAliasExpression = AppContext.preferences.getBoolean("view.tree.show_id");

	    if (isNameExpression && isAliasExpression) {
            setDisplayMode(1);
        } else if (isAliasExpression) {
            setDisplayMode(2);
        } else {
            setDisplayMode(0);
        }
	}

	public void treeNodesChanged(TreeModelEvent e) {

		if (AppContext.ViewState.isFocusOnChange()) {
			requestFocus();
		}
	}

	public void treeNodesInserted(TreeModelEvent e) {
		try {
			// The event path is the parent of the inserted children, so every mode acts on the
			// parent rather than on the new node.
			TreePath tp = e.getTreePath();
			switch (insertMode) {
				// 指定レベルまで展開
				case 1:
					// The cast assumes a JomtTreeNode parent. With insertDepth 1, a parent at
					// level 0 or 1 is expanded and a parent at level 2 is left as it is.
					if (((JomtTreeNode) tp.getLastPathComponent()).getLevel() <= insertDepth) {
						expandPath(tp);
					}
					break;

				// 折りたたむ
				case 2:
					if (!isCollapsed(tp)) {
						collapsePath(tp);
					}
					break;

				// 挿入ノードを表示
				case 3:
					revealInserted(e);
					break;

				default:
					// With the preference set, the parent is expanded and the new node is
					// revealed. Otherwise the node is revealed only if its parent is already
					// expanded, and the recorded path is dropped so no editing starts on a hidden
					// node.
					if (AppContext.preferences.getBoolean("basic.control_expansion_of_structure_tree")) {
						expandAndReveal(e);
					} else {
						if (!isCollapsed(tp)) {
							revealInserted(e);
						} else {
							firstInsertedPath = null;
						}
					}
					break;
			}
		} finally {
			// Runs even if the switch throws. With an active filter, the view is refreshed on a
			// later event-queue turn, after this model event has been handled.
			if (getModel() instanceof FilterableTreeModel fTree && fTree.getFilter() != null) {
				SwingUtilities.invokeLater(this::refreshView);
			}
		}
	}

	/**
	 * Overridable hook; TreeTableTree skips it for nodes whose holder has a reference.
	 */
	protected void expandAndReveal(TreeModelEvent e) {
		TreePath tp = e.getTreePath();
		expandPath(tp);
		revealInserted(e);
	}

	protected void revealInserted(TreeModelEvent e) {
		TreePath tp = e.getTreePath();
		// Only the first child named in the event is scrolled to and recorded; other children
		// inserted by the same event are not.
		Object[] children = e.getChildren();
		if (children[0] != null) {
			TreePath pathToInsertedNode = tp.pathByAddingChild(children[0]);
			scrollPathToVisible(pathToInsertedNode);
			if (firstInsertedPath == null) {
				firstInsertedPath = pathToInsertedNode;
			}
		}
	}

	public void treeNodesRemoved(TreeModelEvent e) {
		// Not implemented
	}

	public void treeStructureChanged(TreeModelEvent e) {
		// Not implemented
	}

	/**
	 * リソースを解放します。
	 */
	public void releaseResources() {
		// Afterwards the view holds no model, selection model, editor, renderer or listener list,
		// so nothing may use it again.
		if (getDropTarget() != null) {
			setDropTarget(null);
		}

		treeModel = null;
		selectionModel = null;
		cellEditor = null;
		cellRenderer = null;
		listenerList = null;
	}

	/**
	 * 各ツリーの表示モードを設定します。
	 * @param iDisplayMode 表示モード (0: 名前, 1: 別名:名前, 2: 別名)
	 */
	public void setDisplayMode(int iDisplayMode) {
		// No range check is made; a value other than 0, 1 or 2 makes nodeLabel return null.
		displayMode = iDisplayMode;
	}

	/**
	 * ノードの表示文字列を求めます。
	 * <p>
	 *
	 * ユースケースとクラスのノードは、表示モードに従って別名を含めた文字列で表示させます。
	 */
	public String convertValueToText(Object oValue, boolean isSelected, boolean isExpanded,
							   boolean isLeaf, int iRow, boolean hasFocus) {

		if (LafUtil.isCustomTheme()) {
			setBackground(UIManager.getColor("Tree.background"));
		} else {
			setBackground(Color.WHITE);
		}

		TreeCellRenderer renderer = getCellRenderer();
		FilterCellRenderer filterRenderer
				= null != renderer && renderer instanceof FilterCellRenderer
				? (FilterCellRenderer) renderer : null;

        String text;
		// The physical name takes precedence over every other label, including the alias labels
		// below.
		String physicalName = physicalNameOf(oValue);
		if (physicalName != null) {
			return physicalName;
		}
		// Alias labels apply only when the renderer is a FilterCellRenderer showing aliases and
		// the node type is usecase or class. Every other node gets the JTree text, passed through
		// TreeNodeTextProvider for DefaultMutableTreeNode values.
		if (null != filterRenderer && filterRenderer.isAliasShown()
				&& oValue instanceof JomtTreeNode
				&& (((JomtTreeNode) oValue).getTypeName().equals("usecase")
						|| ((JomtTreeNode) oValue).getTypeName().equals("class"))) {
            text = nodeLabel(oValue);
        } else {
            text = super.convertValueToText(oValue, isSelected, isExpanded, isLeaf, iRow, hasFocus);
            if (oValue instanceof DefaultMutableTreeNode) {
                text = new TreeNodeTextProvider().getNodeText(this, (DefaultMutableTreeNode) oValue, text);
            }
        }
		return text;
	}

    protected String nodeLabel(Object oValue) {
        PresentationHolder wrapper = (PresentationHolder) ((JomtTreeNode) oValue).getUserObject();
        UModelElement ele = (UModelElement) wrapper.getElement();
        // Mode 0 uses the node's own text, while modes 1 and 2 use the element and its alias; for
        // example, alias "A" and element "Order" give "A:Order" in mode 1 and "A" in mode 2.
        if (displayMode == 0) {
            return oValue.toString();
        } else if (displayMode == 1) {
            return aliasOf(wrapper) + ":" + ele.toString();
        } else if (displayMode == 2) {
            return aliasOf(wrapper);
        } else {
            return null;
        }
    }

    private String aliasOf(PresentationHolder wrapper) {
        UTaggedValue tagged = SimpleModelElement.getTaggedValue((UModelElement) wrapper.getElement(),
                                                                "alias");
        // A missing alias tag gives an empty string, so mode 1 then shows ":Order" and mode 2
        // shows an empty label.
        if (tagged != null) {
            return tagged.getValue().getBody();
        } else {
            return "";
        }
    }

	/**
	 * @return 物理モデル表示なら true
	 */
	public boolean isPhysicalModel() {
		return physicalModel;
	}

	/**
	 * 物理モデル表示と論理モデル表示を切り替える。節の文字は次に描くときから変わる。
	 * @param physicalModel 物理モデル表示なら true
	 */
	public void setPhysicalModel(boolean physicalModel) {
		this.physicalModel = physicalModel;
	}

	/**
	 * 物理モデル表示で、節が ER の要素 (エンティティ、属性、インデックス、リレーションシップ) を持ち、その
	 * 物理名 (別名 3) が空でなければ物理名。そうでなければ null (論理名のまま)。
	 */
	private String physicalNameOf(Object oValue) {
		// Returns null when physical display is off, the value is not a JomtTreeNode, or its user
		// object is not a PresentationHolder.
		if (!physicalModel || !(oValue instanceof JomtTreeNode)
				|| !(((JomtTreeNode) oValue).getUserObject() instanceof PresentationHolder)) {
			return null;
		}
		Object element = ((PresentationHolder) ((JomtTreeNode) oValue).getUserObject()).getElement();
		if (!(element instanceof EREntity || element instanceof ERAttribute
				|| element instanceof ERIndex || element instanceof ERRelationship)) {
			return null;
		}
		String physicalName = ((SimpleModelElement) SimpleUmlUtil.getSimpleUml((UModelElement) element)).getAlias3();
		// A null or empty alias3 also returns null, so the node falls back to its logical label.
		return "".equals(physicalName) ? null : physicalName;
	}

	public boolean getKeepExpanded() {
		return keepExpanded;
	}

	public void setKeepExpanded(boolean keepExpanded) {
		this.keepExpanded = keepExpanded;
	}

	public void updateUI() {
		super.updateUI();
		MouseListener[] mls = getMouseListeners();
		for (int i = 0; i < mls.length; i++) {
			MouseListener ml = mls[i];
			// Removing and re-adding the peer moves it to the end of the listener list, so after a
			// UI change it is notified after listeners the new UI installed. Only the first such
			// peer is moved.
			if (ml instanceof SwingJomtTreeUIViewPeer) {
				removeMouseListener(ml);
				addMouseListener(ml);
				break;
			}
		}
		if (getCellRenderer() instanceof DefaultTreeCellRenderer) {
			((DefaultTreeCellRenderer) getCellRenderer()).setTextSelectionColor(UIManager.getColor("Tree.selectionForeground"));
			((DefaultTreeCellRenderer) getCellRenderer()).setBackgroundSelectionColor(UIManager.getColor("Tree.selectionBackground"));
			((DefaultTreeCellRenderer) getCellRenderer()).setBorderSelectionColor(UIManager.getColor("Tree.selectionBorderColor"));
		}
	}

	/**
	 * 現在展開されているノードの一覧をもとめる
	 */
	public List getExpandedNodes(JomtTreeNode node) {
		List ret = new ArrayList();
		TreeModel model = getModel();
		// The breadth-first walk starts at node itself, so node is included if it is expanded, and
		// results come in breadth-first order.
		Enumeration e = node.breadthFirstEnumeration();
		for (Object o : Collections.list(e)) {
			JomtTreeNode node1 = (JomtTreeNode) o;
			TreePath path1 = new TreePath(node1.getPath());
			if (!isExpanded(path1)) continue;
			ret.add(node1);
		}
		return ret;
	}

	/**
	 * 現在展開されているノードの一覧をもとめる(文字列)
	 */
	public List getExpandedPathStrings(JomtTreeNode node) {
		// Each string is TreePath.toString of a node's path, the form applyExpansion expects.
		return toPathStrings(getExpandedNodes(node));
	}

	private List toPathStrings(List ret) {
		List pats = new ArrayList();
		for (JomtTreeNode node : (List<JomtTreeNode>) ret) {
			TreePath path = new TreePath(node.getPath());
			pats.add(path.toString());
		}
		return pats;
	}

	/**
	 * リスト記載されているノードを展開する。
	 */
	public void expandListed(List list, JomtTreeNode node) {
		// The list holds node objects matched with contains; a null list or node does nothing, and
		// nodes absent from the list keep their current state.
		if (list == null || node == null) return;
		Enumeration e = node.breadthFirstEnumeration();
		for (Object o : Collections.list(e)) {
			if (o instanceof JomtTreeNode && list.contains(o)) {
				TreePath path = new TreePath(((JomtTreeNode) o).getPath());
				expandPath(path);
			}
		}
	}

	/**
	 * リスト記載されているノードを展開し、それ以外の展開をクリアする。
	 */
	public void applyExpansion(List list, JomtTreeNode node) {
	        // The list holds path strings, as from getExpandedPathStrings. A listed path is
	        // expanded; any other node is collapsed only when its parent is expanded.
	        // Breadth-first order handles parents before children, and a renamed node no longer
	        // matches its saved string.
	        if (list == null || node == null) { return; }
	        Enumeration e = node.breadthFirstEnumeration();
	        for (Object o : Collections.list(e)) {
	            if (!(o instanceof JomtTreeNode)) { continue; }
	            JomtTreeNode node1 = (JomtTreeNode) o;

	            TreePath tp = new TreePath(node1.getPath());
	            if (list.contains(tp.toString())) {
	                expandPath(tp);
			} else {
			    TreeNode parent = node1.getParent();

			    if (parent != null && parent instanceof JomtTreeNode) {
			        if (isExpanded(new TreePath(((JomtTreeNode) parent).getPath()))) {
	                    collapsePath(tp);
	                }
	            }
	        }
	    }
	}

	/**
	 * Empty unless the model is a FilterableTreeModel. Sorted by path length so parents are expanded
	 * before their children on restore.
	 */
	private List expandedPaths() {
		TreeModel model = this.getModel();
		if (!(model instanceof FilterableTreeModel)) {
			return List.of();
		}
		Object root = model.getRoot();
		if (root == null) {
			return List.of();
		}
		// Gives the expanded paths under root, root included when expanded. A null enumeration,
		// which means nothing is expanded, gives an empty list.
		Enumeration<TreePath> expandedDescendants = this.getExpandedDescendants(new TreePath(root));
		if (expandedDescendants == null) {
			return new ArrayList<>();
		}
		List<TreePath> expandedPaths = new ArrayList<>();
		while (expandedDescendants.hasMoreElements()) {
			TreePath nextElement = expandedDescendants.nextElement();
			expandedPaths.add(nextElement);
		}
		expandedPaths.sort(Comparator.comparingInt(TreePath::getPathCount));
		return expandedPaths;
	}

	/**
	 * A null path counts as hidden. Nodes that are not FilterableNode count as visible.
	 */
	private boolean isPathVisible(TreePath path) {
		// Check if all nodes in the path are visible
		if (path == null) {
			return false; // If path is null, treat it as not visible
		}
		// For example, a path root, A, B where A is a FilterableNode with getVisible false counts
		// as hidden, even if B is visible.
		for (Object pathElement : path.getPath()) {
			if (pathElement instanceof FilterableNode node) {
				if (!node.getVisible()) {
					return false; // If any node in the path is not visible, treat it as invisible
				}
			}
		}
		return true; // All nodes in the path are visible
	}

	private void restoreExpansion(List expandedPaths) {
		TreeModel model = this.getModel();
		if (! (model instanceof FilterableTreeModel)) { return; }
		FilterableTreeModel fTree = (FilterableTreeModel) model;
		TreeNode root = (TreeNode) fTree.getRoot();
		if (null != expandedPaths && !expandedPaths.isEmpty()) {
			// The structure-changed event on root resets the tree's expansion state, and the saved
			// paths, shortest first, are then re-expanded where every node on the path is visible.
			// An empty or null list skips both steps and only refreshes.
			fTree.nodeStructureChanged(root);
			for (final TreePath path : (List<TreePath>) expandedPaths) {
				if (isPathVisible(path)) {
					this.expandPath(path);
				}
			}
		}
		refreshView();
	}

	public void entityStoreChangedAfterTransaction(final EntityStoreEvent e) {
		if (!SwingUtilities.isEventDispatchThread()) {
			// Called off the event thread, it re-posts itself to the event thread and returns, so
			// all Swing work below runs there.
			SwingUtilities.invokeLater(() -> entityStoreChangedAfterTransaction(e));
			return;
		}
		try {
			if (getModel() instanceof FilterableTreeModel fTree) {
				final NodeFilter filter = fTree.getFilter();
				if (Objects.nonNull(filter)) {
					// With multiSelect, every FilterableNode on the first inserted path is
					// collected; otherwise only its last node is. The set is given to the filter
					// before refresh and withdrawn with null afterwards.
					Set<FilterableNode> visibilityForcedCandidates = new HashSet<>();
					if (startEditing && Objects.nonNull(firstInsertedPath)) {
						if (multiSelect) {
							for (Object obj : firstInsertedPath.getPath()) {
								if (obj instanceof FilterableNode node) {
									visibilityForcedCandidates.add(node);
								}
							}
						} else if (firstInsertedPath.getLastPathComponent() instanceof FilterableNode node){
							visibilityForcedCandidates.add(node);
						}
					}
					boolean willStartEditing = startEditing && Objects.nonNull(firstInsertedPath);
					// The expansion is captured before the filter refresh so it can be reapplied
					// to the refreshed model.
					List expandedNodes = this.expandedPaths();
					filter.collectNodes(visibilityForcedCandidates);
					filter.refresh();
					filter.collectNodes((Collection) null);
					// Without editing, expansion is restored now, then the filter is refreshed and
					// expansion restored again on the next event-queue turn. With editing and
					// multiSelect, the restore is deferred; with editing alone, only a deferred
					// refresh runs.
					if (! willStartEditing) {
						this.restoreExpansion(expandedNodes);
						SwingUtilities.invokeLater(() -> {
							TreeModel model = this.getModel();
							if (model instanceof FilterableTreeModel filteredTreeModel) {
								NodeFilter filter1 = filteredTreeModel.getFilter();
								if (filter1 != null) {
									filter1.refresh();
									this.restoreExpansion(expandedNodes);
								}
							}
						});
					} else if (multiSelect) {
						SwingUtilities.invokeLater(() -> {
							this.restoreExpansion(expandedNodes);
							refreshView();
						});
					} else {
						SwingUtilities.invokeLater(this::refreshView);
					}
				}
			}
			if (Objects.nonNull(firstInsertedPath)) {
				TreePath path = firstInsertedPath;
				clearSelection();
				if (startEditing) {
					setEditable(true);
					// In multiSelect the select-and-edit is posted after the restore posted above,
					// and invokeLater runs tasks in order, so editing starts on the restored tree.
					if (multiSelect) {
						SwingUtilities.invokeLater(() -> {
							setSelectionPath(path);
							scrollPathToVisible(path);
							startEditingAtPath(path);
							if (getModel() instanceof FilterableTreeModel fTree2 && fTree2.getFilter() != null) {
								refreshView();
							}
						});
					} else {
						setSelectionPath(path);
						scrollPathToVisible(path);
						startEditingAtPath(path);
						if (getModel() instanceof FilterableTreeModel fTree3 && fTree3.getFilter() != null) {
							SwingUtilities.invokeLater(this::refreshView);
						}
					}
				}
			}
			// Cleared even when no editing starts, so the next transaction records a new path;
			// multiSelect is reset in the finally block even if an exception is thrown.
			firstInsertedPath = null;
		} finally {
			this.multiSelect = false;
		}
	}

}
