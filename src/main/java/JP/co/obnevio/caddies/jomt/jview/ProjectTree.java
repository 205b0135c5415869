/*
 * Builds a Swing tree of package paths, whose segments are joined by "::", under one root node
 * that holds the project path, and passes the path of each newly selected node to the owning
 * LockDialog. Names are sorted first, so a parent path, being a prefix, comes before its children
 * and already has a node when a child looks it up. A name whose parent prefix has no node is
 * attached directly to the root. All rows are expanded, and the target is selected before the
 * listener is added, so the initial selection is not reported to the owner.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import unnamed.LockableItem;

/**
 * サーバ上のプロジェクトのパッケージの木。パスは "::" で区切った完全名で、
 * 節を選ぶと持ち主にその節のパスを知らせる。
 */
public class ProjectTree extends JTree {

    private static final long serialVersionUID = 1L;

    /**
     * @param path 根 (プロジェクト) のパス
     * @param names パッケージのパス
     * @param owner 選ばれたパスを受け取るダイアログ
     * @param target 最初に選ぶアイテム (null なら選ばない)
     */
    public ProjectTree(String path, String[] names, final LockDialog owner, Object target) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(path);
        Map nodes = new HashMap();
        nodes.put(path, root);
        // The caller's array is cloned, so sorting does not reorder it.
        String[] sorted = names.clone();
        Arrays.sort(sorted);
        for (int i = 0; i < sorted.length; i++) {
            // Duplicates, and a name equal to the root path, are skipped, so each path maps to
            // exactly one node.
            if (nodes.containsKey(sorted[i])) {
                continue;
            }
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(sorted[i]);
            // For "a::b::c", sep is 4 and the parent key is "a::b"; a name without "::" has sep -1
            // and goes under the root.
            int sep = sorted[i].lastIndexOf("::");
            DefaultMutableTreeNode parent =
                sep < 0 ? null : (DefaultMutableTreeNode) nodes.get(sorted[i].substring(0, sep));
            (parent != null ? parent : root).add(node);
            nodes.put(sorted[i], node);
        }
        setModel(new DefaultTreeModel(root));
        // getRowCount grows as rows expand, so the loop also reaches rows it has just revealed and
        // the whole tree ends up expanded.
        for (int i = 0; i < getRowCount(); i++) {
            expandRow(i);
        }
        if (target instanceof LockableItem) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.get(((LockableItem) target).getPath());
            if (node != null) {
                setSelectionPath(new TreePath(node.getPath()));
            }
        }
        addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                TreePath selected = e.getNewLeadSelectionPath();
                // The new lead path is null when the selection is cleared; the owner is then not
                // called.
                if (selected != null) {
                    owner.selectItem((String) ((DefaultMutableTreeNode) selected.getLastPathComponent()).getUserObject());
                }
            }
        });
    }
}
