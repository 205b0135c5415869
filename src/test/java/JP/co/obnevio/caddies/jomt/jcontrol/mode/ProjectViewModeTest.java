/*
 * Drives the real main window. launch saves a small class-diagram project to the temp dir, starts
 * the application on it and keeps its root model; close disposes the window and closes the
 * project. Each test runs inside one invokeAndWait on the EDT, finds tree rows with rowOf and
 * dispatches synthetic mouse and key events to the tree table. Modal dialogs are answered by a
 * Swing timer started before the command, whose ticks still fire while the dialog's loop holds the
 * EDT. Store listeners count commits wherever a test expects a single write.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.Jude;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CommandFactory;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.HyperlinkUtil;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.AliasTreeTable;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.TableEditor;
import JP.co.obnevio.caddies.jomt.jview.TreeView;
import JP.co.obnevio.caddies.table.UModelElementTable;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 構造ツリーのモード: メインウィンドウの構造ツリーで図をダブルクリックすると図エディタが開き、
 * Enter でも選択した図が開き、Ctrl+D で選択した図が複製され、Ctrl+Alt+D で選択したクラスが関係なしで複製され、Ctrl+Delete で (確認のあと) 削除されます。
 * 木で選んだクラスの名前を F2 でその場で書き換えて Enter を押すとモデルの名前が変わります。
 * ハイパーリンクの編集は OK で書き込まれます。ステレオタイプを持つ要求を右クリックすると要求のメニューが出ます。
 * File > New のあと、根の右クリックのメニューで作った要求テーブルは、その節のメニューの Open Diagram で表のエディタに開きます。
 */
class ProjectViewModeTest {

    /**
     * Holds the saved project file and the preferences file; JUnit gives each test a fresh
     * directory.
     */
    @TempDir
    Path dir;

    private ManagementView window;

    private UModel root;

    @BeforeEach
    void launch() throws Exception {
        // The tests need a real window, so they are skipped on a headless display; close still
        // runs and finds window null.
        assumeFalse(GraphicsEnvironment.isHeadless());
        File file = saveClassDiagram();
        // Preferences are backed by a file in the temp dir, set before the application starts.
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        // The saved file is passed as the launch argument; the next step reads the project that is
        // current afterwards.
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        // A second EDT step after launch returns: it registers the project's store with
        // SimpleUmlUtil, used later through getSimpleUml, and keeps the root model that findClass
        // searches.
        SwingUtilities.invokeAndWait(() -> {
            JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
            SimpleUmlUtil.setEntityStore(store);
            root = store.getRootModel();
        });
        window = jude.getManagementView();
    }

    @AfterEach
    void close() throws Exception {
        // window stays null when launch was skipped or failed before it was assigned.
        if (window != null) {
            SwingUtilities.invokeAndWait(window::dispose);
        }
        Project current = AppContext.projectManager.getCurrentProject();
        if (current != null) {
            AppContext.projectManager.closeProject(current);
        }
    }

    @Test
    void doubleClickOnADiagramOpensItAndCtrlAltDClonesTheSelectedClassWithoutItsRelations() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Orders is the only diagram saved, so it is first in the list.
            UDiagram diagram = (UDiagram) SimpleUmlUtil.getSimpleUml(root).getDiagrams(true).get(0);
            TreeView tree = window.getTreeView();
            AliasTreeTable table = tree.getTreeTable();
            UClassifier order = findClass("Order");

            // rowOf clears the selection, so the single click below is what selects the row.
            Rectangle classRow = rowOf(tree, order);
            click(table, classRow, 1);
            click(table, classRow, 2);
            // A double click on a class row opens no diagram editor; on the diagram row below, it
            // opens one for that diagram.
            assertNull(AppContext.applicationContext.getCurrentDiagramView());

            Rectangle diagramRow = rowOf(tree, diagram);
            click(table, diagramRow, 1);
            click(table, diagramRow, 2);
            assertNotNull(AppContext.applicationContext.getCurrentDiagramView());
            assertSame(diagram, AppContext.applicationContext.getCurrentDiagramView().getDiagram());

