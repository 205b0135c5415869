/*
 * Tests the dependency matrix: building a matrix diagram from the project through its settings
 * dialog, writing values into selected cells, the right-click menu on a cell, the Excel exports,
 * and how counted cells react when a dependency is removed. Every test starts from createProject's
 * store with classes Customer and Order and one dependency from Order to Customer, so the Order
 * row under the Customer column holds the count. Tests with dialogs run on the event thread and
 * answer each modal dialog from a Swing timer, finding widgets with find and click; they are
 * skipped without a display.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.jomt.Jude;
import JP.co.obnevio.caddies.jomt.jmodel.ICellPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.MatrixCellValueDialog;
import JP.co.obnevio.caddies.jomt.jview.MatrixExcelDialog;
import JP.co.obnevio.caddies.jomt.jview.MatrixSettingDialog;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;
import JP.co.obnevio.caddies.jomt.jview.StateView;
import JP.co.obnevio.caddies.matrix.MatrixUtilities;
import JP.co.obnevio.caddies.matrix.UMatrixDiagram;
import JP.co.obnevio.caddies.matrix.simpleMatrix.SimpleMatrixDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 依存のマトリクス: プロジェクトから作った図のセルに依存が数えられ、エディタで選んだセルに値を書け、
 * Excel へ書き出したシートにも依存が出ることを確かめる。
 */
class MatrixCommandsTest {

    @TempDir
    Path dir;

    /** クラス Customer, Order と、Order から Customer への依存を持つストア。 */
    private static JomtEntityStore createProject(UClassifier[] classes) {
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        // The array is filled in place, Customer at index 0 and Order at 1, so callers get the
        // classes back along with the store; this order fixes the rows and columns the tests
        // index.
        classes[0] = new SimpleClassifier(store).createClassifier(root, "Customer");
        classes[1] = new SimpleClassifier(store).createClassifier(root, "Order");
        // Order is the client and Customer the supplier of the only dependency.
        new SimpleDependency(store).createDependency(classes[1], classes[0]);
        store.commitTransaction();
        return store;
    }

    @Test
    void aMatrixCreatedFromTheProjectCountsTheDependencyAndTakesAValueInOneTransaction() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        File file = dir.resolve("orders.asta").toFile();
        // The project is saved to a file and the application is launched on it, so the matrix is
        // built inside a running main window.
        createProject(new UClassifier[2]).save(file.getPath());
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        ManagementView window = jude.getManagementView();
        try {
            SwingUtilities.invokeAndWait(() -> {
                // The settings dialog is modal: answer it from a timer that fires inside its event loop.
                Timer answer = new Timer(50, e -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof MatrixSettingDialog && w.isShowing()) {
                            ((Timer) e.getSource()).stop();
                            // The three combo boxes are set in the order they appear, Class, Class
                            // and the dependency relation, and the first check box is ticked
                            // before OK.
                            JComboBox[] combos = find(w, JComboBox.class, 3);
                            combos[0].setSelectedItem("Class");
                            combos[1].setSelectedItem("Class");
                            combos[2].setSelectedItem(MatrixUtilities.DEPENDENCY);
                            find(w, JCheckBox.class, 1)[0].setSelected(true);
                            click(w, javax.swing.UIManager.getString("OptionPane.okButtonText"));
                        }
                    }
                });
                answer.start();
                new ActionAdapter("CreateMatrixDiagramFromPrj").actionPerformed(null);
                answer.stop();

                assertTrue(AppContext.applicationContext.getCurrentEditor() instanceof StateView);
                StateView view = (StateView) AppContext.applicationContext.getCurrentEditor();
                UMatrixDiagram diagram = view.getDiagram();
                assertEquals("Crud diagram0", diagram.getNameString());
                assertEquals("Matrix", diagram.getDiagramType());
                // Rows Customer, Order, total; columns Customer, Order.
                assertEquals("1", view.getCellText(1, 0));
                assertTrue(MatrixUtilities.isAutoCell(diagram, 1, 0));
                // (0, 1), Customer to Order, has no dependency and is empty; total row 2 sums each
                // column, 1 under Customer and 0 under Order.
                assertEquals("", view.getCellText(0, 1));
                assertEquals("1", view.getCellText(2, 0));
                assertEquals("0", view.getCellText(2, 1));

                JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
                // Count before the edits; each accepted edit below is expected to add exactly one.
                long before = store.getOperationCount();
                JTable table = find((Container) view.getContentPanel(), JTable.class, 1)[0];
                // A selection of automatic cells only is refused (the message is silenced here).
                table.changeSelection(1, 0, false, false);
                boolean batch = AppContext.isBatchMode();
                AppContext.setBatchMode(true);
                SetMatrixValueCommand refused = new SetMatrixValueCommand();
                refused.setValue("X");
                CommandExecutor.getInstance().execute(refused);
                // Batch mode covers only the refused command; the later commands run with the flag
                // as it was before.
                AppContext.setBatchMode(batch);
                // The refusal leaves both the operation count and the automatic cell unchanged.
                assertEquals(before, store.getOperationCount());
                assertEquals("1", view.getCellText(1, 0));

