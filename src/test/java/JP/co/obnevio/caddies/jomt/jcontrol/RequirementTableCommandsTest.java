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
import JP.co.obnevio.caddies.jomt.jview.TableEditor;
import JP.co.obnevio.caddies.table.UModelElementTable;
import JP.co.obnevio.caddies.table.UModelElementTableImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Path;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 要求テーブル: ツリーで選んだ表をエディタで開き、最初の要求を表から作り、セルで書き換えた ID・名前・テキストを
 * 更新コマンドが要求に書き戻します。
 */
class RequirementTableCommandsTest {

    @TempDir
    Path dir;

    @Test
    void aRequirementMadeFromTheTableTakesTheEditedCellsOneFieldPerRun() throws Exception {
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
                assertTrue(window.getTreeView().selectObject(table));
                new ActionAdapter("OpenRequirementTableEditor").actionPerformed(null);
                TableEditor editor = (TableEditor) AppContext.applicationContext.getCurrentEditor();
                assertSame(table, editor.getTable());

                int[] commits = new int[1];
                store.addEntityStoreListener(e -> commits[0]++);
                new ActionAdapter("CreateFirstRequirementFromTable").actionPerformed(null);
                assertEquals(1, commits[0]);
                JTable cells = findTable((Component) editor.getContent());
                assertEquals(1, cells.getRowCount());
                UClassifier requirement = (UClassifier) editor.getRowValues().keySet().iterator().next();
                assertTrue(ModelKindUtil.isRequirement(requirement));
                assertSame(find(store, "Specs"), requirement.getNamespace());
                assertEquals(1, table.getPresentations().size());

                cells.setValueAt("R-1", 0, 0);
                cells.setValueAt("Speed", 0, 1);
                cells.setValueAt("Runs at 10 km/h", 0, 2);
                new ActionAdapter("RequirementTableUpdate").actionPerformed(null);
                assertEquals("R-1", ModelKindUtil.getRequirementId(requirement));
                assertEquals("", requirement.getNameString());
                new ActionAdapter("RequirementTableUpdate").actionPerformed(null);
                assertEquals("Speed", requirement.getNameString());
                assertEquals("", ModelKindUtil.getRequirementText(requirement));
                new ActionAdapter("RequirementTableUpdate").actionPerformed(null);
                assertEquals("Runs at 10 km/h", ModelKindUtil.getRequirementText(requirement));
                assertEquals(4, commits[0]);
                // Nothing left to write: the transaction is dropped, no commit.
                new ActionAdapter("RequirementTableUpdate").actionPerformed(null);
                assertEquals(4, commits[0]);
                assertFalse(store.isInTransaction());

                // Another requirement made from the selected row goes next to it.
                cells.setRowSelectionInterval(0, 0);
                new ActionAdapter("CreateRequirementFromTable").actionPerformed(null);
                assertEquals(2, cells.getRowCount());
                assertEquals(5, commits[0]);
            });
        } finally {
            SwingUtilities.invokeAndWait(window::dispose);
            Project current = AppContext.projectManager.getCurrentProject();
            if (current != null) {
                AppContext.projectManager.closeProject(current);
            }
        }
    }

    @Test
    void aNameTakenInTheNamespaceIsRefusedAndTheOldNameKept() {
        boolean batch = AppContext.isBatchMode();
        ProjectManager savedManager = AppContext.projectManager;
        ApplicationContext savedContext = AppContext.applicationContext;
        AppContext.setBatchMode(true);
        AppContext.projectManager = ProjectManager.getInstance();
        Project saved = AppContext.projectManager.getCurrentProject();
        try {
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
            current[0] = new TableEditor(table, null);
            CommandExecutor.getInstance().execute(new CreateFirstRequirementFromTableCommand());
            CommandExecutor.getInstance().execute(new CreateFirstRequirementFromTableCommand());
            JTable cells = findTable((Component) current[0].getContent());
            cells.setValueAt("Speed", 0, 1);
            CommandExecutor.getInstance().execute(new RequirementTableUpdateCommand());
            UClassifier second = (UClassifier) current[0].getRowValues().keySet().toArray()[1];

            cells.setValueAt("Speed", 1, 1);
            CommandExecutor.getInstance().execute(new RequirementTableUpdateCommand());
            assertEquals("", second.getNameString());
            assertFalse(store.isInTransaction());
        } finally {
            AppContext.applicationContext = savedContext;
            AppContext.projectManager.setCurrentProject(saved);
            AppContext.projectManager = savedManager;
            AppContext.setBatchMode(batch);
        }
    }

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

    private static UModelElement find(JomtEntityStore store, String name) {
        for (Iterator it = store.entityIterator(); it.hasNext();) {
            Object o = it.next();
            if (o instanceof UModelElement && name.equals(((UModelElement) o).getNameString())) {
                return (UModelElement) o;
            }
        }
        return null;
    }

    /** パッケージ Specs の下に空の要求テーブル Requirements を持つプロジェクトを保存する。 */
    private File saveTable() throws Exception {
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        UPackage specs = new SimplePackage(store).createPackage(root, "Specs");
        UModelElementTableImp table = new UModelElementTableImp();
        store.add(table);
        new SimpleModelElement(store).setNamespace(specs, table);
        table.setNameString("Requirements");
        store.commitTransaction();
        File file = dir.resolve("requirements.asta").toFile();
        store.save(file.getPath());
        return file;
    }
}
