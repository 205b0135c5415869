/*
 * Switches the structure tree and the tree view between physical and logical model display, then
 * reloads the ER model branch of the active tree. execute accepts only the two model type keys
 * passed to setArgument, applies the switch inside an entity store transaction, and refreshes
 * after the commit. refreshTree records which nodes under the ER model node are expanded, reloads
 * that node through DefaultTreeModel, and expands the recorded paths again, because reloading a
 * node collapses its branch.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.AliasTreeView;
import JP.co.obnevio.caddies.jomt.jview.JomtTreeNode;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.ProjectView;
import JP.co.obnevio.caddies.jomt.jview.TreeView;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class ShowERElementsByModelTypeOnTreeCommand extends BaseCommand {

    /**
     * モデル型
     */
    private String modelType = null;

    /**
     * {@inheritDoc}
     *
     * モデル型を設定する。
     */
    @Override
    public void setArgument(String key) {
        // Any string is stored; execute ignores keys other than "Physical Model" and "Logical
        // Model".
        modelType = key;
    }

    /**
     * 1.構造ビューツリーの物理モデル/論理モデル表示を切り替える。<br>
     * 2.ツリーを更新する
     */
    @Override
    public void execute() {
        if (!isModelTypeSupported()) {
            return;
        }
        try {
            JomtEntityStore store =
                AppContext.projectManager.getCurrentProject()
                .doc;

            try {
                AliasTreeView structureTree =
                    JomtUtilities.getStructureViewTree();
                TreeView aliasTree =
                    AppContext.applicationContext.getTreeView();
                // When neither tree exists there is nothing to switch, so no transaction is
                // started.
                if (structureTree == null && aliasTree == null) {
                    return;
                }

                // Both trees' flags change inside one transaction, so a failure aborts both
                // changes together.
                store.beginTransaction();
                if (structureTree != null) {
                    setOption(structureTree);
                }
                if (aliasTree != null) {
                    // The tree view's flag is true only for "Physical Model"; the guard in execute
                    // means the other case is "Logical Model".
                    aliasTree.getTreeTable().getTree().setPhysicalModel(
                        "Physical Model".equals(modelType));
                }
                store.commitTransaction();

                // The reload runs after the commit, outside the transaction.
                refreshTree();
            } catch (UMLSemanticsException e1) {
                store.abortTransaction();
            } catch (ERException e2) {
                ErrorReporter.showError("er", e2.getMessage());
                store.abortTransaction();
            } catch (BadTransactionException e3) {
                ErrorReporter.showException(e3);
                store.abortTransaction();
            } catch (Exception e4) {
                store.abortTransaction();
                throw e4;
            }
        } catch (Exception e5) {
            // Also catches failures that happen before the inner try, such as obtaining the
            // project document.
            ErrorReporter.showException(e5);
        }
    }

    private boolean isModelTypeSupported() {
        return "Physical Model".equals(modelType) || "Logical Model".equals(modelType);
    }

    /**
     * 現在の構造ビューツリーのオプションを設定する。
     * @param tree 構造ビューツリー
     */
    private void setOption(AliasTreeView tree) {
        // The two keys map to true and false; any other key leaves the tree unchanged.
        if ("Physical Model".equals(modelType)) {
            tree.setPhysicalModel(true);
        } else if ("Logical Model".equals(modelType)) {
            tree.setPhysicalModel(false);
        }
    }

    /**
     * 構造ビューと論理ビューのツリーを更新する
     */
    private void refreshTree() {
        JTree activeTree = getActiveTree();
        // Returns without change when there is no tree or its model is not a DefaultTreeModel,
        // since reload belongs to that class.
        if (activeTree == null
                || !(activeTree.getModel() instanceof DefaultTreeModel)) {
            return;
        }

        DefaultTreeModel treeModel = (DefaultTreeModel) activeTree.getModel();
        if (!(treeModel.getRoot() instanceof TreeNode)) {
            return;
        }
        // Only the ER model node under the root is reloaded; without one the tree is left as it
        // is.
        JomtTreeNode erNode = findErModelNode((TreeNode) treeModel.getRoot());
        if (erNode == null) {
            return;
        }

        // Expanded paths are recorded before the reload and expanded again after it.
        List expandedPathList = collectExpandedPaths(activeTree, erNode);
        treeModel.reload(erNode);
        restoreExpandedPaths(activeTree, expandedPathList);
    }

    private JTree getActiveTree() {
        // The tree view's tree is used when the project view has a TreeView selected; otherwise
        // the structure view tree is used.
        ProjectView projView = AppContext.applicationContext.getProjectView();
        return (projView != null
                && projView.getSelectedView() instanceof TreeView)
                ? AppContext.applicationContext.getTreeView().getTree()
                : JomtUtilities.getStructureViewTree();
    }

    private JomtTreeNode findErModelNode(final TreeNode parentNode) {
        // Checks only the root's direct children and returns the first JomtTreeNode holding a
        // PresentationHolder whose element is an ER UModel.
        for (int i = 0; i < parentNode.getChildCount(); i++) {
            TreeNode child = parentNode.getChildAt(i);
            if (!(child instanceof JomtTreeNode)) {
                continue;
            }
            JomtTreeNode treeNode = (JomtTreeNode) child;
            if (!(treeNode.getUserObject() instanceof PresentationHolder)) {
                continue;
            }
            PresentationHolder ph = (PresentationHolder) treeNode.getUserObject();
            if (ph.getElement() instanceof UModel
                    && SimpleModel.isERModel((UModel) ph.getElement())) {
                return treeNode;
            }
        }
        return null;
    }

    private List collectExpandedPaths(final JTree tree,
                                         final DefaultMutableTreeNode parentNode) {
        List pathList = new ArrayList();
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        // The node's own path is checked first and its non-leaf children after it, recursively, so
        // every parent's path comes before its descendants' paths in the list.
        TreePath tp = new TreePath(model.getPathToRoot(parentNode));
        if (tree.isExpanded(tp)) {
            // 現在の親ノードが展開の状態であれば、パスを取得する
            pathList.add(tp);
        }

        // すべての子ノードに対して再帰的に展開の状態のパスを取得する
        for (int i = 0; i < parentNode.getChildCount(); i++) {
            DefaultMutableTreeNode child =
                (DefaultMutableTreeNode) parentNode.getChildAt(i);
            if (!child.isLeaf()) { // 子は中間ノードの時のみ
              pathList.addAll(
                collectExpandedPaths(tree, child));
            }
        }

        return pathList;
    }

    private void restoreExpandedPaths(final JTree tree, final List expandedPaths) {
        // The recorded paths are expanded in their recorded order, parents before children.
        for (Iterator it = expandedPaths.iterator(); it.hasNext();) {
            TreePath tp = (TreePath) it.next();
            tree.expandPath(tp);
        }
    }
}