                table.changeSelection(0, 1, false, false);
                SetMatrixValueCommand set = new SetMatrixValueCommand();
                set.setValue("R");
                CommandExecutor.getInstance().execute(set);
                // Writing R to the empty cell (0, 1) is one operation, makes the cell hand-written
                // and raises the Order column's total from 0 to 1, so the total counts hand values
                // too.
                assertEquals(before + 1, store.getOperationCount());
                assertEquals("R", ((ICellPresentation) diagram.getShowValueCell(0, 1)).getLabel());
                assertEquals("R", view.getCellText(0, 1));
                assertEquals("1", view.getCellText(2, 1));
                assertFalse(MatrixUtilities.isAutoCell(diagram, 0, 1));

                // Run by name with no value, the command asks for it in its dialog, filled with the
                // cell's text: Cancel leaves the cell, OK writes the typed value.
                String[] shown = new String[1];
                // Cancel runs first, so the dialog opens showing R in both rounds; only the OK
                // round adds an operation, which brings the count to before + 2.
                for (String button : new String[] {"OptionPane.cancelButtonText", "OptionPane.okButtonText"}) {
                    Timer dialog = new Timer(50, e -> {
                        for (Window w : Window.getWindows()) {
                            if (w instanceof MatrixCellValueDialog && w.isShowing()) {
                                ((Timer) e.getSource()).stop();
                                JTextField field = find(w, JTextField.class, 1)[0];
                                shown[0] = field.getText();
                                field.setText("CR");
                                click(w, javax.swing.UIManager.getString(button));
                            }
                        }
                    });
                    dialog.start();
                    // The command acts on the cell selected in the table, as the earlier runs
                    // show, so the cell is selected again each round.
                    table.changeSelection(0, 1, false, false);
                    new ActionAdapter("SetMatrixValue").actionPerformed(null);
                    dialog.stop();
                    assertEquals("R", shown[0]);
                }
                assertEquals(before + 2, store.getOperationCount());
                assertEquals("CR", view.getCellText(0, 1));
            });
        } finally {
            // Clean-up runs even when an assertion fails: the window is disposed on the event
            // thread and whatever project is current is closed.
            SwingUtilities.invokeAndWait(window::dispose);
            Project current = AppContext.projectManager.getCurrentProject();
            if (current != null) {
                AppContext.projectManager.closeProject(current);
            }
        }
    }

    @Test
    void theExcelExportHasTheDependencyOnItsSheet() throws Exception {
        // Only preferences are swapped here; the command is given its rows, columns and path
        // directly and is run without the executor or a dialog.
        PreferenceStore saved = AppContext.preferences;
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        try {
            UClassifier[] classes = new UClassifier[2];
            createProject(classes);
            File out = dir.resolve("out/matrix.xls").toFile();
            AllMatrixToExcelCommand command = new AllMatrixToExcelCommand();
            command.setRows(Arrays.asList(classes));
            command.setColumns(Arrays.asList(classes));
            command.setFilePath(out.getPath());
            command.execute();

            try (FileInputStream in = new FileInputStream(out); HSSFWorkbook book = new HSSFWorkbook(in)) {
                HSSFSheet sheet = book.getSheet(MatrixUtilities.DEPENDENCY);
                assertNotNull(sheet);
                // Column headers are on row 0 and row headers in column 0, so cell (2, 1) is row
                // Order, column Customer, and holds the count 1 as a number; Customer to Order at
                // (1, 2) stays blank, as does the same cell on the generalization sheet.
                assertEquals("Customer", sheet.getRow(0).getCell(1).getStringCellValue());
                assertEquals("Order", sheet.getRow(2).getCell(0).getStringCellValue());
                assertEquals(1.0, sheet.getRow(2).getCell(1).getNumericCellValue());
                assertEquals(CellType.BLANK, sheet.getRow(1).getCell(2).getCellType());
                assertEquals(CellType.BLANK,
                    book.getSheet(MatrixUtilities.GENERALIZATION).getRow(2).getCell(1).getCellType());
            }
        } finally {
            AppContext.preferences = saved;
        }
    }

    @Test
    void allMatricesGoToTheExcelFileGivenInTheExportDialog() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        PreferenceStore savedPreferences = AppContext.preferences;
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        ProjectManager savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        Project savedProject = AppContext.projectManager.getCurrentProject();
        // Preferences, manager, current project and application context are all swapped, and all
        // four are put back in finally before the file is read.
        AppContext.projectManager.setCurrentProject(new Project(createProject(new UClassifier[2])));
        ApplicationContext savedContext = AppContext.applicationContext;
        AppContext.applicationContext = new ApplicationContext();
        // The stub main frame builds no view component and returns no Frame, so no main window is
        // created for this test.
        AppContext.applicationContext.setMainFrame(new ManagementView() {
            @Override
            protected ViewComponent createViewComponent() {
                return null;
            }

            @Override
            public Frame getFrame() {
                return null;
            }
        });
        File out = dir.resolve("all.xls").toFile();
        try {
            SwingUtilities.invokeAndWait(() -> {
                Timer answer = new Timer(50, e -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof MatrixExcelDialog && w.isShowing()) {
                            ((Timer) e.getSource()).stop();
                            // The path goes into the dialog's first text field before OK, so the
                            // command writes to that file.
                            find(w, JTextField.class, 1)[0].setText(out.getPath());
                            click(w, javax.swing.UIManager.getString("OptionPane.okButtonText"));
                        }
                    }
                });
                answer.start();
                CommandExecutor.getInstance().execute(CommandFactory.createCommand("ExportAllMatrixtoExcel"));
                answer.stop();
            });
        } finally {
            AppContext.applicationContext = savedContext;
            AppContext.projectManager.setCurrentProject(savedProject);
            AppContext.projectManager = savedManager;
            AppContext.preferences = savedPreferences;
        }

        try (FileInputStream in = new FileInputStream(out); HSSFWorkbook book = new HSSFWorkbook(in)) {
            // The dependency count sits at row 2, column 1, as in the direct export.
            assertEquals(1.0, book.getSheet(MatrixUtilities.DEPENDENCY).getRow(2).getCell(1).getNumericCellValue());
        }
    }

    @Test
    void aRightClickOnAMatrixCellSelectsThatCellAndShowsTheEditorsPopupMenu() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        File file = dir.resolve("orders.asta").toFile();
        createProject(new UClassifier[2]).save(file.getPath());
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        ManagementView window = jude.getManagementView();
        try {
            JTable[] table = new JTable[1];
            SwingUtilities.invokeAndWait(() -> {
                Timer answer = new Timer(50, e -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof MatrixSettingDialog && w.isShowing()) {
                            ((Timer) e.getSource()).stop();
                            JComboBox[] combos = find(w, JComboBox.class, 3);
                            combos[0].setSelectedItem("Class");
                            combos[1].setSelectedItem("Class");
                            combos[2].setSelectedItem(MatrixUtilities.DEPENDENCY);
                            click(w, javax.swing.UIManager.getString("OptionPane.okButtonText"));
                        }
                    }
                });
                answer.start();
                new ActionAdapter("CreateMatrixDiagramFromPrj").actionPerformed(null);
                answer.stop();
                StateView view = (StateView) AppContext.applicationContext.getCurrentEditor();
                table[0] = find((Container) view.getContentPanel(), JTable.class, 1)[0];
                // The automatic cell (1, 0) is selected first, so the right-click on (0, 1) has to
                // move the selection.
                table[0].changeSelection(1, 0, false, false);
                // The press lands 2 pixels inside the cell's rectangle with button 3 and
                // popupTrigger set to true, which is how a right-click arrives.
                java.awt.Rectangle cell = table[0].getCellRect(0, 1, true);
                table[0].dispatchEvent(new java.awt.event.MouseEvent(table[0], java.awt.event.MouseEvent.MOUSE_PRESSED, 0,
                    java.awt.event.InputEvent.BUTTON3_DOWN_MASK, cell.x + 2, cell.y + 2, 1, true,
                    java.awt.event.MouseEvent.BUTTON3));
            });
            // Checked after invokeAndWait returns: the selection moved to (0, 1) alone, and the
            // open popup is the first element of the menu selection path.
            assertTrue(table[0].isCellSelected(0, 1));
            assertFalse(table[0].isCellSelected(1, 0));
            javax.swing.JPopupMenu menu = (javax.swing.JPopupMenu)
                javax.swing.MenuSelectionManager.defaultManager().getSelectedPath()[0];
            assertTrue(menu.isVisible());
            assertEquals("Set matrix value", ((javax.swing.JMenuItem) menu.getComponent(0)).getText());
            // The menu is hidden on the event thread before the window is disposed.
            SwingUtilities.invokeAndWait(() -> menu.setVisible(false));
        } finally {
            SwingUtilities.invokeAndWait(window::dispose);
            Project current = AppContext.projectManager.getCurrentProject();
            if (current != null) {
                AppContext.projectManager.closeProject(current);
            }
        }
    }

    @Test
    void aCountedCellIsEmptiedOnceItsDependencyIsDeletedAndAHandWrittenCellKeepsItsValue() {
        UClassifier[] classes = new UClassifier[2];
        JomtEntityStore store = createProject(classes);
        ProjectManager savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        Project savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        try {
            // The matrix is built directly, without the editor: header presentations for the two
            // classes are made once with true and once with false, cells come from
            // createValueCellPresentationsInDemo, and updateAllAutoCellValues fills the counted
            // cells before the commit.
            store.beginTransaction();
            IUPresentation[] headers = (IUPresentation[]) MatrixUtilities.setTotalPresentation(
                store, null, Arrays.asList(classes), true).toArray(new IUPresentation[0]);
            IUPresentation[] columns = (IUPresentation[]) MatrixUtilities.setTotalPresentation(
                store, null, Arrays.asList(classes), false).toArray(new IUPresentation[0]);
            SimpleMatrixDiagram simpleMatrix = new SimpleMatrixDiagram(store);
            UMatrixDiagram diagram = simpleMatrix.createDiagram(classes[0].getNamespace(), columns, headers,
                MatrixUtilities.createValueCellPresentationsInDemo(store, headers, columns));
            simpleMatrix.updateAllAutoCellValues();
            store.commitTransaction();
            // Rows Customer, Order, total; columns Customer, Order.
            assertEquals("1", ((ICellPresentation) diagram.getShowValueCell(1, 0)).getLabel());

            store.beginTransaction();
            // The only dependency is removed in its own transaction, and the matrix is not
            // refreshed here.
            new SimpleDependency(store, (UDependency) classes[1].getClientDependencys().get(0)).remove();
            store.commitTransaction();
            // The command writes R to cell (0, 1), given as {row, column}, and the same run brings
            // the automatic cells up to date, so (1, 0) loses both its count and its automatic
            // mark.
            UpdateMatrixValueCommand update = new UpdateMatrixValueCommand();
            update.setDiagram(diagram);
            update.setCells(new int[][] {{0, 1}});
            update.setValues(new String[] {"R"});
            update.execute();

            assertEquals("", ((ICellPresentation) diagram.getShowValueCell(1, 0)).getLabel());
            assertFalse(MatrixUtilities.isAutoCell(diagram, 1, 0));
            assertEquals("R", ((ICellPresentation) diagram.getShowValueCell(0, 1)).getLabel());
            // Totals: nothing is left under Customer, while the Order column counts the
            // hand-written R.
            assertEquals("0", ((ICellPresentation) diagram.getShowValueCell(2, 0)).getLabel());
            assertEquals("1", ((ICellPresentation) diagram.getShowValueCell(2, 1)).getLabel());

            // A value written by hand into a cell whose dependency is gone is kept.
            store.beginTransaction();
            // Recreating the dependency and refreshing makes (1, 0) automatic with 1 again; the
            // dependency is then removed in the same transaction, before any command runs.
            UDependency again = new SimpleDependency(store).createDependency(classes[1], classes[0]);
            simpleMatrix.updateAllAutoCellValues();
            new SimpleDependency(store, again).remove();
            store.commitTransaction();
            // The same command is reused with a new cell and value; U written by hand to (1, 0)
            // stays and is counted in the Customer total.
            update.setCells(new int[][] {{1, 0}});
            update.setValues(new String[] {"U"});
            update.execute();
            assertEquals("U", ((ICellPresentation) diagram.getShowValueCell(1, 0)).getLabel());
            assertEquals("1", ((ICellPresentation) diagram.getShowValueCell(2, 0)).getLabel());
        } finally {
            AppContext.projectManager.setCurrentProject(savedProject);
            AppContext.projectManager = savedManager;
        }
    }

    /**
     * Collects every component of the type anywhere under root, depth first, asserts at least
     * count were found and returns all of them, not only count; the array's element type is type,
     * so callers index it without casts.
     */
    private static <T> T[] find(Container root, Class<T> type, int count) {
        java.util.List<T> found = new java.util.ArrayList<>();
        collect(root, type, found);
        assertTrue(found.size() >= count, type.getSimpleName());
        return found.toArray((T[]) java.lang.reflect.Array.newInstance(type, 0));
    }

    /**
     * Every child that is a Container is searched, which includes every Swing component, so the
     * whole tree is walked.
     */
    private static <T> void collect(Container root, Class<T> type, java.util.List<T> found) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                collect((Container) c, type, found);
            }
        }
    }

    /**
     * Clicks the first button whose text equals text, and fails with an AssertionError when none
     * matches; the texts come from UIManager's OptionPane keys, so they follow the installed look
     * and feel and locale.
     */
    private static void click(Container root, String text) {
        for (AbstractButton b : find(root, AbstractButton.class, 1)) {
            if (text.equals(b.getText())) {
                b.doClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
