/*
 * A dialog that lets the user tick model elements for conversion. In ER mode the first tree lists
 * ER models and entities, and a second tree picks a target package; otherwise it lists UML
 * packages, classes and class diagrams. The constructor builds both trees over the current
 * project's model through ModelTreeModel and a tree model for ER. A single press on the selected
 * row flips its check and pushes that state to every descendant. Create reads the option dialog's
 * settings, hands the checked elements and all tree elements to ConvertERUtil, sets result to 1
 * and disposes; Cancel and Escape set 2. Callers then read getResult, the option getters and
 * getSelectedNamespace.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.er.util.ConvertERUtil;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelElementUserObject;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ViewManager;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.UIManager;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import unnamed.ColorScheme;
import unnamed.DiagramView;

/**<pre>
 * ER たたきだし対話ダイアログ.
 */
public class ConvertDialog extends BaseDialog implements ActionListener {
    /** オプションボタン */
    private JButton optionButton = null;
    /** 作成ボタン */
    private JButton createButton = null;
    /** キャンセルボタン */
    private JButton cancelButton = null;
    /** result*/
    private int result = 2;

    /** ツリー */
    UmlCheckTree tree = null;

    /** ツリー */
    private UmlCheckTree erTree = null;

    /**
     * Picks the layout and the ConvertERUtil store to use: true shows entities plus the package
     * tree, false shows only the UML tree; set by the constructor before any panel is built.
     */
    private boolean erMode = true;

    /** 構造を維持するか */
    private boolean keepStructure = true;

    /** 名前を維持するか */
    private boolean keepNames = false;

    /** 関連を作成するか */
    private boolean createRelation = true;

