/*
 * Builds a mind map diagram in a fresh store, attaches one hyperlink of type url to it, and sets
 * the map as the target of the traceability map group. The hyperlink panel is found as the group's
 * last property panel, and the last tab is expected to be titled Hyperlinks. The panel's table
 * should show the link name in column 0 and its type in column 1. Preferences are pointed at a
 * file in a temporary directory, and the current project is restored in finally.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.HyperlinkUtil;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagramImp;

import java.nio.file.Path;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * トレーサビリティマップのプロパティパネルの組: 最後のタブがマップのハイパーリンクを並べます。
 */
class TraceabilityMapMenuGroupTest {

    @Test
    void theHyperlinkTabListsTheMapsLinksByNameAndType(@TempDir Path dir) {
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        ProjectManager manager = ProjectManager.getInstance();
        Project saved = manager.getCurrentProject();
        JomtEntityStore store = new JomtEntityStore();
        manager.setCurrentProject(new Project(store));
        try {
            store.beginTransaction();
            UModel root = new SimpleModel(store).createRootModel();
            UMindMapDiagramImp map = new UMindMapDiagramImp();
            // The diagram is added to the store and then placed in the root model's namespace, all
            // inside one transaction.
            store.add(map);
            new SimpleDiagram(store, map).setNamespace(root, map);
            // Type and name are set before the commit, so the panel sees the complete link when
            // the target is set.
            Hyperlink link = HyperlinkUtil.createHyperlink(map);
            link.setType("url");
            link.setName("https://example.org/spec");
            store.commitTransaction();

            TraceabilityMapMenuGroup group = new TraceabilityMapMenuGroup();
            group.setTarget(map);
            // The last property panel is cast to the hyperlink panel, matching the last tab
            // checked next.
            HyperlinkPanel panel = (HyperlinkPanel) group.getPropertyPanels().get(group.getPropertyPanels().size() - 1);
            assertEquals("Hyperlinks", group.getTitleAt(group.getTabCount() - 1));
            JTable table = (JTable) ((JScrollPane) panel.getComponent(0)).getViewport().getView();
            assertEquals(1, table.getRowCount());
            assertEquals("https://example.org/spec", table.getValueAt(0, 0));
            assertEquals("url", table.getValueAt(0, 1));
        } finally {
            manager.setCurrentProject(saved);
        }
    }
}
