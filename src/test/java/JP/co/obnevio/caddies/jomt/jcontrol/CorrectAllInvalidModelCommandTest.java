/*
 * Builds small broken models in a fresh store and checks that the CorrectAllInvalidModel%false
 * command, run by name through the command executor, mends each one. setUp swaps the batch mode,
 * application context, project manager and current project held statically in AppContext for test
 * values, and tearDown puts the saved ones back, so every test works against its own store.
 * State-chart tests call the transition() helper inside a transaction they open themselves.
 * Sequence-diagram tests build Lifelines, whose constructor and calls manage their own
 * transactions. Each test then breaks links directly before calling run().
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.MessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.TransitionPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagramImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UActionImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UArgument;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UArgumentImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.USignalImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UGuardImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagramImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraintImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTransition;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * CorrectAllInvalidModel%false (no confirmation): each kind of broken model that one of the
 * correction steps it runs mends.
 */
class CorrectAllInvalidModelCommandTest {

    /**
     * Fresh for every test; each element a test builds is added here, and assertions such as
     * store.contains read it after the command has run.
     */
    private JomtEntityStore store;

    /**
     * Values found in AppContext before the test, kept only so tearDown can put them back.
     */
    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private boolean savedBatchMode;

    /**
     * Root model made in setUp; the diagrams and classifiers of every test are placed in it.
     */
    private UModel root;

    @BeforeEach
    void setUp() {
        // Batch mode is switched on for every test, and its earlier value is saved first so
        // tearDown can restore it.
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        savedContext = AppContext.applicationContext;
        AppContext.applicationContext = new ApplicationContext();
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        // The manager from getInstance() is installed, and the project it held is saved before
        // being replaced.
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        // run() passes no project to the command it builds, so the project made current here is
        // the one the tests expect it to correct.
        AppContext.projectManager.setCurrentProject(new Project(store));
        // The root is created and committed before any test starts, so each test opens its own
        // transaction afterwards.
        store.beginTransaction();
        root = new SimpleModel(store).createRootModel();
        store.commitTransaction();
    }

