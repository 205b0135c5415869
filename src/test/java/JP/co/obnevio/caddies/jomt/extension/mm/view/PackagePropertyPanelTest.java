/*
 * Checks that a package property panel shows a package's name and its namespace's name, and that
 * editing the name field renames the package. The rename is sent by firing the field's action, and
 * must arrive in exactly one committed transaction. setUp turns on batch mode and makes a new
 * Project over a fresh store the current project. It first saves the previous manager, project and
 * batch flag, so tearDown can put them back in reverse order. A store listener counts commits, so
 * each assertion on the counter shows how many transactions an edit produced.
 */
package JP.co.obnevio.caddies.jomt.extension.mm.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PackagePropertyPanelTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    /**
     * Incremented by the store listener, which is registered only after the model is built, so the
     * setup transaction never counts.
     */
    private int commits;

    @BeforeEach
    void setUp() {
        // The previous flag is read before it is changed so tearDown can restore it.
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
    }

    @AfterEach
    void tearDown() {
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void editedNameIsWrittenBackInOneTransactionAndADuplicateIsRefused() {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        root.setName(new UName("root"));
        UPackage a = new SimplePackage(store).createPackage(root, "a");
        new SimplePackage(store).createPackage(root, "b");
        store.commitTransaction();
        // Added after commitTransaction, so from here on every store notification is one commit
        // made by the panel.
        store.addEntityStoreListener(e -> commits++);

        PackagePropertyPanel panel = new PackagePropertyPanel();
        // setTarget fills the field with the package's own name and the label with the name of its
        // namespace, the root model here.
        panel.setTarget(a);
        assertEquals("a", panel.nameField.getText());
        assertEquals("root", panel.namespaceLabel.getText());

        // selectAll followed by replaceSelection swaps the whole text as typing would;
        // postActionEvent then fires the field's action listeners, as pressing Enter does.
        panel.nameField.selectAll();
        panel.nameField.replaceSelection("renamed2");
        panel.nameField.postActionEvent();
        assertEquals("renamed2", a.getNameString());
        assertEquals(1, commits);
        assertFalse(store.isInTransaction());

        // 同じ名前空間の同じ種類の名前は拒まれ、取り消されて欄はモデルの名前に戻る
        panel.nameField.selectAll();
        // "b" is the name of the sibling package created in setup, so this rename clashes; the
        // counter staying at 1 shows the refused edit left no commit behind.
        panel.nameField.replaceSelection("b");
        panel.nameField.postActionEvent();
        assertEquals("renamed2", a.getNameString());
        assertEquals("renamed2", panel.nameField.getText());
        assertEquals(1, commits);
        assertFalse(store.isInTransaction());
    }
}
