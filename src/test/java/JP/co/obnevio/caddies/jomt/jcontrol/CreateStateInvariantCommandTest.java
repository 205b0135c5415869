/*
 * Tests the command made by the name "CreateStateInvariant" on a sequence diagram that has one
 * lifeline. setUp builds the model in one committed transaction. Each test then adds a listener
 * that counts store events, runs the command through CommandExecutor, and checks what reached the
 * interaction, the lifeline and the diagram. The AppContext globals (batch mode, project manager,
 * current project) are swapped in setUp and put back in tearDown, so other tests in the same
 * process see them unchanged.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.StateInvariantPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.TerminationPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagramImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariant;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CreateStateInvariantCommandTest {

    private JomtEntityStore store;

    /**
     * The saved* fields hold the AppContext values found before setUp replaced them; tearDown
     * writes them back.
     */
    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    /**
     * Bumped by a listener that each test adds after its own fixture is committed, so only events
     * from the command under test are counted.
     */
    private int commits;

    /**
     * Shared fixture: the diagram's collaboration owns interaction, whose fragments receive a
     * created invariant, and lifeline is the only presentation the command is told to cover.
     */
    private USequenceDiagramImp diagram;

    private UInteractionImp interaction;

    private ClassifierRolePresentation lifeline;

    @BeforeEach
    void setUp() {
        // The old batch mode is kept before it is forced on, so tearDown can restore it whatever
        // it was.
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        // The whole fixture goes into one transaction that is committed before any listener
        // exists, so building it adds nothing to commits.
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        diagram = new USequenceDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        UCollaborationImp collaboration = new UCollaborationImp();
        store.add(collaboration);
        interaction = new UInteractionImp();
        store.add(interaction);
        collaboration.addInteraction(interaction);
        diagram.setCollaboration(collaboration);
        UClassifierRole role = PresentationInitializer.createClassifierRole(store, collaboration, null);
        lifeline = new ClassifierRolePresentation();
        store.add(lifeline);
        simpleDiagram.addPresentation(lifeline, role);
        // The lifeline sits at x 100, y 30; the termination in the second test uses the same x,
        // lower down at y 200.
        lifeline.setLocation(new Pnt2d(100, 30));
        store.commitTransaction();
    }

    @AfterEach
    void tearDown() {
        // The current project is put back on the manager installed for the test before the old
        // manager is restored, because setUp set the project on that test manager.
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    /**
     * Builds the command but does not run it. The cast holds only if the factory maps this name to
     * a CreateInteractionFragmentCommand. y is the vertical position asked for, label is the
     * presentation the command fills, and the covered list holds just the fixture lifeline.
     */
    private CreateInteractionFragmentCommand invariantAt(double y, StateInvariantPresentation label) {
        CreateInteractionFragmentCommand cmd = (CreateInteractionFragmentCommand)
            CommandFactory.createCommand("CreateStateInvariant");
        List covered = new ArrayList();
        covered.add(lifeline);
        cmd.setCoveredPresentations(covered);
        cmd.setPresentation(label);
        cmd.setLocationY(y);
        cmd.setDiagram(diagram);
        return cmd;
    }

    @Test
    void stateInvariantCoversTheLifelineAndIsShownByItsLabelInOneTransaction() {
        store.addEntityStoreListener(e -> commits++);
        StateInvariantPresentation label = new StateInvariantPresentation();

        CommandExecutor.getInstance().execute(invariantAt(120, label));

        // A single event means the invariant, its covering and the label were committed together,
        // not in separate transactions.
        assertEquals(1, commits);
        // The command sets the label's model to the state invariant it created; that is how the
        // test reaches the new element.
        UStateInvariant invariant = (UStateInvariant) label.getModel();
        assertTrue(interaction.getFragments().contains(invariant));
        assertTrue(invariant.getCovereds().contains(lifeline.getModel()));
        assertTrue(diagram.getPresentations().contains(label));
    }

    @Test
    void noStateInvariantBelowTheLifelinesTermination() {
        // The termination is built and committed before the listener is added, so its events do
        // not count against the command.
        store.beginTransaction();
        TerminationPresentation termination = new TerminationPresentation();
        store.add(termination);
        new SimpleDiagram(store, diagram).addPresentation(termination, null);
        termination.setLocation(new Pnt2d(100, 200));
        // addServer ties the termination at y 200 to the lifeline; the command below then asks for
        // y 250, which lies past that end.
        termination.addServer(lifeline);
        store.commitTransaction();
        store.addEntityStoreListener(e -> commits++);
        StateInvariantPresentation label = new StateInvariantPresentation();

        CommandExecutor.getInstance().execute(invariantAt(250, label));

        // Below the termination the command commits nothing: no event, no model on the label and
        // no fragment in the interaction.
        assertEquals(0, commits);
        assertNull(label.getModel());
        assertTrue(interaction.getFragments().isEmpty());
    }
}
