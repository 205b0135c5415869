/*
 * Drives the running application's main window the way a user would and checks the effects on the
 * model, the editors, the tree and the saved file. Before each test, saveProject writes a project
 * holding two class diagrams, "Classes" and "Notes", into a temporary directory. launch then
 * starts the application on that file on the event thread, and close disposes the window and
 * closes every open project. Work that touches Swing runs inside invokeAndWait, and an empty
 * invokeAndWait waits until the events queued by the step before it have run. The helper methods
 * find components by name, open a diagram by pressing Enter in the structure tree, and create an
 * empty matrix diagram inside a transaction.
 */
package JP.co.obnevio.caddies.jomt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CommandFactory;
import JP.co.obnevio.caddies.jomt.jcontrol.DeleteFromModelCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.SavePrjCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.SelectionManager;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.GeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jutil.ProjectLoader;
import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.ProjectDiagramView;
import JP.co.obnevio.caddies.jomt.jview.TreeView;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.matrix.simpleMatrix.SimpleMatrixDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.DiagramCanvas;
import unnamed.GridDialog;

/**
 * メインウィンドウの項目を利用者が届くとおりに実行します: 進捗付きの保存、外観の切り替え、
 * すべて選択、エディタタブのポップアップ、新しいプロジェクトの保存。
 */
class MainWindowJobsTest {

    /**
     * A fresh directory for each test. It holds the project file and the preference file, so
     * preferences written by a test stay inside it.
     */
    @TempDir
    Path dir;

    /**
     * The project written by saveProject. The save test loads it again from disk to check what was
     * written.
     */
    private File file;

    /**
     * Stays null when the headless assumption stops the test before launch, and close relies on
     * that.
     */
    private ManagementView window;

    @BeforeEach
    void launch() throws Exception {
        // Without a display the test is skipped rather than failed, and window is never set.
        assumeFalse(GraphicsEnvironment.isHeadless());
        file = saveProject();
        // Points the shared preference store at the temporary directory. The look-and-feel test
        // reads ui.look_and_feel back from it.
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        // The launch runs on the event thread, with the project path as its only argument.
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        // Lets the events that the launch queued run before the window is read.
        SwingUtilities.invokeAndWait(() -> { });
        window = jude.getManagementView();
    }

    @AfterEach
    void close() throws Exception {
        // AppContext is shared by every test, and several tests turn batch mode on, so it is reset
        // here before the next test starts.
        AppContext.setBatchMode(false);
        if (window == null) {
            return;
        }
        SwingUtilities.invokeAndWait(() -> {
            // Closes any popup or menu that a test left open, for example the tab popup, before
            // the frame is disposed.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            window.dispose();
        });
        // More than one project can be open, for example after File > New. The loop keeps closing
        // the current project until none is left, so the next launch starts from nothing.
        while (AppContext.projectManager.getCurrentProject() != null) {
            AppContext.projectManager.closeProject(AppContext.projectManager.getCurrentProject());
        }
    }

    @Test
    void theSaveWithProgressWritesTheProjectAndAThemeFromTheLookAndFeelMenuIsApplied() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Batch mode is on so that errors are written to the log instead of being shown in
            // dialogs.
            AppContext.setBatchMode(true);
            JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
            // Adding a package inside a transaction marks the store as modified. The check on
            // isModified after the save depends on this.
            store.beginTransaction();
            new SimplePackage(store).createPackage(store.getRootModel(), "Stock");
            store.commitTransaction();
            // The tool bar's Save runs SavePrj with a progress bar, owned by the main frame.
            SavePrjCommand save = (SavePrjCommand) CommandFactory.createCommand("SavePrj");
            save.setWithProgress(true);
            CommandExecutor.getInstance().execute(save);
            assertTrue(save.isSucceeded());
            // A successful save clears the modified flag.
            assertFalse(store.isModified());

