/*
 * Checks that a TraceabilityMapPropertiesPanel aimed at a mind map diagram writes a clicked
 * display flag into the map's style, fills an unset maximum width from the preferences, and
 * refuses a hierarchy depth outside 1..50 while keeping the stored one. setUp saves and replaces
 * global AppContext state: batch mode, preferences backed by a file in the temp directory, and the
 * project manager, whose current project is set to one on a fresh store. tearDown puts all four
 * back.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.ModelUpdateTextField;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagramImp;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceabilityMapPropertiesPanelTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private PreferenceStore savedPreferences;

    private boolean savedBatchMode;

    /**
     * Counts store listener events; the listener is added only after the setup transaction, so the
     * count holds just the panel's commits.
     */
    private int commits;

    @BeforeEach
    void setUp(@TempDir Path dir) {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        savedPreferences = AppContext.preferences;
        // The preferences file lives in the JUnit temp directory, so the user's real preferences
        // are not touched.
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
    }

    @AfterEach
    void tearDown() {
        // The current project is reset on the test's manager before the saved manager is put back,
        // because this call goes through AppContext.projectManager.
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.preferences = savedPreferences;
        AppContext.setBatchMode(savedBatchMode);
    }

    /** the panel's components of the given type in screen order */
    private static List collect(Container container, Class type, List result) {
        // Depth first: a matching component is added and not searched further, while any other
        // container is searched, so the result follows the component tree's order.
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                result.add(c);
            } else if (c instanceof Container) {
                collect((Container) c, type, result);
            }
        }
        return result;
    }

    @Test
    void displayFlagIsWrittenToTheMapStyleAndABadHierarchyKeepsTheStoredOne() {
        UMindMapDiagramImp map = new UMindMapDiagramImp();
        store.beginTransaction();
        store.add(map);
        map.setNameString("Trace");
        map.addStyleMap("req.show.topic.hierarchy", "3");
        store.commitTransaction();
        store.addEntityStoreListener(e -> commits++);

        TraceabilityMapPropertiesPanel panel = new TraceabilityMapPropertiesPanel();
        panel.setTarget(map);
        assertEquals("Trace", panel.nameField.getText());
        List boxes = collect(panel, JCheckBox.class, new ArrayList());
        // name, hierarchy, maximum width
        List fields = collect(panel, ModelUpdateTextField.class, new ArrayList());
        // the check boxes in screen order: depend to, depend by, relation, diagram, ...
        JCheckBox diagramCheck = (JCheckBox) boxes.get(3);
        // Index 3 follows the screen order noted above: depend to, depend by, relation, diagram.
        assertFalse(diagramCheck.isSelected());

        diagramCheck.doClick();
        assertTrue(StyleSupport.getValueBoolean(map, "req.show.diagram"));
        assertEquals("false", StyleSupport.getValueString(map, "req.show.relation"));
        // the unset maximum width is taken from the preferences
        assertEquals("200", StyleSupport.getValueString(map, "req.show.topic.max.width"));
        // One click gives one commit, even though the diagram, relation and maximum width keys are
        // all written.
        assertEquals(1, commits);

        // a hierarchy outside 1..50 is refused and the stored value is written back unchanged
        panel.setTarget(map);
        ((ModelUpdateTextField) fields.get(1)).setText("51");
        ((JCheckBox) boxes.get(0)).doClick();
        // Field 1 is the hierarchy field. Clicking the depend-to box makes the panel write the
        // style again: 51 is above 50, so "3" stays, depend.to becomes true, and the second commit
        // is counted.
        assertEquals("3", StyleSupport.getValueString(map, "req.show.topic.hierarchy"));
        assertTrue(StyleSupport.getValueBoolean(map, "req.show.depend.to"));
        assertEquals(2, commits);
    }
}