    /**
     * コンストラクタ.
     * @param parent 親フレーム
     * @param er ER モード
     */
    public ConvertDialog(Frame parent, boolean er) {
        super(parent, true);
        erMode = er;

        // erMode is assigned just above because both panel builders read it, so this order must
        // stay.
        JPanel treePanel = createTreePanel();
        JPanel buttonPanel = createButtonPanel();
        Container panel = getContentPane();

        if (er) {
            setTitle(translate("ui.convert_er.dialog.title"));
        } else {
            setTitle(translate("ui.convert_uml.dialog.title"));
        }
        panel.setLayout(new BorderLayout());
        panel.add(treePanel, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.SOUTH);
        // pack sizes the dialog from the preferred sizes set in createUmlTree and
        // createCenterPanel, so it has to follow adding the panels.
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * ツリーパネルを作成
     * @return tree panel
     */
    private JPanel createTreePanel() {
        JPanel treePanel = new JPanel(new BorderLayout());
        JPanel centerPanel = createCenterPanel();
        treePanel.add(centerPanel, BorderLayout.CENTER);
        return treePanel;
    }

    private JPanel createCenterPanel(){
        // GridLayout(0,1) stacks the panels in one column of equal cells: one cell in UML mode,
        // two in ER mode.
        JPanel panel = new JPanel( new GridLayout(0,1) );

        JPanel umlTreePanel = new JPanel( new BorderLayout() );

        if ( erMode ){
            JLabel label = new JLabel(translate("ui.convert_er.entity.choose.label"));
            umlTreePanel.add(label, BorderLayout.NORTH);
        }else{
            JLabel label = new JLabel(translate("ui.convert_uml.class.choose.label"));
            umlTreePanel.add(label, BorderLayout.NORTH);
        }
        JScrollPane umlScrollPane = createUmlTree();
        umlTreePanel.add(umlScrollPane, BorderLayout.CENTER);

        panel.add( umlTreePanel );

        if ( erMode ){
            JPanel erTreePanel = new JPanel( new BorderLayout() );

            // The ER panel copies the UML panel's preferred size so both trees ask for the same
            // space.
            erTreePanel.setPreferredSize(umlTreePanel.getPreferredSize());

            JLabel label = new JLabel(translate("ui.convert_er.package.choose.label"));
            erTreePanel.add(label, BorderLayout.NORTH);

            JScrollPane scrollPane = createErTree();
            erTreePanel.add(scrollPane, BorderLayout.CENTER);
            panel.add( erTreePanel );
        }

        panel.setOpaque(true);

        return panel;
    }

    /**
     * ツリーを作成
     * @return tree
     */
    private JScrollPane createUmlTree() {

        tree=new UmlCheckTree();

        // A row height of zero makes JTree let the cell renderer size each row.
        tree.setRowHeight(0);
        UModel newSelectedModel = ModelUtil.getModel();

        CheckTreeNode firstNode = new CheckTreeNode(newSelectedModel);
        firstNode.setType("package");

        firstNode.setUserObject(new ModelElementUserObject(ModelUtil.getModel()));

        EntityStore storeView = AppContext.projectManager.getCurrentProject().doc;
        ProjectNameUpdater.updateProjectName(storeView.getFilePath());

        ModelTreeModel model = new ModelTreeModel(firstNode);
        // Must come before loadModel, since createNode and its check filters read the mode to
        // choose node types and initial checks.
        model.setErMode(erMode);
        // The tree listens to its own model, so the nodes inserted during loadModel reach it.
        model.addTreeModelListener(tree);

        ModelTreeModel.setNodeName(firstNode, storeView.getFilePath());

        model.loadModel(newSelectedModel);
        tree.setModel(model);

        tree.setAutoscrolls(true);
        tree.setDisplayMode(2);
        tree.setShowsRootHandles(true);

        UmlTreeCellRenderer renderer = new UmlTreeCellRenderer();
        tree.setBackground(((ColorScheme) ViewManager.getTheme()).getBackgroundColor());
        renderer.setBackgroundNonSelectionColor(((ColorScheme) ViewManager.getTheme()).getBackgroundColor());
        tree.setCellRenderer(renderer);

        //選択可能なのは一つのみ
        TreeSelectionModel selModel=tree.getSelectionModel();
        selModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // This listener is what turns presses into check toggles; without it rows could be
        // selected but never checked.
        addTreeListener();
        JScrollPane scrollPane = new JScrollPane(tree);

        int prefWidth = scrollPane.getPreferredSize().width;
        // The height is six default rows; for example a Tree.rowHeight of 16 gives 96 pixels,
        // while the width keeps the scroll pane's own preference.
        int prefHeight =
                ((Integer) UIManager.get("Tree.rowHeight")).intValue() * 6;
        scrollPane.setPreferredSize(new Dimension(prefWidth, prefHeight));

        return scrollPane;
    }

    /**
     * ツリーを作成
     * @return tree
     */
    private JScrollPane createErTree() {
        // Built only in ER mode, so erTree stays null in UML mode, and getSelectedNamespace
        // depends on that.
        erTree = new ErCheckTree();

        UModel newSelectedModel = ModelUtil.getModel();

        JomtTreeNode firstNode = new JomtTreeNode(newSelectedModel);
        firstNode.setType("package");

        firstNode.setUserObject(new ModelElementUserObject(ModelUtil.getModel()));

        EntityStore storeView = AppContext.projectManager.getCurrentProject().doc;

        ErTreeModel model = new ErTreeModel(firstNode);
        model.addTreeModelListener(erTree);

        ErTreeModel.setNodeName(firstNode, storeView.getFilePath());

        model.loadModel(newSelectedModel);
        erTree.setModel(model);

        erTree.setAutoscrolls(true);
        erTree.setDisplayMode(2);
        erTree.setShowsRootHandles(true);

        ErTreeCellRenderer renderer = new ErTreeCellRenderer();
        erTree.setBackground(((ColorScheme) ViewManager.getTheme()).getBackgroundColor());
        renderer.setBackgroundNonSelectionColor(((ColorScheme) ViewManager.getTheme()).getBackgroundColor());
        erTree.setCellRenderer(renderer);

        //選択可能なのは一つのみ
        TreeSelectionModel selModel=erTree.getSelectionModel();
        selModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        JScrollPane scrollPane = new JScrollPane(erTree);
        TreePath path = new TreePath(model.getRoot());
        // Clearing and then selecting the root leaves the root selected, so getSelectedNamespace
        // has a node to read before the user picks one.
        erTree.setSelectionPath(null);
        // ルートを選択状態にする
        erTree.setSelectionPath(path);


        return scrollPane;
    }

    /** リスナ追加*/
    private void addTreeListener(){
        tree.addMouseListener(
            new ConvertDialogMouseListener(this)
        );

    }


    void handleTreeClick(MouseEvent e) {
        // Works on the current selection, not on the row under the pointer; the toggle happens
        // only when the press point lies inside that selected row, so presses on empty space
        // change nothing.
        CheckTreeNode node = (CheckTreeNode) tree.getLastSelectedPathComponent();
        TreePath path = tree.getSelectionPath();
        if (node != null && path != null) {
            Rectangle bounds = tree.getPathBounds(path);
            if (bounds.contains(e.getPoint())) {
                node.toggleChecked();
                // Pushes the new state down, so ticking a package ticks or clears everything under
                // it.
                propagateCheck(node);
                tree.repaint();
            }
        }
    }

    /**
     * checked子供検索再帰処理
     * @param node node
     */
    private void propagateCheck(CheckTreeNode node){
        Object childObject = null;
        CheckTreeNode childNode = null;
        // Depth-first walk: every descendant takes the parent's checked state, which overwrites
        // any separate choices made below it.
        Enumeration childList = node.children();
        for(; childList.hasMoreElements(); ){
            childNode = (CheckTreeNode) childList.nextElement();
            childNode.setChecked(node.isChecked());
            propagateCheck(childNode);
        }
    }


    //********************************************************************************************
    /** ボタンパネルを作成 */
    private JPanel createButtonPanel() {

        JPanel div = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        //Option
        optionButton = new JButton(translate("ui.convert_er.dialog.option.label"));
        optionButton.addActionListener(this);

        //Create
        createButton = new JButton(translate("ui.convert_er.dialog.create.label"));
        createButton.addActionListener(this);

        //Cancel
        cancelButton = new JButton(translate("ui.convert_er.dialog.cancel.label"));
        cancelButton.addActionListener(this);

        div.add(optionButton);

        // A system setting decides the Create/Cancel order, and Option is always first.
        if (SystemSettings.isCancelButtonFirst()) {
            div.add(cancelButton);
            div.add(createButton);
        } else {
            div.add(createButton);
            div.add(cancelButton);
        }

        // A separator sits above the right-aligned button row.
        JPanel divWrapper = new JPanel(new BorderLayout());
        divWrapper.add(new JSeparator(), BorderLayout.NORTH);
        divWrapper.add(div, BorderLayout.SOUTH);

        return divWrapper;
    }

    /**
     * 処理結果を取得。
     * @return result
     */
    public int getResult() {
        // Returns 1 after Create and 2 after Cancel or Escape; 2 is also the starting value, so
        // closing the dialog any other way reads as cancelled.
        return result;
    }

    /**
     * ボタンイベント処理.
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent e) {

        Object obj = e.getSource();
        List list = null;
        if (obj == optionButton) {
            showOptionDialog(true);
        } else if (obj == cancelButton) {
            result = 2;
            dispose();
        } else if (obj == createButton) {
            // Reads the option dialog's current values without showing it, so the option getters
            // are filled even when Option was never pressed.
            showOptionDialog(false);
            // The checked list and the full tree contents go to ConvertERUtil under ER or UML
            // setters; ModelTreeModel's filters read the selected list back when the tree is next
            // built.
            list = getCheckedElements();

            // ユーザ選択項目をUtilにも持たせる
            if(erMode){
                ConvertERUtil.setUISelectedERModelElements ( list );
                ConvertERUtil.setUIAllERModelElements( getAllElements() );
            }else{
                ConvertERUtil.setUISelectedModelElements ( list );
                ConvertERUtil.setUIAllModelElements( getAllElements() );
            }
            // result is set before dispose, so it already reads 1 when the dialog closes.
            result = 1;
            dispose();
        }
    }

    private void showOptionDialog(boolean visible) {
        // The option dialog's parent is the main frame's DiagramView frame, not this dialog.
        DiagramView view = (DiagramView) AppContext.applicationContext.getMainFrame().getComponent();
        Frame parent = (Frame) view.getFrame();
        if(erMode){
            ConvertOptionDialog diag = ConvertOptionDialog.getErDialog(parent);
            diag.setVisible(visible);
            // ER mode copies all three options; UML mode below copies only createRelation, so
            // keepStructure and keepNames keep their earlier values.
            keepStructure = diag.isKeepStructure();
            keepNames = diag.isKeepNames();
            createRelation = diag.isCreateRelation();
        }
        else{
            ConvertOptionDialog diag = ConvertOptionDialog.getUmlDialog(parent);
            diag.setVisible(visible);
            createRelation = diag.isCreateRelation();
        }
    }

    /**
     * @param key key
     * @return translated key
     */
    protected String translate(String key) {
        String value = SystemSettings.getMessageResource().getString(key);
        // When getString returns null, the key itself is shown instead of an empty label.
        if (value == null) {
            return key;
        } else {
            return value;
        }
    }

    /**
     * ツリー内を走査して、チェックされているクラスと図を返すメソッド
     * @return classifier list
     */
    public List getSelectedClassifiers() {
        List classList = new ArrayList();
        // The walk starts at the root's children, so the root element itself is never added.
        CheckTreeNode base = (CheckTreeNode) tree.getModel().getRoot();
        collectSelected(base, classList);
        return classList;
    }

    private void collectSelected(CheckTreeNode base, List classList){
        Object childObject = null;
        CheckTreeNode childNode = null;
        Enumeration childList = base.children();
        for(; childList.hasMoreElements(); ){
            childNode = (CheckTreeNode) childList.nextElement();
            childObject = ((ModelElementUserObject)childNode.getUserObject()).getElement();
            // Keeps checked classifiers other than subsystems, and checked diagrams. Packages and
            // subsystems are never added but are still searched, so a checked class under an
            // unchecked package is returned.
            if ( (childObject instanceof UClassifier && !(childObject instanceof USubsystem)
                    || childObject instanceof UDiagram) && childNode.isChecked()){
                classList.add(childObject);
            }
            // A node whose children() is the shared EMPTY_ENUMERATION is treated as a leaf and not
            // searched.
            if(childNode.children() != CheckTreeNode.EMPTY_ENUMERATION){
                collectSelected(childNode, classList);
            }
        }
    }

    /**
     * 現在選択状態のネームスペースを取得するメソッド
     * @return namespace
     */
    public UNamespace getSelectedNamespace() {
        // erTree exists only in ER mode, so UML mode always gets null.
        if ( erTree == null) {
            return null;
        }

        // Casts the selected ER node's element to UNamespace; the root is selected when the tree
        // is built, so a node is there from the start.
        return (UNamespace)((ModelElementUserObject) ((JomtTreeNode) erTree.getLastSelectedPathComponent()).getUserObject()).getElement();
    }

    /**
     * 構造を維持するかのOption設定状態を返す
     * @return true or false
     */
    public boolean isKeepStructure() {
        return keepStructure;
    }

    /**
     * Namespaceを維持するかのOption設定状態を返す
     * @return true or false
     */
    public boolean isKeepNames() {
        return keepNames;
    }

    /**
     * 関連作成のOption設定状態を返す
     * @return true or false
     */
    public boolean isCreateRelation() {
        return createRelation;
    }

    /**
     * チェックされている要素を取得するメソッド
     * @return elements
     */
    public List getCheckedElements() {
        List allCheck = new ArrayList();
        // The result is in pre-order: parents come before their children.
        CheckTreeNode base = (CheckTreeNode) tree.getModel().getRoot();
        collectChecked(base, allCheck);
        return allCheck;

    }

    private void collectChecked(CheckTreeNode base, List checkedList){
        CheckTreeNode childNode = null;
        Object childObject = null;

        // Unlike collectSelected, this adds the root and checked inner nodes of any kind. For
        // example, checked package P with unchecked class A and checked class B yields P, then B.
        ModelElementUserObject baseMeuo = (ModelElementUserObject)base.getUserObject();
        if(base.isChecked() && baseMeuo.getElement() instanceof UModelElement){
            checkedList.add(baseMeuo.getElement());
        }

        Enumeration childList = base.children();
        for(; childList.hasMoreElements(); ){
            childNode = (CheckTreeNode) childList.nextElement();
            // Leaves are tested by identity with the shared empty enumeration; inner nodes
            // recurse, and that call adds the node itself when it is checked.
            if(childNode.children() == CheckTreeNode.EMPTY_ENUMERATION){
                // 葉ノードはチェックされている場合のみ追加する
                if(!childNode.isChecked()){
                    continue;
                }

                ModelElementUserObject childMeuo = (ModelElementUserObject)childNode.getUserObject();
                if(childMeuo.getElement() instanceof UModelElement){
                    checkedList.add(childMeuo.getElement());
                }
                continue;
            }
            //再帰
            collectChecked(childNode, checkedList);
        }
    }

    /**
    * 全要素を返すメソッド
    * @return elements
    */
   private List getAllElements() {
       List allElements = new ArrayList();
       // The same pre-order walk as getCheckedElements, but check states are ignored, so every
       // UModelElement in the tree is listed, root first.
       CheckTreeNode base = (CheckTreeNode) tree.getModel().getRoot();
       collectAll(base, allElements);
       return allElements;

   }

   private void collectAll(CheckTreeNode base, List allElements){
       Object childObject = null;
       CheckTreeNode childNode = null;

       ModelElementUserObject baseMeuo = (ModelElementUserObject)base.getUserObject();

       if (baseMeuo.getElement() instanceof UModelElement) {
           allElements.add(baseMeuo.getElement());
       }

       Enumeration childList = base.children();
       for(; childList.hasMoreElements(); ){
           childNode = (CheckTreeNode) childList.nextElement();
           if(childNode.children() == CheckTreeNode.EMPTY_ENUMERATION){
               ModelElementUserObject childMeuo = (ModelElementUserObject)childNode.getUserObject();
               if(childMeuo.getElement() instanceof UModelElement){
                   allElements.add(childMeuo.getElement());
               }
               continue;
           }
           //再帰
           collectAll(childNode, allElements);
       }
   }

    /**
     * {@inheritDoc}
     */
    public void keyPressed(KeyEvent e) {
        int keyCode = e.getKeyCode();
        // Escape acts like Cancel: result 2, then dispose.
        if (keyCode == KeyEvent.VK_ESCAPE) {
            result = 2;
            dispose();
        }
    }

}
