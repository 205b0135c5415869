/*
 * Checks that dropping several classifiers onto a timing diagram creates one lifeline per
 * classifier, each on a new classifier role based on it, in the order they were dropped, all in
 * one transaction. The test builds a root model, two classifiers, a timing diagram whose
 * collaboration holds an interaction, and a frame box sized 400 by 300 with no model, then runs
 * the drop command made by name through the command executor. setUp installs a fresh project on
 * the shared project manager and tearDown restores it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.FramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILifelinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTimingDiagram;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CreateClassifierRoleDnDCommandTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    /**
     * Raised by the store listener on each event after it is attached; the drop is expected to
     * produce exactly one.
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
        AppContext.projectManager.setCurrentProject(new Project(store));
    }

    @AfterEach
    void tearDown() {
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void droppedClassesBecomeLifelinesOfRolesBasedOnThemInDropOrder() {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UClassifier cart = new SimpleClassifier(store).createClassifier(root, "Cart");
        UClassifier payment = new SimpleClassifier(store).createClassifier(root, "Payment");
        // The timing diagram is created under the root model by the helper, and the collaboration
        // set on it next is where the new roles go.
        UTimingDiagram diagram = new SimpleTimingDiagram(store).createDiagram(root);
        UCollaborationImp collaboration = new UCollaborationImp();
        store.add(collaboration);
        UInteractionImp interaction = new UInteractionImp();
        store.add(interaction);
        collaboration.addInteraction(interaction);
        diagram.setCollaboration(collaboration);
        // The frame is given a size and added to the diagram with a null model; it is the only box
        // on the diagram before the drop.
        FramePresentation frame = new FramePresentation();
        store.add(frame);
        frame.setSize(400, 300);
        new SimpleDiagram(store, diagram).addPresentation(frame, null);
        store.commitTransaction();
        store.addEntityStoreListener(e -> commits++);

        // A LinkedHashSet keeps insertion order, so the command sees Cart before Payment; the
        // order checks below depend on that.
        Set dropped = new LinkedHashSet();
        dropped.add(cart);
        dropped.add(payment);
        CreateClassifierRoleDnDCommand cmd =
            (CreateClassifierRoleDnDCommand) CommandFactory.createCommand("CreateClassifierRoleDnD");
        cmd.setModels(dropped);
        cmd.setDiagram(diagram);
        // The drop point (50, 60) is where the command places the new lifelines.
        cmd.setLocation(new Pnt2d(50, 60));
        CommandExecutor.getInstance().execute(cmd);

        // Both lifelines and both roles are created in a single commit.
        assertEquals(1, commits);
        // Lifelines are chained through getNext from the first one, and the chain follows the drop
        // order: Cart, then Payment.
        ILifelinePresentation first = diagram.getFirstLifelinePresentation();
        assertSame(cart, first.getClassifierRole().getBase());
        assertSame(payment, first.getNext().getClassifierRole().getBase());
        assertEquals(2, diagram.getLifelinePresentations().size());
    }
}
