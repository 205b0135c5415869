/*
 * Checks that a mind-map link command draws a line between two topics without creating a model
 * element, and that a link from a topic to itself is refused. setUp turns on batch mode, installs
 * the ProjectManager singleton and gives it a fresh Project over a new store. tearDown puts each
 * saved global back, so AppContext state does not carry over into other tests.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jmodel.BinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagramImp;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CreateMMLinkCommandTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    @BeforeEach
    void setUp() {
        // The previous value is kept first so that tearDown can restore it.
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        store = new JomtEntityStore();
        // Saved before the field is overwritten, because tearDown needs the manager that was
        // installed before this test.
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        // The Project wraps this test's store, and the assertions later read that same store.
        AppContext.projectManager.setCurrentProject(new Project(store));
    }

    @AfterEach
    void tearDown() {
        // The current project is restored on the singleton while it is still installed, and only
        // then is the earlier manager put back.
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void linkBetweenTwoTopicsIsDrawnWithoutAModelAndASelfLinkIsRefused() {
        // The diagram and both topics are built in one transaction, and each topic is placed on
        // the diagram through SimpleDiagram.
        store.beginTransaction();
        UMindMapDiagramImp diagram = new UMindMapDiagramImp();
        store.add(diagram);
        MMTopicPresentation idea = new MMTopicPresentation();
        MMTopicPresentation detail = new MMTopicPresentation();
        store.add(idea);
        store.add(detail);
        SimpleDiagram simple = new SimpleDiagram(store, diagram);
        simple.addPresentation(idea, null);
        simple.addPresentation(detail, null);
        store.commitTransaction();
        // The count is taken after the commit so that it can show the refused self-link added
        // nothing.
        int before = diagram.getPresentations().size();

        // Source and target are the same topic, so the presentation count must stay equal to
        // before.
        CreateMMLinkCommand self = new CreateMMLinkCommand();
        self.setDiagram(diagram);
        self.setPresentation(new BinaryRelationPresentation());
        self.setSourcePresentation(idea);
        self.setTargetPresentation(idea);
        CommandExecutor.getInstance().execute(self);
        assertEquals(before, diagram.getPresentations().size());

        CreateMMLinkCommand link = new CreateMMLinkCommand();
        BinaryRelationPresentation line = new BinaryRelationPresentation();
        link.setDiagram(diagram);
        link.setPresentation(line);
        link.setSourcePresentation(idea);
        link.setTargetPresentation(detail);
        CommandExecutor.getInstance().execute(link);

        // No transaction may be left open once the command has run.
        assertFalse(store.isInTransaction());
        assertTrue(diagram.getPresentations().contains(line));
        // A mind-map link has no model, so neither the line nor the command reports a created
        // element.
        assertNull(line.getModel());
        assertNull(link.getCreatedElement());
        assertSame(idea, line.getSourcePresentation());
        assertSame(detail, line.getTargetPresentation());
    }
}
