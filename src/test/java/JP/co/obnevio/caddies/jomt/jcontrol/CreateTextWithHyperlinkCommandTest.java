/*
 * Checks that the command made by the name "CreateTextWithHyperlink" puts a text presentation on a
 * plain diagram together with its one hyperlink, in a single store transaction. The AppContext
 * batch mode, project manager and current project are swapped in setUp and restored in tearDown.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.HyperlinkUtil;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.TextPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CreateTextWithHyperlinkCommandTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    /**
     * Bumped by the listener the test adds once its diagram is committed, so only the command's
     * events are counted.
     */
    private int commits;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        // The project is built on the test's own store, which is what the executed command writes
        // into.
        AppContext.projectManager.setCurrentProject(new Project(store));
    }

    @AfterEach
    void tearDown() {
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void textIsPutOnTheDiagramWithItsHyperlinkInOneTransaction() {
        // The diagram is built and committed inside the test body, before the listener exists, so
        // its setup events are not counted.
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        new SimpleDiagram(store, diagram).setNamespace(root, diagram);
        store.commitTransaction();
        store.addEntityStoreListener(e -> commits++);

        TextPresentation text = new TextPresentation();
        Hyperlink link = new Hyperlink();
        // The hyperlink is already owned by the text and has its type and name before the command
        // sees it; the command receives the text, the diagram and the link separately.
        link.setOwner(text);
        link.setType("url");
        link.setName("https://example.org/spec");
        CreateTextWithHyperlinkCommand cmd =
            (CreateTextWithHyperlinkCommand) CommandFactory.createCommand("CreateTextWithHyperlink");
        cmd.setTextPresentation(text);
        cmd.setDiagram(diagram);
        cmd.setHyperlink(link);
        CommandExecutor.getInstance().execute(cmd);

        // A single event means the text and its link were committed in one transaction.
        assertEquals(1, commits);
        assertTrue(diagram.getPresentations().contains(text));
        // The text is read back through HyperlinkUtil; it must carry exactly one link, with the
        // name set above.
        List<Hyperlink> links = HyperlinkUtil.getHyperlinks(text);
        assertEquals(1, links.size());
        assertEquals("https://example.org/spec", links.get(0).getName());
    }
}
