/*
 * Tests the requirement-table commands, mostly against the full running application. saveTable
 * writes a project file with a Specs package holding an empty Requirements table and requirements
 * Top, Child (under Top) and Deep (in sub-package More). A test then launches Jude on that file
 * and runs commands by name through ActionAdapter on the event thread. The tests check these
 * behaviours: - opening the table from the tree gives a TableEditor on it; - the create commands
 * add requirement rows; - each edited cell is written back in its own commit; - the settings
 * dialog rebuilds the rows in one commit; - a name already taken in the namespace is refused. The
 * launch tests are skipped on a headless system, and each closes the window and current project in
 * finally. The duplicate-name test runs in batch mode with a stub ManagementView instead.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.jomt.Jude;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.RequirementTableSettingDialog;
import JP.co.obnevio.caddies.jomt.jview.TableEditor;
import JP.co.obnevio.caddies.table.UModelElementTable;
import JP.co.obnevio.caddies.table.UModelElementTableImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 要求テーブル: ツリーで選んだ表をエディタで開き、最初の要求を表から作り、セルで書き換えた ID・名前・テキストを
 * 更新コマンドが要求に書き戻します。
 */
class RequirementTableCommandsTest {

    /**
     * Per-test directory for the saved project file and the preference file.
     */
    @TempDir
    Path dir;

    @Test
    void aRequirementMadeFromTheTableTakesTheEditedCellsOneFieldPerRun() throws Exception {
        // Skipped without a display, since launching the application opens real windows.
        assumeFalse(GraphicsEnvironment.isHeadless());
        File file = saveTable();
        // Preferences point into the temporary directory before the application starts.
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        // The saved file's path is the launch argument. The empty invokeAndWait that follows
        // returns only after events queued during launch have run.
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        SwingUtilities.invokeAndWait(() -> { });
        ManagementView window = jude.getManagementView();
        try {
            // doc is the entity store of the project opened from the file.
            JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
            UModelElementTable table = (UModelElementTable) find(store, "Requirements");
            // Arrays carry the store listener's count and the editor, table and requirement across
            // the separate invokeAndWait blocks.
            int[] commits = new int[1];
            TableEditor[] editor = new TableEditor[1];
            JTable[] cells = new JTable[1];
            UClassifier[] requirement = new UClassifier[1];
            SwingUtilities.invokeAndWait(() -> {
                // The open command acts on the tree selection, so the table is selected first. The
                // current editor must then be a TableEditor on this table, and cells is the first
                // JTable found in its content.
                assertTrue(window.getTreeView().selectObject(table));
                new ActionAdapter("OpenRequirementTableEditor").actionPerformed(null);
                editor[0] = (TableEditor) AppContext.applicationContext.getCurrentEditor();
                assertSame(table, editor[0].getTable());
                cells[0] = findTable((Component) editor[0].getContent());

                // Registered after the editor is open, so only the creation and the cell edits are
                // counted.
                store.addEntityStoreListener(e -> commits[0]++);
                new ActionAdapter("CreateFirstRequirementFromTable").actionPerformed(null);
                // One commit and one row. The row's key is a requirement created in Specs, the
                // namespace of the table.
                assertEquals(1, commits[0]);
                assertEquals(1, cells[0].getRowCount());
                requirement[0] = (UClassifier) editor[0].getRowValues().keySet().iterator().next();
                assertTrue(ModelKindUtil.isRequirement(requirement[0]));
                assertSame(find(store, "Specs"), requirement[0].getNamespace());
                // Each edited cell is written back by RequirementTableUpdate once the edit is done.
                cells[0].setValueAt("R-1", 0, 0);
            });
            // The write-back of an edit shows up only after the block that set the cell has
            // returned, so each check sits in the next invokeAndWait. The ID edit takes the count
            // from 1 to 2.
            SwingUtilities.invokeAndWait(() -> {
                assertEquals("R-1", ModelKindUtil.getRequirementId(requirement[0]));
                assertEquals(2, commits[0]);
                cells[0].setValueAt("Speed", 0, 1);
            });
            SwingUtilities.invokeAndWait(() -> {
                assertEquals("Speed", requirement[0].getNameString());
                cells[0].setValueAt("Runs at 10 km/h", 0, 2);
            });
            SwingUtilities.invokeAndWait(() -> {
                assertEquals("Runs at 10 km/h", ModelKindUtil.getRequirementText(requirement[0]));
                // One creation plus three cell edits gives 4 commits.
                assertEquals(4, commits[0]);
                // Run by name with nothing left to write: the transaction is dropped, no commit.
                new ActionAdapter("RequirementTableUpdate").actionPerformed(null);
                // No new commit, and no transaction is left open.
                assertEquals(4, commits[0]);
                assertFalse(store.isInTransaction());

                // Another requirement made from the selected row goes next to it, in a new row.
                cells[0].setRowSelectionInterval(0, 0);
                new ActionAdapter("CreateRequirementFromTable").actionPerformed(null);
                // A fifth commit and a second row.
                assertEquals(5, commits[0]);
                assertEquals(2, cells[0].getRowCount());
                // Rows are shown in the table's order, name_asc by default.
                assertEquals("", cells[0].getValueAt(0, 1));
                assertEquals("Speed", cells[0].getValueAt(1, 1));
            });
        } finally {
            // Closes the window and any current project, even when an assertion failed.
            SwingUtilities.invokeAndWait(window::dispose);
            Project current = AppContext.projectManager.getCurrentProject();
            if (current != null) {
                AppContext.projectManager.closeProject(current);
            }
        }
    }

