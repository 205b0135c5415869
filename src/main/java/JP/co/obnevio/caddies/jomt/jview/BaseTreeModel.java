/*
 * Base for tree models whose nodes wrap model elements in a PresentationHolder. The table maps
 * each element to its node, or to a List of nodes when one element appears more than once;
 * setRootElement and clear reset it, and subclasses fill it in initTreeModel and update. Entity
 * store changes reach update, and preference changes with "tree" in their name reload the whole
 * tree. The expanded-node helpers work only when this model is the one shown in the application's
 * tree view.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.model.EntityEditUnit;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.model.EntityStoreEvent;
import JP.co.obnevio.caddies.golf.model.EntityStoreListener;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * モデル要素を節にするツリーモデルの土台。要素から節への表 (table) を持ち、エンティティストアの
 * 変更を update に渡します。表の値は節一つか、同じ要素の節が複数あるときはその List です。
 * 根の節は名前空間を持たない一番上のモデルの節です (setRootElement)。
 */
public abstract class BaseTreeModel extends FilterableTreeModel
        implements PropertyChangeListener, EntityStoreListener {

    private static final long serialVersionUID = 1L;

    /** 要素 (またはプレゼンテーション) から節、または節の List への表。 */
    protected Map table = new HashMap();

    /**
     * Loaded on the first getTreeUtil call and reused after that.
     */
    private TreeUtil treeUtil;

    /**
     * @param root 根の節
     */
    public BaseTreeModel(TreeNode root) {
        super(root);
    }

    /**
     * ストアのモデルで節を作ります。
     *
     * @param store エンティティストア
     */
    public abstract void initTreeModel(EntityStore store);

    /**
     * モデルの変更を節に映します。
     *
     * @param change 変更 (null のことがあります)
     */
    protected abstract void update(EntityEditUnit[] change);

    /**
     * ストアの変更を update に渡します。
     */
    @Override
    public void entityStoreChanged(EntityStoreEvent event) {
        // The event's edit units are passed on as they are, which may be null; update must handle
        // that.
        update(event.getEntityEditUnit());
    }

    /**
     * 木の表示に関わる設定 (名前に "tree" を含むもの) が変わったら、節を読み直します。
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // The name test is case-sensitive and on a substring, so any property name containing
        // "tree" triggers a reload, and events from sources other than a PreferenceStore are
        // ignored.
        if (event.getSource() instanceof PreferenceStore && event.getPropertyName() != null
                && event.getPropertyName().contains("tree")) {
            reload(root);
        }
    }

    /**
     * 根の節を一番上のモデル element の節にし、表をその節だけにします。
     *
     * @param element 一番上のモデル
     */
    public void setRootElement(UModelElement element) {
        // Clearing first drops every node of the previous model, so the table afterwards holds
        // only the new root.
        table.clear();
        JomtTreeNode node = createTreeNode(element);
        table.put(element, node);
        setRoot(node);
    }

    /**
     * 根の下の節を取り除き、表を根の節だけにします。
     */
    public void clear() {
        // After clearing, the root's own element is put back, so getTreeNode still finds the root;
        // a root without a PresentationHolder or element leaves the table empty.
        table.clear();
        if (root instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) root;
            rootNode.removeAllChildren();
            Object holder = rootNode.getUserObject();
            if (holder instanceof PresentationHolder && ((PresentationHolder) holder).getElement() != null) {
                table.put(((PresentationHolder) holder).getElement(), rootNode);
            }
        }
        reload();
    }

    /**
     * @param element モデル要素
     * @return element の節。複数あれば最初のもの、無ければ null
     */
    public JomtTreeNode getTreeNode(UModelElement element) {
        Object node = table.get(element);
        if (node instanceof List) {
            List nodes = (List) node;
            // For an element shown by several nodes the first in the list is returned; an empty
            // list gives null, as does an absent element.
            return nodes.isEmpty() ? null : (JomtTreeNode) nodes.get(0);
        }
        return node instanceof JomtTreeNode ? (JomtTreeNode) node : null;
    }

    /**
     * モデル要素の節を作り、要素の種類で節の種別を決めます。
     *
     * @param element モデル要素
     * @return 節
     */
    protected JomtTreeNode createTreeNode(UModelElement element) {
        JomtTreeNode node = new JomtTreeNode(new PresentationHolder(element));
        node.setTypeName(getTypeName(element));
        return node;
    }

    /**
     * @param element モデル要素
     * @return 節の種別 ("model", "package", "class", "attribute", "method", "diagram" など)
     */
    protected String getTypeName(UModelElement element) {
        // Tests run top to bottom and the first match wins, so an element of several listed types
        // gets the earliest name.
        if (element instanceof UDiagram) {
            return "diagram";
        } else if (element instanceof UModel) {
            return "model";
        } else if (element instanceof UPackage) {
            return "package";
        } else if (element instanceof UClassifier) {
            // Classifier kinds are checked before the stereotype, so an artifact, component, node,
            // subsystem or use case keeps that name whatever its stereotype.
            if (element instanceof UArtifact) {
                return "artifact";
            } else if (element instanceof UComponent) {
                return "component";
            } else if (element instanceof UNode) {
                return "node";
            } else if (element instanceof USubsystem) {
                return "subsystem";
            } else if (element instanceof UUseCase) {
                return "usecase";
            }
            UStereotype stereotype = ((UClassifier) element).getStereotype();
            String name = stereotype != null ? stereotype.getNameString() : null;
            // Stereotype names are compared exactly; a classifier with no stereotype or another
            // one becomes "class".
            if ("actor".equals(name)) {
                return "actor";
            } else if ("interface".equals(name)) {
                return "interface";
            }
            return "class";
        } else if (element instanceof UAttribute || element instanceof UAssociationEnd) {
            return "attribute";
        } else if (element instanceof UOperation) {
            return "method";
        } else if (element instanceof UObject) {
            return "object";
        } else if (element instanceof UStateVertex) {
            return "state";
        }
        // Elements of no listed type fall through to "other".
        return "other";
    }

    /**
     * @return 木に何を載せるかの規則 (製品の設定 jude.TreeUtil のクラス)
     */
    public TreeUtil getTreeUtil() {
        if (treeUtil == null) {
            // The class is looked up from the properties by JomtUtilities; if the lookup yields
            // null, it is tried again on the next call.
            treeUtil = (TreeUtil) JomtUtilities.getSpecialClassFromProperties("jude.TreeUtil");
        }
        return treeUtil;
    }

    /**
     * @param view ツリービュー
     * @return view がこのモデルを表示している木
     */
    protected JTree getTree(TreeView view) {
        return view.getPanel().getTree();
    }

    /**
     * @return このモデルを表示している構造ツリーで展開されている節 (幅優先順)。表示していなければ空
     */
    public List getExpandedNodes() {
        JTree tree = getShownTree();
        // Returns an empty list when this model is not shown, the tree is not an AliasTreeView or
        // the root is not a JomtTreeNode.
        if (tree instanceof AliasTreeView && root instanceof JomtTreeNode) {
            return ((AliasTreeView) tree).getExpandedNodes((JomtTreeNode) root);
        }
        return new ArrayList();
    }

    /**
     * getExpandedNodes で得た節を展開し直します。
     *
     * @param nodes 展開する節
     */
    public void restoreExpandedNodes(List nodes) {
        JTree tree = getShownTree();
        // Works under the same conditions as getExpandedNodes; otherwise the call does nothing.
        if (tree instanceof AliasTreeView && root instanceof JomtTreeNode) {
            ((AliasTreeView) tree).expandListed(nodes, (JomtTreeNode) root);
        }
    }

    private JTree getShownTree() {
        TreeView view = AppContext.applicationContext != null
                ? AppContext.applicationContext.getTreeView() : null;
        // Null when there is no application context or tree view, or when the view shows a
        // different model.
        if (view == null || view.getTreeTableModel() != this) {
            return null;
        }
        return getTree(view);
    }
}