    @AfterEach
    void tearDown() {
        // The saved project goes back onto the manager it was read from, before that manager is
        // itself swapped back.
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.applicationContext = savedContext;
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void aTransitionsGuardEffectAndTriggerMissingFromTheStoreAreStoredAgain() {
        store.beginTransaction();
        UTransition transition = transition();
        // Guard, effect and trigger are attached to the transition but never added to the store,
        // which is the broken state the command must mend.
        UGuardImp guard = new UGuardImp();
        UActionImp effect = new UActionImp();
        USignalImp trigger = new USignalImp();
        transition.setGuard(guard);
        transition.setEffect(effect);
        transition.setTrigger(trigger);
        store.commitTransaction();

        run();

        assertTrue(store.contains(guard));
        assertTrue(store.contains(effect));
        assertTrue(store.contains(trigger));
    }

    @Test
    void statesAndTheirTransitionsListEachOtherAgain() {
        store.beginTransaction();
        UTransition t = transition();
        UStateVertex a = t.getSource();
        UStateVertex b = t.getTarget();
        store.commitTransaction();
        // Changed after commit and without matching back links: A no longer lists t as outgoing,
        // and B wrongly lists it as outgoing too.
        a.getOutgoings().remove(t);
        b.getOutgoings().add(t);

        run();

        // Expected: t is back in A's outgoings, gone from B's outgoings, and still among B's
        // incomings.
        assertEquals(List.of(t), a.getOutgoings());
        assertEquals(List.of(), b.getOutgoings());
        assertEquals(List.of(t), b.getIncomings());
    }

    @Test
    void anArgumentSharedByTwoMessagesIsCopiedForTheSecond() {
        Lifelines l = new Lifelines();
        UAction first = l.call(150).getMessage().getAction();
        UAction second = l.call(250).getMessage().getAction();
        store.beginTransaction();
        // The argument is stored and added properly to the first message's action; the second
        // action gets the same object only through a raw list add.
        UArgumentImp shared = new UArgumentImp();
        store.add(shared);
        first.addActualArgument(shared);
        store.commitTransaction();
        second.getActualArguments().add(shared);

        run();

        UArgument one = (UArgument) first.getActualArguments().get(0);
        UArgument two = (UArgument) second.getActualArguments().get(0);
        assertNotEquals(one.getId(), two.getId());
        // Either message may keep the original object; the test only requires that one does and
        // that the other holds a stored copy with its own id.
        assertTrue(one == shared || two == shared);
        assertTrue(store.contains(one) && store.contains(two));
    }

    @Test
    void aConstraintOnNothingIsDeletedAndAnElementForgetsAConstraintOnAnother() {
        store.beginTransaction();
        UClassifier a = new SimpleClassifier(store).createClassifier(root, "A");
        UClassifier b = new SimpleClassifier(store).createClassifier(root, "B");
        // empty constrains nothing; onB is attached properly to B and then listed by A as well,
        // with no matching link back.
        UConstraintImp empty = new UConstraintImp();
        store.add(empty);
        UConstraintImp onB = new UConstraintImp();
        store.add(onB);
        b.addConstraint(onB);
        store.commitTransaction();
        a.getConstraints().add(onB);

        run();

        // The empty constraint is deleted, A drops onB, and onB still constrains only B and sits
        // in the root namespace.
        assertFalse(store.contains(empty));
        assertEquals(List.of(), a.getConstraints());
        assertEquals(List.of(b), onB.getConstrainedElements());
        assertSame(root, onB.getNamespace());
    }

    @Test
    void aPresentationLeftOnADeletedDiagramIsRemoved() {
        store.beginTransaction();
        UClassifier a = new SimpleClassifier(store).createClassifier(root, "A");
        // The diagram is never added to the store, so the presentation points at a diagram the
        // store does not hold.
        UDiagramImp gone = new UDiagramImp();
        ClassifierPresentation p = new ClassifierPresentation();
        store.add(p);
        p.setDiagram(gone);
        p.setModel(a);
        a.addPresentation(p);
        store.commitTransaction();

        run();

        assertFalse(store.contains(p));
        // Removal must also leave the presentation invalid, not just take it out of the store.
        assertFalse(p.isValid());
    }

    @Test
    void anActivationDropsAMessageEndingElsewhereAndAHalfLink() {
        Lifelines l = new Lifelines();
        MessagePresentation first = l.call(150);
        MessagePresentation second = l.call(250);
        // Each call's target is the activation on the second lifeline where that message ends.
        IActivationPresentation b1 = (IActivationPresentation) first.getTargetPresentation();
        IActivationPresentation b2 = (IActivationPresentation) second.getTargetPresentation();
        // b1 is made to list the second message, which ends at b2, and to list b2 as nested, while
        // b2 does not name b1 back.
        b1.getAllIncomeMessages().add(second);
        b1.getAllRightActivations().add(b2);

        run();

        // b1 keeps only its own message and drops the one-sided nesting, while b2 keeps the second
        // message.
        assertEquals(List.of(first), b1.getAllIncomeMessages());
        assertEquals(List.of(), b1.getAllRightActivations());
        assertEquals(List.of(second), b2.getAllIncomeMessages());
    }

    @Test
    void anActivationNestedInTwoActivationsKeepsTheFirst() {
        Lifelines l = new Lifelines();
        IActivationPresentation b1 = (IActivationPresentation) l.call(150).getTargetPresentation();
        IActivationPresentation b2 = (IActivationPresentation) l.call(250).getTargetPresentation();
        IActivationPresentation b3 = (IActivationPresentation) l.call(350).getTargetPresentation();
        store.beginTransaction();
        // b3 is nested, with links both ways, under b1 and then b2; b1 comes first in this loop,
        // so it is the parent expected to be kept.
        for (IActivationPresentation parent : Arrays.asList(b1, b2)) {
            b3.addLeftActivation(parent);
            parent.addRightActivation(b3);
        }
        store.commitTransaction();

        run();

        assertEquals(List.of(b1), b3.getAllLeftActivation());
        assertEquals(List.of(b3), b1.getAllRightActivations());
        // The second parent must also forget b3, or a one-sided link would remain.
        assertEquals(List.of(), b2.getAllRightActivations());
    }

    /** a transition from A to B on a state chart diagram */
    private UTransition transition() {
        // Callers open and commit the transaction around this helper; it only adds elements to the
        // store.
        UStateChartDiagramImp diagram = new UStateChartDiagramImp();
        store.add(diagram);
        new SimpleDiagram(store, diagram).setNamespace(root, diagram);
        diagram.setDiagramType("StateChart Diagram");
        UState a = new SimpleState(store).createState("A");
        UState b = new SimpleState(store).createState("B");
        // The transition also gets a presentation on the state chart diagram, so it is drawn on a
        // stored diagram before a test breaks it.
        UTransition t = new SimpleTransition(store).createTransition(null, new UStateVertex[] {a, b});
        TransitionPresentation p = new TransitionPresentation();
        store.add(p);
        new SimpleDiagram(store, diagram).addPresentation(p, t);
        return t;
    }

    /** two lifelines on a sequence diagram, joined by calls made as the editor makes them */
    private class Lifelines {

        /**
         * One sequence diagram shared by both lifelines and by every message made through call().
         */
        private final USequenceDiagramImp diagram = new USequenceDiagramImp();

        private final ClassifierRolePresentation a;

        private final ClassifierRolePresentation b;

        /**
         * Opens and commits its own transaction, so tests build Lifelines before opening theirs.
         */
        Lifelines() {
            store.beginTransaction();
            store.add(diagram);
            new SimpleDiagram(store, diagram).setNamespace(root, diagram);
            diagram.setDiagramType("Sequence Diagram");
            UCollaborationImp collaboration = new UCollaborationImp();
            store.add(collaboration);
            UInteractionImp interaction = new UInteractionImp();
            store.add(interaction);
            collaboration.addInteraction(interaction);
            diagram.setCollaboration(collaboration);
            // Lifelines at x 100 and 300, each 80 wide, so the boxes do not overlap and every
            // message runs from a on the left to b on the right.
            a = lifeline(collaboration, 100);
            b = lifeline(collaboration, 300);
            store.commitTransaction();
        }

        private ClassifierRolePresentation lifeline(UCollaborationImp collaboration, double x) {
            // Each lifeline's classifier role belongs to the collaboration that the diagram is set
            // to show.
            UClassifierRole role = PresentationInitializer.createClassifierRole(store, collaboration, null);
            ClassifierRolePresentation p = new ClassifierRolePresentation();
            store.add(p);
            new SimpleDiagram(store, diagram).addPresentation(p, role);
            p.setLocation(new Pnt2d(x, 30));
            p.setSize(80, 40);
            return p;
        }

        /**
         * Returns the presentation handed to the command, which the command fills in. Tests call
         * this at heights such as 150 and 250 and treat each call's target as a separate
         * activation.
         */
        MessagePresentation call(double y) {
            MessagePresentation pre = new MessagePresentation();
            CreateMessageCommand cmd = (CreateMessageCommand) CommandFactory.createCommand("CreateMessage");
            cmd.setPresentation(pre);
            cmd.setSource(a);
            cmd.setTarget(b);
            cmd.setDiagram(diagram);
            cmd.setPoints(Arrays.asList(new Pnt2d(a.getCenterX(), y), new Pnt2d(b.getCenterX(), y)));
            // Runs through the executor while no test transaction is open, as the editor runs it.
            CommandExecutor.getInstance().execute(cmd);
            return pre;
        }
    }

    private void run() {
        // Built by name with no project set on it; the assertion checks that the command left no
        // transaction open.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("CorrectAllInvalidModel%false"));
        assertFalse(store.isInTransaction());
    }
}