    @Test
    void theTableEditorsPopupMenuMakesTheFirstRequirementThenOneNextToTheClickedRow() throws Exception {
        // Skipped without a display, like the first test.
        assumeFalse(GraphicsEnvironment.isHeadless());
        File file = saveTable();
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        ManagementView window = jude.getManagementView();
        try {
            SwingUtilities.invokeAndWait(() -> {
                JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
                assertTrue(window.getTreeView().selectObject(find(store, "Requirements")));
                new ActionAdapter("OpenRequirementTableEditor").actionPerformed(null);
                JTable cells = findTable((Component) AppContext.applicationContext.getCurrentEditor().getContent());
                int[] commits = new int[1];
                store.addEntityStoreListener(e -> commits[0]++);

                // The empty table's popup (a right-button press below the rows) makes the first requirement.
                popupItem(cells.getParent(), 10, 10, "Create first requirement").doClick();
                assertEquals(1, commits[0]);
                assertEquals(1, cells.getRowCount());
                // A row's popup makes the next requirement in the row's namespace.
                java.awt.Rectangle row = cells.getCellRect(0, 1, true);
                // The press lands 2 pixels inside the rectangle of cell (0, 1), so it hits row 0.
                popupItem(cells, row.x + 2, row.y + 2, "Create requirement").doClick();
                assertEquals(2, commits[0]);
                assertEquals(2, cells.getRowCount());
            });
        } finally {
            SwingUtilities.invokeAndWait(window::dispose);
            Project current = AppContext.projectManager.getCurrentProject();
            if (current != null) {
                AppContext.projectManager.closeProject(current);
            }
        }
    }

