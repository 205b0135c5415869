/*
 * Loads a package's tagged values into the tagged value panel through a menu group, then edits one
 * cell. It runs in batch mode with a fresh store as the current project, and setUp and tearDown
 * save and restore the batch flag, the global manager and its project. The package carries two
 * values under one tag and one value under author, and author is expected in row 2, after both
 * hyperlink rows. Editing that cell must write to the model in a single commit and leave the other
 * rows of the shared tag alone.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TaggedValuePanelTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    private int commits;

    @BeforeEach
    void setUp() {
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
    void groupLoadsTheTaggedValuesAndAnEditedValueIsWrittenBack() {
        store.beginTransaction();
        UPackage pkg = new SimplePackage(store).createPackage(new SimpleModel(store).createRootModel(), "p");
        // Two values are added one after the other under the same tag.
        new SimpleModelElement(store, pkg).addTaggedValue("jude.hyperlink", "a");
        new SimpleModelElement(store, pkg).addTaggedValue("jude.hyperlink", "b");
        new SimpleModelElement(store, pkg).setTaggedValue("author", "ann");
        store.commitTransaction();
        // The listener is registered after the setup commit, so commits counts only what the table
        // edit causes.
        store.addEntityStoreListener(e -> commits++);

        DefaultTimingMenuGroup group = new DefaultTimingMenuGroup();
        TaggedValuePanel panel = new TaggedValuePanel();
        group.addPropertyPanel(panel);
        group.setTarget(pkg);
        // The table is reached through the panel's first child, a scroll pane, and its viewport.
        JTable table = (JTable) ((JScrollPane) panel.getComponent(0)).getViewport().getView();
        assertEquals("author", table.getValueAt(2, 0));
        assertEquals("ann", table.getValueAt(2, 1));

        // setValueAt on the table stands in for a user editing the value column of row 2.
        table.setValueAt("bob", 2, 1);
        assertEquals("bob", pkg.getTaggedValue("author").getValue().getBody());
        assertEquals(1, commits);
        assertEquals("bob", table.getValueAt(2, 1));
        // the other rows of one tag keep their values
        assertEquals("a", pkg.getTaggedValue("jude.hyperlink").getValue().getBody());
        assertEquals("a", table.getValueAt(0, 1));
    }
}