            // The class is reselected so the Ctrl+Alt+D press applies to it.
            click(table, classRow, 1);
            table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                    InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK, KeyEvent.VK_D,
                    KeyEvent.CHAR_UNDEFINED));
            // The clone is named Order_0 in the root and keeps the one attribute id but gets no
            // association end, while Order and Customer still have one end each.
            UClassifier copy = findClass("Order_0");
            assertNotNull(copy);
            assertEquals(1, copy.getStructuralFeatures().size());
            assertEquals("id", ((UModelElement) copy.getStructuralFeatures().get(0)).getNameString());
            assertTrue(copy.getAssociationEnds().isEmpty(), "no association cloned");
            assertEquals(1, findClass("Customer").getAssociationEnds().size());
            assertEquals(1, order.getAssociationEnds().size());
        });
    }

    @Test
    void aClassRenamedInPlaceInTheTreeWithF2IsRenamedInTheModel() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            TreeView tree = window.getTreeView();
            AliasTreeTable table = tree.getTreeTable();
            // F2 on the selected class row starts in-place editing, with a JTextField as the
            // table's editor component.
            click(table, rowOf(tree, findClass("Order")), 1);
            table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED));
            JTextField field = (JTextField) table.getEditorComponent();
            type(field, "Invoice");
            field.postActionEvent();
            // Committing the edit renames the model element and ends tree editing.
            assertNull(findClass("Order"));
            assertNotNull(findClass("Invoice"));
            assertFalse(tree.isEditing());
        });
    }

    /**
     * 焦点の移るのを待たずに、編集の文字欄に文字を打つ (Enter の動作は焦点のある文字欄にしか働かないので、
     * テストは Enter の代わりに postActionEvent を呼ぶ)。
     */
    private static void type(JTextField field, String text) {
        // Each character goes to the field as a KEY_TYPED event; redispatchEvent hands it straight
        // to the field rather than to the focus owner.
        for (char c : text.toCharArray()) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(field, new KeyEvent(field,
                    KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
        }
    }

    @Test
    void ctrlDOnADiagramClonesItWithItsBoxOnTheSameClassInOneCommit() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            UDiagram diagram = (UDiagram) SimpleUmlUtil.getSimpleUml(root).getDiagrams(true).get(0);
            AliasTreeTable table = window.getTreeView().getTreeTable();
            // A one-element array lets the listener lambda count.
            int[] commits = new int[1];
            // The listener is added after launch, so only the cloning is counted.
            AppContext.projectManager.getCurrentProject().doc.addEntityStoreListener(e -> commits[0]++);
            click(table, rowOf(window.getTreeView(), diagram), 1);
            table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                    InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_D, KeyEvent.CHAR_UNDEFINED));
            // The copy is found by the name Orders_0 among the root's owned elements.
            UDiagram copy = (UDiagram) root.getOwnedElements(new UName("Orders_0")).get(0);
            assertEquals(diagram.getClass(), copy.getClass());
            assertEquals("Class Diagram", copy.getDiagramType());
            IUPresentation box = (IUPresentation) copy.getPresentations().get(0);
            // The copy has its own box, not the original's, placed on the copy yet showing the
            // same Order class. Order therefore has two presentations, all made in one commit.
            assertTrue(box != diagram.getPresentations().get(0) && box.getDiagram() == copy);
            assertSame(findClass("Order"), box.getModel());
            assertEquals(2, findClass("Order").getPresentations().size());
            assertEquals(1, commits[0]);
        });
    }

    @Test
    void enterOnTheSelectedDiagramOpensThatDiagram() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            UDiagram diagram = (UDiagram) SimpleUmlUtil.getSimpleUml(root).getDiagrams(true).get(0);
            AliasTreeTable table = window.getTreeView().getTreeTable();
            click(table, rowOf(window.getTreeView(), diagram), 1);
            // Enter is sent as a press followed by a release.
            for (int id : new int[] {KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED}) {
                table.dispatchEvent(new KeyEvent(table, id, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
            }
            assertNotNull(AppContext.applicationContext.getCurrentDiagramView());
            assertSame(diagram, AppContext.applicationContext.getCurrentDiagramView().getDiagram());
        });
    }

    @Test
    void rightClickOnARequirementShowsItsMenu() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            UClassifier customer = findClass("Customer");
            JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
            // The stereotype is added in a transaction of its own before the click.
            store.beginTransaction();
            new SimpleModelElement(store, customer).addStereotype("requirement");
            store.commitTransaction();
            AliasTreeTable table = window.getTreeView().getTreeTable();
            Rectangle row = rowOf(window.getTreeView(), customer);
            // A MOUSE_CLICKED flagged as a popup trigger with button 3, at the same point click
            // uses: 20 px into the row, at half its height.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    row.x + 20, row.y + row.height / 2, 1, true, MouseEvent.BUTTON3));
            // The popup that opened is the first element of the menu selection path, and its name
            // tells which menu it is.
            JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            assertEquals("projectview.popupmenu.requirement", menu.getName());
            // The popup is hidden so it does not stay open.
            menu.setVisible(false);
        });
    }

    @Test
    void aTableMadeFromTheRootsPopupAfterFileNewOpensInTheTableEditorFromItsOwnPopup() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ((JMenuItem) find(((JFrame) window.getFrame()).getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class, "New")).doClick(0);
            // After New the current project has changed, so its root is read again.
            UModel fresh = AppContext.projectManager.getCurrentProject().doc.getRootModel();
            pick(fresh, "Create Diagram", "Requirement Table");
            UModelElementTable table = (UModelElementTable) SimpleUmlUtil.getSimpleUml(fresh).getDiagrams(true).get(0);
            // The editor opened on creation is closed, so Open Diagram below has to reopen the
            // table; exactly one open editor afterwards shows it did not open a second.
            AppContext.applicationContext.closeEditor(AppContext.applicationContext.getCurrentEditor());

            pick(table, "Open Diagram");

            assertSame(table, ((TableEditor) AppContext.applicationContext.getCurrentEditor()).getTable());
            assertEquals(1, AppContext.applicationContext.getOpenEditors().size());
        });
    }

    /** 構造ツリーで element の行を右クリックし、出たメニューで labels の項目を順にたどって押す。 */
    private void pick(Object element, String... labels) {
        AliasTreeTable table = window.getTreeView().getTreeTable();
        Rectangle row = rowOf(window.getTreeView(), element);
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                row.x + 20, row.y + row.height / 2, 1, true, MouseEvent.BUTTON3));
        // The search starts in the row's popup. For each label, when the item found for the
        // previous label is a JMenu, the search moves into that menu's popup. With "Create
        // Diagram", "Requirement Table", the first pass finds the submenu and the second finds the
        // item inside it.
        MenuElement menu = MenuSelectionManager.defaultManager().getSelectedPath()[0];
        JMenuItem item = null;
        for (String label : labels) {
            menu = item instanceof JMenu ? ((JMenu) item).getPopupMenu() : menu;
            for (MenuElement each : menu.getSubElements()) {
                // When several items share a label the last one wins; every sub-element is cast to
                // JMenuItem.
                item = label.equals(((JMenuItem) each).getText()) ? (JMenuItem) each : item;
            }
        }
        // The menu is closed before the item is clicked.
        MenuSelectionManager.defaultManager().clearSelectedPath();
        item.doClick(0);
    }

    @Test
    void aLinkAddedInTheHyperlinkDialogIsStoredOnTheSelectedClass() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            UClassifier order = findClass("Order");
            // Order is selected in the tree before the command is built, and the link is expected
            // to end up on it.
            assertTrue(window.getTreeView().selectObject(order));
            int[] commits = new int[1];
            AppContext.projectManager.getCurrentProject().doc.addEntityStoreListener(e -> commits[0]++);
            BaseCommand command = CommandFactory.createCommand("HyperlinkInfoFromPrj");
            // The answering timer starts before execute, since the modal dialog holds the EDT
            // until OK is pressed.
            answerHyperlinkDialog("https://example.org/orders");
            CommandExecutor.getInstance().execute(command);

            assertTrue(command.isSucceeded());
            List<Hyperlink> links = HyperlinkUtil.getHyperlinks(order);
            assertEquals(1, links.size());
            // The entry is stored with type url and the typed text as its name, in one commit.
            assertEquals("url", links.get(0).getType());
            assertEquals("https://example.org/orders", links.get(0).getName());
            assertEquals(1, commits[0]);
        });
    }

    @Test
    void ctrlDeleteOnAClassWithABoxDeletesBothOnceConfirmedInAJustOpenedProject() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            UDiagram diagram = (UDiagram) SimpleUmlUtil.getSimpleUml(root).getDiagrams(true).get(0);
            TreeView tree = window.getTreeView();
            AliasTreeTable table = tree.getTreeTable();
            click(table, rowOf(tree, findClass("Order")), 1);
            // The Yes label comes from UIManager so it matches the option-pane text of the look
            // and feel.
            answer(UIManager.getString("OptionPane.yesButtonText"));
            table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                    InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
            assertNull(findClass("Order"));
            assertTrue(diagram.getPresentations().isEmpty());
            // Order and its box are gone, and the project is marked modified although it was only
            // just opened.
            assertTrue(AppContext.projectManager.getCurrentProject().doc.isModified());
        });
    }

    /** 確認のダイアログが開いたら button を押す。 */
    private static void answer(String button) {
        // Fires every 100 ms and repeats until stopped; each tick searches every showing window
        // for the button.
        Timer timer = new Timer(100, null);
        // Answers on the tick after the dialog is first seen: shown off the EDT, a modal dialog
        // enters its loop just after it shows, and a press that comes before that is lost.
        int[] seen = {0};
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                Component found = w.isShowing() ? find(w, AbstractButton.class, button) : null;
                // seen counts sightings: the first sighting raises it to 1 and presses nothing,
                // and the second stops the timer and clicks.
                if (found != null && seen[0]++ > 0) {
                    timer.stop();
                    ((AbstractButton) found).doClick();
                }
            }
        });
        timer.start();
    }

    /** ダイアログが開いたら、行を加えて name を入れ、OK を押す。 */
    private static void answerHyperlinkDialog(String name) {
        Timer timer = new Timer(100, null);
        // Answers on the tick after the dialog is first seen: shown off the EDT, a modal dialog
        // enters its loop just after it shows, and a press that comes before that is lost.
        int[] seen = {0};
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                // The dialog is recognised as a showing window that holds both a JTable and an Add
                // button.
                JTable links = w.isShowing() ? (JTable) find(w, JTable.class, null) : null;
                if (links != null && find(w, AbstractButton.class, "Add") != null && seen[0]++ > 0) {
                    timer.stop();
                    ((AbstractButton) find(w, AbstractButton.class, "Add")).doClick();
                    // Add makes row 0, and the name goes into its column 1 before OK is pressed.
                    links.setValueAt(name, 0, 1);
                    ((AbstractButton) find(w, AbstractButton.class,
                            UIManager.getString("OptionPane.okButtonText"))).doClick();
                }
            }
        });
        timer.start();
    }

    /**
     * Depth-first search of the component tree. It returns the first component of the type, or,
     * when text is given, the first whose button text equals it. The text check casts to
     * AbstractButton, so text is only given for button types.
     */
    private static Component find(Container parent, Class type, String text) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
                return c;
            }
            if (c instanceof Container) {
                Component found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private UClassifier findClass(String name) {
        // The root's first owned element with that name, cast to a classifier; null when there is
        // none, as after a delete or rename.
        List found = root.getOwnedElements(new UName(name));
        return found.isEmpty() ? null : (UClassifier) found.get(0);
    }

    /** 要素の節を選んで見せ、選択を外して、その行の枠を返す。 */
    private static Rectangle rowOf(TreeView tree, Object element) {
        // selectObject must find the element. The selected node's path gives its row, then the
        // selection is cleared so later clicks start with nothing selected.
        assertTrue(tree.selectObject(element));
        TreePath path = tree.getTree().getSelectionPath();
        tree.clearSelection();
        // Column 0 holds the tree, and true includes the cell spacing in the rectangle.
        return tree.getTreeTable().getCellRect(tree.getTree().getRowForPath(path), 0, true);
    }

    /** 左ボタンで押して、離して、クリックする (count 回目のクリックとして)。 */
    private static void click(AliasTreeTable table, Rectangle row, int count) {
        int x = row.x + 20;
        int y = row.y + row.height / 2;
        long when = System.currentTimeMillis();
        // Press, release and click share one timestamp, and only the press carries
        // BUTTON1_DOWN_MASK. count is the click count, so 2 reads as a double click.
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, when,
                InputEvent.BUTTON1_DOWN_MASK, x, y, count, false, MouseEvent.BUTTON1));
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, when, 0, x, y, count, false,
                MouseEvent.BUTTON1));
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, when, 0, x, y, count, false,
                MouseEvent.BUTTON1));
    }

    /** クラス Order (属性 id、Customer との関連) の箱を置いたクラス図 Orders を持つプロジェクトを保存する。 */
    private File saveClassDiagram() throws Exception {
        JomtEntityStore store = new JomtEntityStore();
        // Everything is built in one transaction, committed before saving.
        store.beginTransaction();
        UModel model = new SimpleModel(store).createRootModel();
        // The root model is registered as the project model.
        store.addModel(JomtEntityStore.PROJECT_MODEL, model);
        UClassifier order = new SimpleClassifier(store).createClassifier(model, "Order");
        UClassifier customer = new SimpleClassifier(store).createClassifier(model, "Customer");
        new SimpleAttribute(store).createAttribute(order, customer, "id");
        // This association between Order and Customer is what the clone test expects Ctrl+Alt+D to
        // leave behind.
        new SimpleAssociation(store).createAssociation(new UClassifier[] {order, customer});
        UDiagramImp diagram = new UDiagramImp();
        // The diagram is added to the store and given the root as namespace, the name Orders and
        // the Class Diagram type that the clone test checks on the copy.
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(model, diagram);
        simpleDiagram.setName("Orders");
        simpleDiagram.setDiagramType("Class Diagram");
        ClassifierPresentation box = new ClassifierPresentation();
        // Order's box sits at (10, 10) and measures 80 by 40.
        simpleDiagram.addPresentation(box, order);
        box.setLocation(new Pnt2d(10, 10));
        box.setWidth(80);
        box.setHeight(40);
        store.commitTransaction();
        File file = dir.resolve("orders.asta").toFile();
        // Saved as orders.asta in the temp dir; launch opens this file.
        store.save(file.getPath());
        return file;
    }
}