    /** c の (x, y) で右ボタンを押し、出たポップアップメニューの項目 text を返す。 */
    private static javax.swing.JMenuItem popupItem(Component c, int x, int y, String text) {
        // Dispatches a synthetic press with button 3, BUTTON3_DOWN_MASK, a click count of 1 and
        // popupTrigger true, so the component's popup handling runs at once.
        c.dispatchEvent(new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_PRESSED, 0,
            java.awt.event.InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, java.awt.event.MouseEvent.BUTTON3));
        // The popup is read from MenuSelectionManager's selected path. Its first element is cast
        // to JPopupMenu, and an empty path fails the test.
        javax.swing.MenuElement[] path = javax.swing.MenuSelectionManager.defaultManager().getSelectedPath();
        assertTrue(path.length > 0, "no popup menu");
        // Items are matched by exact text. The popup is hidden before the item is returned, and a
        // missing item throws AssertionError.
        for (Component item : ((javax.swing.JPopupMenu) path[0]).getComponents()) {
            if (item instanceof javax.swing.JMenuItem && text.equals(((javax.swing.JMenuItem) item).getText())) {
                ((javax.swing.JPopupMenu) path[0]).setVisible(false);
                return (javax.swing.JMenuItem) item;
            }
        }
        throw new AssertionError("no item " + text);
    }

    @Test
    void theTableSettingsChosenInTheDialogRebuildTheRowsInOneTransaction() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        File file = saveTable();
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        SwingUtilities.invokeAndWait(() -> { });
        ManagementView window = jude.getManagementView();
        try {
            SwingUtilities.invokeAndWait(() -> {
                JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
                UModelElementTable table = (UModelElementTable) find(store, "Requirements");
                int[] commits = new int[1];
                // Registered before any settings run, so it counts each rebuild's commit.
                store.addEntityStoreListener(e -> commits[0]++);
                assertTrue(window.getTreeView().selectObject(table));

                // Include sub packages; all hierarchy levels (the default) stays on.
                answerSettings("Include sub packages", true);
                new ActionAdapter("EditRequirementTableFromPrj").actionPerformed(null);
                // One commit and the sub-package style key set to "true". The table's
                // presentations, in stored order, are Top, Child, Deep.
                assertEquals(1, commits[0]);
                assertEquals("true", table.getStyleMap().get("table.subpackage.requirements.visibility"));
                assertEquals("[Top, Child, Deep]", rowNames(table));
                TableEditor editor = (TableEditor) AppContext.applicationContext.getCurrentEditor();
                assertSame(table, editor.getTable());
                JTable cells = findTable((Component) editor.getContent());
                // The editor shows the three rows sorted by name (Child, Deep, Top), so Top is at
                // index 2.
                assertEquals(3, cells.getRowCount());
                assertEquals("Child", cells.getValueAt(0, 1));
                assertEquals("Top", cells.getValueAt(2, 1));

                // One hierarchy level only: the nested requirement's row goes.
                answerSettings("All hierarchy levels", true);
                new ActionAdapter("EditRequirementTableFromPrj").actionPerformed(null);
                assertEquals(2, commits[0]);
                assertEquals("[Top, Deep]", rowNames(table));
                assertEquals(2, findTable((Component) editor.getContent()).getRowCount());

                // Cancel leaves the table as it was.
                answerSettings("Include sub packages", false);
                new ActionAdapter("EditRequirementTableFromPrj").actionPerformed(null);
                assertEquals(2, commits[0]);
                assertFalse(store.isInTransaction());
                assertEquals("[Top, Deep]", rowNames(table));
            });
        } finally {
            SwingUtilities.invokeAndWait(window::dispose);
            Project current = AppContext.projectManager.getCurrentProject();
            if (current != null) {
                AppContext.projectManager.closeProject(current);
            }
        }
    }

    /** 次に開く設定ダイアログで、見出し label のチェックを切り替えて OK (ok が false なら取り消し) を押す。 */
    private static void answerSettings(String label, boolean ok) {
        // The timer starts without a listener so the listener added next can refer to the timer
        // itself. It polls every 50 ms.
        Timer answer = new Timer(50, null);
        answer.addActionListener(e -> {
            // Looks for a showing RequirementTableSettingDialog and stops the timer first, so the
            // dialog is answered only once. It clicks the labelled checkbox, then OK or Cancel,
            // whose text comes from UIManager's OptionPane keys to match the look and feel.
            for (Window w : Window.getWindows()) {
                if (w instanceof RequirementTableSettingDialog && w.isShowing()) {
                    answer.stop();
                    button(w, label).doClick();
                    button(w, UIManager.getString(ok ? "OptionPane.okButtonText" : "OptionPane.cancelButtonText"))
                        .doClick();
                }
            }
        });
        answer.start();
    }

    /**
     * Depth-first search for the first AbstractButton whose text equals text; returns null when
     * none matches.
     */
    private static AbstractButton button(Component c, String text) {
        if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
            return (AbstractButton) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                AbstractButton b = button(child, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * Model names of the table's presentations in stored order, formatted by List.toString, for
     * example "[Top, Deep]".
     */
    private static String rowNames(UModelElementTable table) {
        List names = new ArrayList();
        for (Object p : table.getPresentations()) {
            names.add(((IUPresentation) p).getModel().getNameString());
        }
        return names.toString();
    }

    @Test
    void aNameTakenInTheNamespaceIsRefusedAndTheOldNameKept() throws Exception {
        // Saves the globals this test changes; the finally block puts them back. Running in batch
        // mode without launching the application, this test does not need a display.
        boolean batch = AppContext.isBatchMode();
        ProjectManager savedManager = AppContext.projectManager;
        ApplicationContext savedContext = AppContext.applicationContext;
        AppContext.setBatchMode(true);
        AppContext.projectManager = ProjectManager.getInstance();
        Project saved = AppContext.projectManager.getCurrentProject();
        try {
            // A new store whose root is registered as the project model, holding an empty table
            // placed in the root.
            JomtEntityStore store = new JomtEntityStore();
            AppContext.projectManager.setCurrentProject(new Project(store));
            store.beginTransaction();
            UModel root = new SimpleModel(store).createRootModel();
            store.addModel(JomtEntityStore.PROJECT_MODEL, root);
            UModelElementTableImp table = new UModelElementTableImp();
            store.add(table);
            new SimpleModelElement(store).setNamespace(root, table);
            store.commitTransaction();
            TableEditor[] current = new TableEditor[1];
            AppContext.applicationContext = new ApplicationContext();
            // The stub's getCurrentEditor returns current[0], which is filled on the event thread;
            // the create commands find their table editor through it.
            AppContext.applicationContext.setMainFrame(new ManagementView() {
                @Override
                protected ViewComponent createViewComponent() {
                    return null;
                }

                @Override
                public EditableElement getCurrentEditor() {
                    return current[0];
                }
            });
            JTable[] cells = new JTable[1];
            SwingUtilities.invokeAndWait(() -> {
                current[0] = new TableEditor(table, null);
                // Run twice, the command makes two requirements, both with empty names.
                CommandExecutor.getInstance().execute(new CreateFirstRequirementFromTableCommand());
                CommandExecutor.getInstance().execute(new CreateFirstRequirementFromTableCommand());
                cells[0] = findTable((Component) current[0].getContent());
                // The first row is renamed Speed; the check follows in the next block, after the
                // write-back has run.
                cells[0].setValueAt("Speed", 0, 1);
            });
            SwingUtilities.invokeAndWait(() -> {
                // The renamed first requirement now sorts after the unnamed second one.
                UClassifier second = (UClassifier) current[0].getRowValues().keySet().toArray()[0];
                assertEquals("", second.getNameString());
                // Giving it the name Speed as well clashes with the name already taken in the
                // namespace.
                cells[0].setValueAt("Speed", 0, 1);
            });
            SwingUtilities.invokeAndWait(() -> {
                // The rename is refused: the rows are still "" and "Speed", and no transaction is
                // left open.
                Object[] rows = current[0].getRowValues().keySet().toArray();
                assertEquals("", ((UModelElement) rows[0]).getNameString());
                assertEquals("Speed", ((UModelElement) rows[1]).getNameString());
                assertFalse(store.isInTransaction());
            });
        } finally {
            AppContext.applicationContext = savedContext;
            AppContext.projectManager.setCurrentProject(saved);
            AppContext.projectManager = savedManager;
            AppContext.setBatchMode(batch);
        }
    }

    /**
     * Depth-first search returning the first JTable under c, or null if there is none.
     */
    private static JTable findTable(Component c) {
        if (c instanceof JTable) {
            return (JTable) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                JTable t = findTable(child);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Walks the store's entities in iterator order and returns the first model element with
     * exactly that name, or null.
     */
    private static UModelElement find(JomtEntityStore store, String name) {
        for (Iterator it = store.entityIterator(); it.hasNext();) {
            Object o = it.next();
            if (o instanceof UModelElement && name.equals(((UModelElement) o).getNameString())) {
                return (UModelElement) o;
            }
        }
        return null;
    }

    /**
     * addStereotype is called on the same SimpleClassifier right after createClassifier. The first
     * test checks the result with ModelKindUtil.isRequirement.
     */
    private static UClassifier requirement(JomtEntityStore store, UNamespace owner, String name) {
        SimpleClassifier simple = new SimpleClassifier(store);
        UClassifier requirement = simple.createClassifier(owner, name);
        simple.addStereotype("requirement");
        return requirement;
    }

    /**
     * パッケージ Specs の下に、空の要求テーブル Requirements と、要求 Top (その下に要求 Child) と
     * サブパッケージ More (その下に要求 Deep) を持つプロジェクトを保存する。
     */
    private File saveTable() throws Exception {
        // Builds the whole project in one transaction, in a store of its own outside any current
        // project. It saves the store to requirements.asta in the temporary directory, and the
        // launch tests open that file.
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        // The root is registered as the store's project model.
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        UPackage specs = new SimplePackage(store).createPackage(root, "Specs");
        UClassifier top = requirement(store, specs, "Top");
        requirement(store, top, "Child");
        requirement(store, new SimplePackage(store).createPackage(specs, "More"), "Deep");
        UModelElementTableImp table = new UModelElementTableImp();
        store.add(table);
        // The table is placed in Specs, the namespace where the first test expects new
        // requirements to appear.
        new SimpleModelElement(store).setNamespace(specs, table);
        table.setNameString("Requirements");
        store.commitTransaction();
        File file = dir.resolve("requirements.asta").toFile();
        store.save(file.getPath());
        return file;
    }
}
