/*
 * Turns a UML model into a tree of checkable nodes for the conversion dialog. loadModel builds a
 * new root from the model and walks its owned elements. addElement filters each element;
 * insertElement makes its node and hangs it under the node already recorded for its namespace, and
 * then namespaces are searched recursively. nodeMap holds the element-to-node pairs that let
 * children find their parent, so each namespace's insertion is tried before its children are
 * visited. erMode must be set before loadModel; it chooses between ER models and entities and UML
 * packages, classes and class diagrams, and picks the filter that sets each node's first check.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.er.util.ConvertERUtil;
import JP.co.obnevio.caddies.jomt.jmodel.InternalModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ModelElementUserObject;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**<pre>
 * ツリーモデル
 */
public class ModelTreeModel extends DefaultTreeModel {
    /** ハッシュテーブル */
    protected Hashtable nodeMap = new Hashtable();
    /** ER モデル用*/
    private boolean erMode=true;

    /**
     * @param root ルート
     */
    public ModelTreeModel(TreeNode root) {
        super(root);
    }

    /**
     * Call before loadModel: it affects which top-level packages are kept, node type names,
     * diagram parents and which check filter runs.
     */
    public void setErMode(boolean mode){
        erMode=mode;
    }

    public void loadModel(UModel model) {
        // The root becomes a node built from the model, not the node given to the constructor; a
        // null model leaves only that root.
        JomtTreeNode rootNode = createNode(model);
        root = rootNode;

        if (model == null) {
            return;
        }
        nodeMap.put(model, rootNode);
        List list = model.getAllOwnedElements();
        for (int i = 0; i < list.size(); i++) {
            Object child = list.get(i);
            if (child instanceof UPackage) {
                // ER mode keeps only top-level models flagged as ER models; UML mode keeps every
                // package except ER models, and top-level classifiers and class diagrams are added
                // only in UML mode.
                if(erMode){
                    if ( child instanceof UModel &&
                            ((SimpleModel)SimpleUmlUtil.getSimpleUml((UPackage) child)).isERModel()){
                        addElement((UPackage) child);
                    }
                }else{
                    if ( child instanceof UModel){
                        if ( !((SimpleModel)SimpleUmlUtil.getSimpleUml((UPackage) child)).isERModel()){
                            addElement((UPackage) child);
                        }
                    }else{
                        addElement((UPackage) child);
                    }
                }
            }else if( !erMode && (child instanceof UClassifier ||
                    (child instanceof UDiagram && "Class Diagram".equals(((UDiagram)child).getDiagramType())))){
                addElement((UModelElement) child);
            }
        }
    }

    private void addElement(UModelElement addedElement) {
        if (addedElement instanceof UNode || addedElement instanceof UComponent) {
            // 配置図はツリーに登録しない。
            return;
        }
        // A use case stays only when it has a class diagram of its own; otherwise it and
        // everything it owns are left out, since the recursion below is never reached.
        if (addedElement instanceof UUseCase && !hasClassDiagram(addedElement)) {
            return ;
        }
        // System, hidden, external and internal classifiers are dropped together with their
        // contents.
        if(addedElement instanceof UClassifier && (
                ModelKindUtil.isSystemClassifier((UClassifier)addedElement)
                || ModelKindUtil.isHiddenClassifier((UClassifier)addedElement)
                || ModelKindUtil.isExternalClassifier((UClassifier)addedElement)
                || InternalModelUtil.isInternalClassifier((UClassifier)addedElement))){
            return;
        }

        // Insertion may be refused, but the walk below still goes on; that is how an entity or ER
        // diagram in a default schema can appear under the schema's owner even when the schema
        // itself is not shown.
        insertElement(addedElement);
        if (!(addedElement instanceof UNamespace)) {
            return;
        }
        if (addedElement == null) {
            return;
        }
        List list = ((UNamespace) addedElement).getAllOwnedElements();
        for (int i = 0; i < list.size(); i++) {
            Object child = list.get(i);
            // Searches packages, models, subsystems, class and ER diagrams, and classifiers that
            // pass the same four classifier checks as above.
            if (child instanceof UPackage
                || child instanceof UModel
                || child instanceof USubsystem
                || (child instanceof UDiagram && ("Class Diagram".equals(((UDiagram)child).getDiagramType())
                    || child instanceof UERDiagram))
               || (child instanceof UClassifier && !ModelKindUtil.isSystemClassifier((UClassifier)child ) && !ModelKindUtil.isHiddenClassifier((UClassifier)child )
                       && !ModelKindUtil.isExternalClassifier((UClassifier)child ) && !InternalModelUtil.isInternalClassifier((UClassifier)child ))
                ){
                addElement((UModelElement) child);
            }
        }
    }

    /**
     * ユースケースがクラス図を持っている場合は true, ないときは false を返します。
     *
     * @param useCase ユースケース
     * @return has class diagram
     */
    private boolean hasClassDiagram(UModelElement useCase) {
        for (Iterator iter = ((SimpleModelElement)SimpleUmlUtil.getSimpleUml(useCase)).getDiagrams(true).iterator(); iter.hasNext();) {
            UDiagram diagram = (UDiagram)iter.next();
            // Stops at the first diagram of type Class Diagram among those the simple wrapper
            // returns for the use case.
            if (diagram.getDiagramType().equals("Class Diagram")) {
                return true;
            }
        }
        return false;
    }

