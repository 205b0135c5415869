/*
 * Writes a spreadsheet with Apache POI and builds a model holding one requirement with ID R1. It
 * then runs ImportRequirementTableCommand on them through CommandExecutor. Before the run it swaps
 * the shared AppContext values for its own: batch mode, the Swing view factory, preferences in a
 * temporary file, the new project as current, and an ApplicationContext whose main frame is a
 * freshly built ManagementView. After the run it walks the root model's owned elements, separates
 * requirements from the requirement table, and checks both. The finally block puts every swapped
 * value back and disposes the view.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.table.UModelElementTable;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Excel の要求テーブルを取り込むと、ID の合う要求は名前と要求文が書き換わり、合わない行は要求になり、
 * 見出しの行は取り込まれず、表の題の次のセルの名前で要求テーブルが作られることを確かめる。
 */
class ImportRequirementTableCommandTest {

    @Test
    void rowsUpdateRequirementsByIdAndCreateTheOthers(@TempDir Path dir) throws Exception {
        // The command runs with a real ManagementView as the main frame, so a display is required.
        assumeFalse(GraphicsEnvironment.isHeadless());
        File excel = dir.resolve("requirements.xls").toFile();
        writeSheet(excel);

        JomtEntityStore store = new JomtEntityStore();
        Project project = new Project(store);
        // The shared values are saved first so that the finally block can restore them whatever
        // happens.
        PreferenceStore savedPreferences = AppContext.preferences;
        ApplicationContext savedContext = AppContext.applicationContext;
        Project savedProject = AppContext.projectManager.getCurrentProject();
        boolean savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        AppContext.projectManager.setCurrentProject(project);
        // A one-element array lets the lambda pass the view built on the event thread back to this
        // thread.
        ManagementView[] main = new ManagementView[1];
        SwingUtilities.invokeAndWait(() -> {
            main[0] = new ManagementView();
            main[0].buildView();
        });
        try {
            AppContext.applicationContext = new ApplicationContext();
            AppContext.applicationContext.setMainFrame(main[0]);
            // The starting model is built inside one store transaction, which is committed before
            // the command runs.
            store.beginTransaction();
            UModel root = new SimpleModel(store).createRootModel();
            store.addModel(JomtEntityStore.PROJECT_MODEL, root);
            SimpleClassifier simple = new SimpleClassifier(store);
            UClassifier login = simple.createClassifier(root, "Login");
            // The stereotype and tagged value mark Login as the requirement with ID R1, which row
            // 3 of the sheet matches.
            simple.addStereotype("requirement");
            simple.setTaggedValue("jude.require.id", "R1");
            store.commitTransaction();

            ImportRequirementTableCommand command = new ImportRequirementTableCommand();
            // Both the file and the path setters get the same spreadsheet path.
            command.setExcelFile(excel.getPath());
            command.setExcelPath(excel.getPath());
            CommandExecutor.getInstance().execute(command);

            List requirements = new ArrayList();
            UModelElementTable table = null;
            // The checks below rely on this walk listing the existing Login before the requirement
            // the import creates.
            for (Iterator i = root.getAllOwnedElements().iterator(); i.hasNext();) {
                Object owned = i.next();
                if (owned instanceof UClassifier && ModelKindUtil.isRequirement((UClassifier) owned)) {
                    requirements.add(owned);
                } else if (owned instanceof UModelElementTable) {
                    table = (UModelElementTable) owned;
                }
            }
            // Two, not three: the heading row adds nothing, row 3 updates Login instead of adding
            // another, and only the row with an empty ID becomes a new requirement.
            assertEquals(2, requirements.size());
            assertSame(login, requirements.get(0));
            // Login's name is replaced by the name column of its matching row, and its requirement
            // text by the text column.
            assertEquals("Sign in", login.getNameString());
            assertEquals("The user signs in", ModelKindUtil.getRequirementText(login));
            UClassifier logout = (UClassifier) requirements.get(1);
            assertEquals("Logout", logout.getNameString());
            assertEquals("The user signs out", ModelKindUtil.getRequirementText(logout));
            assertNotNull(table);
            // The table takes its name from the cell beside the title label in row 0.
            assertEquals("Login requirements", table.getNameString());
        } finally {
            // Everything swapped above is restored here; the view is disposed last, on the event
            // thread.
            AppContext.applicationContext = savedContext;
            AppContext.projectManager.setCurrentProject(savedProject);
            AppContext.preferences = savedPreferences;
            AppContext.setBatchMode(savedBatchMode);
            SwingUtilities.invokeAndWait(main[0]::dispose);
        }
    }

    /**
     * Builds the sheet. Row 0 holds the table-title label from SystemSettings, with the table name
     * in the next cell, and row 1 stays empty. Row 2 holds the ID, name and text labels, and rows
     * 3 and 4 hold one requirement each, the second with an empty ID. Try-with-resources closes
     * the stream once the workbook is written.
     */
    private static void writeSheet(File file) throws Exception {
        HSSFWorkbook book = new HSSFWorkbook();
        HSSFSheet sheet = book.createSheet("requirements");
        HSSFRow title = sheet.createRow(0);
        title.createCell(0).setCellValue(SystemSettings.getRequirementTableTitleLabel());
        title.createCell(1).setCellValue("Login requirements");
        writeRow(sheet, 2, SystemSettings.getRequirementIdLabel(), SystemSettings.getRequirementNameLabel(),
                SystemSettings.getRequirementTextLabel());
        writeRow(sheet, 3, "R1", "Sign in", "The user signs in");
        writeRow(sheet, 4, "", "Logout", "The user signs out");
        try (OutputStream out = new FileOutputStream(file)) {
            book.write(out);
        }
    }

    /**
     * Creates the row at index and puts the ID, name and text in columns 0, 1 and 2.
     */
    private static void writeRow(HSSFSheet sheet, int index, String id, String name, String text) {
        HSSFRow row = sheet.createRow(index);
        row.createCell(0).setCellValue(id);
        row.createCell(1).setCellValue(name);
        row.createCell(2).setCellValue(text);
    }
}