            JMenu ui = (JMenu) find(window.getFrame(), "managementview.menu.view.ui");
            // Calls the menu's first listener by hand, as opening the menu would, before the
            // menu's items are read.
            ui.getMenuListeners()[0].menuSelected(new MenuEvent(ui));
            for (Component item : ui.getMenuComponents()) {
                // Clicks every item whose text is "FlatLaf Dark".
                if ("FlatLaf Dark".equals(((JMenuItem) item).getText())) {
                    ((JMenuItem) item).doClick(0);
                }
            }
        });
        try {
            // ProjectLoader reads the file again from disk, so finding exactly one "Stock" package
            // proves the save wrote the change.
            assertEquals(1, ProjectLoader.load(file, true).doc.getRootModel().getOwnedElements(new UName("Stock")).size());
            assertEquals("FlatLaf Dark", UIManager.getLookAndFeel().getName());
            assertEquals(UIManager.getLookAndFeel().getClass().getName(), AppContext.preferences.getString("ui.look_and_feel"));
        } finally {
            // Runs in finally, so later tests always start under the light theme. The text after
            // "%" is the command's argument.
            SwingUtilities.invokeAndWait(() -> new ActionAdapter("ChangeLookAndFeel%FlatLaf Light").actionPerformed(null));
        }
    }

    @Test
    void selectAllTakesTheStraightLineAndTheTabPopupStaysOpenOnAnotherTab() throws Exception {
        // The editor container's component is the tabbed pane that holds one tab for each open
        // editor.
        JTabbedPane tabs = (JTabbedPane) window.getEditorContainer().getComponent();
        SwingUtilities.invokeAndWait(() -> {
            JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
            // The store is registered before getSimpleUml is asked for the root model's diagrams.
            SimpleUmlUtil.setEntityStore(store);
            // Opens both "Classes" and "Notes", which gives two tabs.
            for (Object diagram : SimpleUmlUtil.getSimpleUml(store.getRootModel()).getDiagrams(true)) {
                window.getTreeView().selectObject(diagram);
                new ActionAdapter("OpenDiagramEditorFromPrj").actionPerformed(null);
            }
            // Selects tab 0, "Classes", so that Select All acts on it.
            tabs.setSelectedIndex(0);
            ((JMenuItem) find(window.getFrame(), "managementview.menu.edit.select_all")).doClick(0);
            assertEquals("Classes", tabs.getTitleAt(0));
            // Three presentations: the Animal box, the Dog box and the generalization line that
            // saveProject placed.
            assertEquals(3, AppContext.applicationContext.getCurrentDiagramView().getSelectedPresentations().length);

            // A right click on the other tab selects it and shows the tab's menu.
            Rectangle bounds = tabs.getBoundsAt(1);
            // A right-button press 5 pixels inside the second tab's bounds, with the popup-trigger
            // flag set.
            tabs.dispatchEvent(new MouseEvent(tabs, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
                bounds.x + 5, bounds.y + 5, 1, true, MouseEvent.BUTTON3));
        });
        // Lets the popup that the press scheduled become visible before it is looked up.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> {
            // While the popup is open, it is the first element of the menu selection path.
            JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            assertTrue(popup.isVisible());
            ((JMenuItem) find(popup, "managementview.editor_tab.popup.close")).doClick(0);
            // Closing from the popup leaves one of the two tabs open.
            assertEquals(1, tabs.getTabCount());
        });
    }

    @Test
    void fileSaveOnANewProjectAsksForTheFileAndShowsItsNameInTheTitle() throws Exception {
        // The file that the chooser will be told to save to.
        File saved = dir.resolve("fresh.asta").toFile();
        // File > New makes a project that has no file yet. The added package gives that project a
        // change to save.
        SwingUtilities.invokeAndWait(() -> {
            ((JMenuItem) find(window.getFrame(), "managementview.menu.file.new")).doClick(0);
            JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
            store.beginTransaction();
            new SimplePackage(store).createPackage(store.getRootModel(), "Stock");
            store.commitTransaction();
        });
        // invokeLater rather than invokeAndWait: Save on a project with no file opens a modal file
        // chooser, and waiting on that click would block the test thread until the chooser closed.
        SwingUtilities.invokeLater(() -> ((JMenuItem) find(window.getFrame(), "managementview.menu.file.save")).doClick(0));
        JFileChooser chooser = null;
        // Polls every 100 ms, up to 100 times (about 10 s), for a showing window that contains a
        // JFileChooser.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(100);
            for (Window each : Window.getWindows()) {
                // Searches each showing window, keeping the chooser from the last window where one
                // was found.
                chooser = each.isShowing() && chooser(each) != null ? chooser(each) : chooser;
            }
        }
        // Copied into a local variable that is not reassigned, so the lambda below can use it.
        JFileChooser answer = chooser;
        SwingUtilities.invokeAndWait(() -> {
            answer.setSelectedFile(saved);
            // Approving the selection closes the dialog, and the pending save then writes to the
            // chosen file.
            answer.approveSelection();
        });
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(saved.isFile());
        // The title holds the file's base name without ".asta", followed by " - Jomt Modeler".
        assertEquals("fresh - Jomt Modeler", window.getFrame().getTitle());
        assertFalse(AppContext.projectManager.getCurrentProject().doc.isModified());
    }

    @Test
    void theStructureTreeShowsTheDiagramOfTheEditor() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            UDiagram classes = diagram("Classes");
            open(classes);
            // Moves the tree selection away to the root model, so that the action has to bring it
            // back to the editor's diagram.
            window.getTreeView().selectObject(AppContext.projectManager.getCurrentProject().doc.getRootModel());
            new ActionAdapter("ShowDgmOnStructureTreeFromDgmEditor").actionPerformed(null);
            assertSame(classes, SelectionManager.getInstance().getSelectedElement());
        });
    }

    @Test
    void theStructureTreeShowsTheModelOfThePresentationWithTheGivenId() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Index 1 is the second presentation that saveProject added to "Classes", the Dog box.
            IUPresentation dogBox = (IUPresentation) diagram("Classes").getPresentations().get(1);
            // The text after "%" is the id of the presentation whose model the tree should select.
            new ActionAdapter("ShowInStructTree%" + dogBox.getId()).actionPerformed(null);
            assertSame(dogBox.getModel(), SelectionManager.getInstance().getSelectedElement());
        });
    }

    @Test
    void aMatrixOpenedAgainFromTheTreeActivatesItsEditor() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            UDiagram matrix = matrix();
            open(matrix);
            // The editor shown for the matrix. Reopening the matrix must activate this same
            // editor.
            EditableElement editor = AppContext.applicationContext.getCurrentEditor();
            open(diagram("Classes"));
            open(matrix);
            assertSame(editor, AppContext.applicationContext.getCurrentEditor());
            // Two editors remain open, the matrix and "Classes", so reopening the matrix did not
            // add a third.
            assertEquals(2, AppContext.applicationContext.getOpenEditors().size());
        });
    }

    @Test
    void backToTheLastEntryReopensTheClosedEditorLeftForTheMatrix() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            UDiagram classes = diagram("Classes");
            open(classes);
            DiagramView left = AppContext.applicationContext.getCurrentDiagramView();
            open(matrix());
            // Closes the "Classes" editor while the matrix stays open.
            AppContext.applicationContext.closeEditor(left);

            new ActionAdapter("BackTo%last").actionPerformed(null);

            assertSame(classes, AppContext.applicationContext.getCurrentDiagramView().getDiagram());
            // After going back, the back list is empty and the forward list holds one entry.
            assertTrue(AppContext.applicationContext.getEditorHistory().getBackList().isEmpty());
            assertEquals(1, AppContext.applicationContext.getEditorHistory().getForwardList().size());
        });
    }

    @Test
    void aDoubleClickOnADiagramOfTheDiagramTabOpensIt() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ProjectDiagramView tab = window.getDiagramTabPanel();
            JTable table = tab.getTreePanel().getTree();
            JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, table);
            // Brings the pane holding the diagram table to its last tab, so that the table's cells
            // have bounds on screen.
            tabs.setSelectedIndex(tabs.getTabCount() - 1);
            // Selects row after row until "Notes" is found. If it is never found, the last row
            // stays selected.
            for (int row = 0; row < table.getRowCount(); row++) {
                tab.selectRow(row);
                if ("Notes".equals(((UDiagram) tab.getSelectedObject()).getNameString())) {
                    break;
                }
            }
            Rectangle cell = table.getCellRect(table.getSelectedRow(), 0, true);
            // A click with click count 2, 5 pixels inside the selected row's first cell, acts as a
            // double-click.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 5, cell.y + 5, 2,
                    false, MouseEvent.BUTTON1));
            assertEquals("Notes", AppContext.applicationContext.getCurrentDiagramView().getDiagram().getNameString());
        });
    }

    @Test
    void expandWithLevelOneOpensTheSelectedNodeOnly() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            TreeView tree = window.getTreeView();
            tree.selectObject(AppContext.projectManager.getCurrentProject().doc.getRootModel());
            // After collapsing, only the root row is shown, which gives a row count of 1.
            tree.collapseSelectedNode();
            assertEquals(1, tree.getRowCount());
            // The text after "%" is the number of levels to expand.
            new ActionAdapter("ExpandSelectedTreeNodeWithLevel%1").actionPerformed(null);
            assertTrue(tree.getRowCount() > 1);
        });
    }

    @Test
    void escapeInTheEditorHidesTheSearchBar() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            open(diagram("Classes"));
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            // The search bar is shown first, so that Escape has something to hide.
            view.setSearchVisible(true);
            new ActionAdapter("DiagramEscapseKey").actionPerformed(null);
            // Whether the search bar is visible is checked through the diagram tool bar.
            assertFalse(view.getDiagramToolBar().isVisible());
        });
    }

    @Test
    void deletingAnOpenDiagramFromTheModelClosesItsEditorBesideTheMatrix() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Batch mode is on so that an error is written to the log instead of being shown in a
            // dialog.
            AppContext.setBatchMode(true);
            UDiagram notes = diagram("Notes");
            open(notes);
            open(matrix());
            // Selects "Notes" in the tree, so that DeleteFromModel acts on it.
            window.getTreeView().selectObject(notes);
            DeleteFromModelCommand delete = (DeleteFromModelCommand) CommandFactory.createCommand("DeleteFromModel");
            CommandExecutor.getInstance().execute(delete);
            assertFalse(delete.hasError());
            assertFalse(AppContext.projectManager.getCurrentProject().doc.contains(notes));
            // Only the matrix editor remains after the Notes editor is closed.
            assertEquals(1, AppContext.applicationContext.getOpenEditors().size());
        });
    }

    @Test
    void theGridSettingsReachTheDiagramEditorBesideTheMatrix() throws Exception {
        // A one-element array lets the lambda hand the view out to the check that follows it.
        DiagramView[] view = new DiagramView[1];
        SwingUtilities.invokeAndWait(() -> {
            AppContext.setBatchMode(true);
            open(matrix());
            open(diagram("Classes"));
            view[0] = AppContext.applicationContext.getCurrentDiagramView();
            // OpenGridDialog shows a modal dialog and blocks until the dialog closes. A modal
            // dialog keeps dispatching events, so this timer fires every 50 ms, fills the dialog
            // and presses OK.
            Timer timer = new Timer(50, null);
            timer.addActionListener(e -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof GridDialog && w.isShowing()) {
                        timer.stop();
                        // Sets the first text field to 25 and presses the button whose text is the
                        // look and feel's OK label.
                        first(w, JTextField.class, null).setText("25");
                        first(w, JButton.class, UIManager.getString("OptionPane.okButtonText")).doClick();
                    }
                }
            });
            timer.start();
            new ActionAdapter("OpenGridDialog").actionPerformed(null);
        });
        // invokeAndWait returns only after the dialog has closed, so the new grid interval can be
        // read here.
        assertEquals(25.0, view[0].getViewer().getGridSettings().getGridIntervalX());
    }

    @Test
    void editUndoTakesBackAClassMadeByADoubleClickAndIsThenDisabledAndRedoBringsItBack() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            UDiagram notes = diagram("Notes");
            open(notes);
            JMenuItem undo = (JMenuItem) find(window.getFrame(), "managementview.menu.edit.undo");
            JMenuItem redo = (JMenuItem) find(window.getFrame(), "managementview.menu.edit.redo");
            assertFalse(undo.isEnabled());
            DiagramCanvas canvas = AppContext.applicationContext.getCurrentDiagramView().getCanvas();
            // Two rounds of press, release and click at (60, 70), the first with click count 1 and
            // the second with count 2, make a double-click on the empty canvas.
            for (int count = 1; count <= 2; count++) {
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                    // Only the press carries the button-down mask.
                    canvas.dispatchEvent(new MouseEvent(canvas, id, 0, id == MouseEvent.MOUSE_PRESSED
                        ? InputEvent.BUTTON1_DOWN_MASK : 0, 60, 70, count, false, MouseEvent.BUTTON1));
                }
            }
            // The double-click added exactly one presentation to the empty "Notes" diagram.
            assertEquals(1, notes.getPresentations().size());

            undo.doClick(0);
            assertTrue(notes.getPresentations().isEmpty());
            // Undo is disabled again because the one change made has been undone.
            assertFalse(undo.isEnabled());

            redo.doClick(0);
            assertEquals(1, notes.getPresentations().size());
        });
    }

    /**
     * Returns the first element of the root model with the given name. A name that is absent makes
     * get(0) throw.
     */
    private static UDiagram diagram(String name) {
        JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
        return (UDiagram) store.getRootModel().getOwnedElements(new UName(name)).get(0);
    }

    /** 構造ツリーで図を選び、Enter で開きます。 */
    private void open(UDiagram diagram) {
        // Selects the diagram in the structure tree, then sends an Enter press and release to the
        // tree table, which opens the diagram as a user would.
        window.getTreeView().selectObject(diagram);
        JTable table = window.getTreeView().getTreeTable();
        for (int id : new int[] {KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED}) {
            table.dispatchEvent(new KeyEvent(table, id, 0, 0, KeyEvent.VK_ENTER, '\n'));
        }
    }

    /** 空のマトリクス図を作ります。 */
    private static UDiagram matrix() {
        // Creates the diagram with empty arrays of presentations inside its own transaction.
        JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
        store.beginTransaction();
        UDiagram matrix = new SimpleMatrixDiagram(store).createDiagram(store.getRootModel(), new IUPresentation[0],
                new IUPresentation[0], new IUPresentation[0]);
        store.commitTransaction();
        return matrix;
    }

    /**
     * Searches depth-first through the component's children and returns the first JFileChooser it
     * finds, or null if there is none.
     */
    private static JFileChooser chooser(Component component) {
        if (component instanceof JFileChooser) {
            return (JFileChooser) component;
        }
        for (Component child : component instanceof java.awt.Container ? ((java.awt.Container) component).getComponents() : new Component[0]) {
            JFileChooser found = chooser(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** component の中で最初の type の部品 (text があれば、その文字のボタン) を返す。 */
    private static <T extends Component> T first(Component component, Class<T> type, String text) {
        // The text check casts to AbstractButton, so a non-null text is meant for button types
        // only.
        if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText()))) {
            return type.cast(component);
        }
        for (Component child : component instanceof java.awt.Container ? ((java.awt.Container) component).getComponents() : new Component[0]) {
            T found = first(child, type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Searches depth-first for the first component with the given name, and returns null if none
     * has it.
     */
    private static Component find(Component component, String name) {
        if (name.equals(component.getName())) {
            return component;
        }
        // A JMenu keeps its items in its popup rather than among its children, so the search asks
        // for its menu components.
        Component[] children = component instanceof JMenu ? ((JMenu) component).getMenuComponents()
            : component instanceof java.awt.Container ? ((java.awt.Container) component).getComponents() : new Component[0];
        for (Component child : children) {
            Component found = find(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** 二つのクラスとその縦の汎化の線を置いたクラス図と、空の図を持つプロジェクトを、プログラムのエディタで作って保存する。 */
    private File saveProject() throws Exception {
        // Animal is placed at (40, 40) and Dog at (40, 200), each 80 by 40. The line's points,
        // (80, 200) and (80, 80), run along the boxes' centre x (40 + 40) from Dog's top edge up
        // to Animal's bottom edge (40 + 40). "Notes" is left empty.
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        // Registers the root as the project model that the loaded project's getRootModel returns.
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        UClassifier animal = new SimpleClassifier(store).createClassifier(root, "Animal");
        UClassifier dog = new SimpleClassifier(store).createClassifier(root, "Dog");
        SimpleDiagram classes = diagram(store, root, "Classes");
        ClassifierPresentation animalBox = box(store, classes, animal, 40);
        ClassifierPresentation dogBox = box(store, classes, dog, 200);
        GeneralizationPresentation line = new GeneralizationPresentation();
        store.add(line);
        line.setSuperPresentation(animalBox);
        line.setSubPresentation(dogBox);
        classes.addPresentation(line, new SimpleGeneralization(store).createGeneralization(animal, dog));
        line.setPoints(new Pnt2d[] {new Pnt2d(80, 200), new Pnt2d(80, 80)});
        diagram(store, root, "Notes");
        store.commitTransaction();
        File saved = dir.resolve("zoo.asta").toFile();
        // The project is saved as zoo.asta in the temporary directory.
        store.save(saved.getPath());
        return saved;
    }

    /**
     * The diagram is added to the store before it is wrapped. It then gets the root as its
     * namespace, a name and the type "Class Diagram".
     */
    private static SimpleDiagram diagram(JomtEntityStore store, UModel root, String name) {
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        simpleDiagram.setName(name);
        simpleDiagram.setDiagramType("Class Diagram");
        return simpleDiagram;
    }

    /**
     * Each box is added to the store before it is placed on the diagram. It has a fixed x of 40,
     * the given y, and a size of 80 by 40.
     */
    private static ClassifierPresentation box(JomtEntityStore store, SimpleDiagram diagram, UClassifier c, double y) {
        ClassifierPresentation box = new ClassifierPresentation();
        store.add(box);
        diagram.addPresentation(box, c);
        box.setLocation(new Pnt2d(40, y));
        box.setWidth(80);
        box.setHeight(40);
        return box;
    }
}