    private void insertElement(UModelElement addedElement) {
        // createNode leaves the type name unset for elements it does not handle, such as a
        // non-entity classifier in ER mode, and those are skipped here.
        JomtTreeNode addedNode = createNode(addedElement);
        if (addedNode == null) {
            return;
        }
        String typeName = addedNode.getTypeName();

        // The parent must already be in nodeMap, so an element whose namespace was never inserted
        // is dropped.
        JomtTreeNode parent = findParentNode(addedElement);
        if (typeName == null || parent == null) {
            return;
        }
        if(!isShowable(addedElement)){
            return;
        }
        // insertNodeInto tells listeners such as the tree; the parent chooses the position from
        // the element and its type name. The later nodeMap entry lets this element's own children
        // find it.
        insertNodeInto(addedNode, parent, parent.getInsertIndex(addedElement, typeName));
        nodeMap.put(addedElement, addedNode);
    }

    private boolean isShowable(UModelElement element){
        // Elements owned directly by an ER model are hidden; unnamed elements and classifiers
        // owned by a parameter are hidden as well.
        if( element.getNamespace() instanceof UModel && SimpleModel.isERModel( (UModel)element.getNamespace() )){
            return false;
        }
        if(element.getNameString().equals("")){
            return false;
        }

        // ユースケース図のパラメータを表示するかどうか
        if (element instanceof UClassifier && ((UClassifier)element).getOwningParameter() != null) {
            return false;
        }
        return true;
    }

    /**
     * @param o 要素
     * @return node
     */
    public JomtTreeNode getNode(UModelElement o) {
        // Returns null for any element that was never inserted.
        return (JomtTreeNode) nodeMap.get(o);
    }

    /**
     * 要素からノードを作成
     * @param o 要素
     * @return node
     */
    protected JomtTreeNode createNode(UModelElement o) {
        ModelElementUserObject userObject = new ModelElementUserObject(o);
        // Every node is a CheckTreeNode, so the dialog's check walks can cast it; the type name
        // stays unset for anything that is not a package, diagram or classifier.
        CheckTreeNode node = new CheckTreeNode(userObject);
        if (o instanceof UPackage) {
            if (o instanceof UModel) {
                node.setTypeName("model");
            } else if (o instanceof USubsystem) {
                node.setTypeName("subsystem");
            } else {
                node.setTypeName("package");
            }

            if(erMode){
                applyErFilter( o, node );
            }else{
                applyFilter( o, node );
            }
        } else if (o instanceof UDiagram) {
            if(erMode){
                node.setTypeName("er diagram");
                applyErFilter( o, node );
            }else{
                node.setTypeName("class diagram");
                applyFilter( o, node );
            }
        } else if (o instanceof UClassifier) {
            if(erMode){
                // In ER mode only EREntity classifiers get a type name and a check filter.
                if( o instanceof EREntity){
                    node.setTypeName("erentity");
                    applyErFilter( o, node );
                }
            }else{
                node.setTypeName("class");
                applyFilter( o, node );
            }
        }
        return node;
    }

    private JomtTreeNode findParentNode(UModelElement child) {
        JomtTreeNode parent = null;
        // An element without a namespace goes under the root.
        if (child.getNamespace() == null) {
            parent = (JomtTreeNode) root;
        } else if (child instanceof UDiagram) {
            UDiagram diagram = (UDiagram) child;
            if(erMode){
                UModelElement owner = diagram.getNamespace();
                // In ER mode a diagram is placed only when its owner is a default schema, and then
                // under that schema's owner; other diagrams get no parent and are left out.
                if( ((SimplePackage)SimpleUmlUtil.getSimpleUml(owner)).isDefaultSchema()){
                    parent = getNode(owner.getNamespace());
                }
            }else{
                parent = getNode(child.getNamespace());
            }
        }else {
            // An entity in a default schema goes under the schema's owner; other entities and
            // other elements go under their namespace's node.
            if (child instanceof EREntity) {
                UModelElement parentOfChild = child.getNamespace();
                if (((SimplePackage)SimpleUmlUtil.getSimpleUml(parentOfChild)).isDefaultSchema()) {
                    parent = getNode(parentOfChild.getNamespace());
                } else {
                    parent = getNode(child.getNamespace());
                }
            }else{
                parent = getNode(child.getNamespace());

            }
        }
        return parent;
    }

    /**
     * @param node node
     * @param name name
     */
    public static void setNodeName(DefaultMutableTreeNode node, String name) {
        // The lowercase copy is used only for the extension test, so the label keeps its case: a
        // path ending in a project extension shows just the file name, and anything else shows the
        // whole string.
        String pathName = name.toLowerCase();
        if (pathName.endsWith(Project.FILE_EXTENTION)
                || pathName.endsWith(Project.FILE_EXTENTION_ASTA)) {
            File file = new File(name);
            node.setUserObject(file.getName());
        } else {
            node.setUserObject(name);
        }
    }

    private void applyFilter(UModelElement o, CheckTreeNode node ){
        // 旧プロジェクトではないとき
        if ( !ConvertERUtil.isOldModelElements(o) ){
            node.setChecked( true );
            return;
        }
        // For old elements the node is checked when no selection list is stored yet or the element
        // is in it; otherwise the node keeps its default state.
        List elementList = ConvertERUtil.getUISelectedModelElements();

        // 表示項目がないとき、あるいは、項目に含まれているとき
        if ( elementList == null || ConvertERUtil.isUISelectedModelElement( o ) ){
            node.setChecked( true );
            return;
        }
    }

    private void applyErFilter(UModelElement o, CheckTreeNode node ){
        // 旧プロジェクトではないとき
        if ( !ConvertERUtil.isOldERModelElements(o) ){
            node.setChecked( true );
            return;
        }
        List elementList = ConvertERUtil.getUISelectedERModelElements();

        // 表示項目がないとき、あるいは、項目に含まれているとき
        if ( elementList == null || ConvertERUtil.isUISelectedERModelElement( o ) ){
            node.setChecked( true );
            return;
        }
    }
}
