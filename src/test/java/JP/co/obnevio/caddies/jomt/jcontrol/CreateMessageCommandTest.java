/*
 * Checks the sequence-diagram commands and editor modes. These create call, return and destroy
 * messages, combined fragments and interaction uses, and move a message end to another lifeline.
 * They also delete a message from the model, bind an operation through content assist, and drag
 * lifelines and messages with mouse events on a DiagramView. setUp builds, in one transaction, a
 * root model and a sequence diagram whose collaboration owns an interaction. It then adds two
 * lifelines, a at x 100 and b at x 300. Most tests start from one call message made by the message
 * helper. tearDown restores every AppContext global that setUp or a test replaced.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.CombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.InteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.MessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.SequenceDiagramUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionOperand;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import JP.co.obnevio.caddies.jomt.jcontrol.mode.DefaultSelectionMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.DiagramMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.MessageModifyMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.MoveMode;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import unnamed.CoordinateConverter;
import unnamed.DiagramCanvas;
import unnamed.EditMode;

class CreateMessageCommandTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    /**
     * Incremented by a store listener that some tests register. A value of 1 after a command means
     * one notification.
     */
    private int commits;

    /**
     * The diagram, interaction, collaboration and both lifelines are built in setUp and shared by
     * the helpers and tests.
     */
    private USequenceDiagramImp diagram;

    private UInteractionImp interaction;

    private ClassifierRolePresentation a;

    private ClassifierRolePresentation b;

    private UCollaborationImp collaboration;

    private ApplicationContext savedContext;

    @BeforeEach
    void setUp() {
        // Kept because several tests install their own ApplicationContext to hand over a
        // DiagramView.
        savedContext = AppContext.applicationContext;
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        // Everything below up to the commit is one transaction, so the lifeline helper can add
        // entities without opening its own.
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        diagram = new USequenceDiagramImp();
        store.add(diagram);
        // Puts the diagram under the root model, which later code reaches through
        // diagram.getNamespace().
        new SimpleDiagram(store, diagram).setNamespace(root, diagram);
        collaboration = new UCollaborationImp();
        store.add(collaboration);
        interaction = new UInteractionImp();
        store.add(interaction);
        collaboration.addInteraction(interaction);
        // Messages and fragments created later are expected in this collaboration's interaction.
        diagram.setCollaboration(collaboration);
        a = lifeline(collaboration, 100);
        b = lifeline(collaboration, 300);
        store.commitTransaction();
    }

    /**
     * Adds a lifeline whose head box is 80 by 40 at (x, 30). It does not open a transaction, so
     * callers must already be inside one. setUp is, and the test that adds lifeline c opens its
     * own. The role comes from PresentationInitializer and is attached as the model of the
     * presentation.
     */
    private ClassifierRolePresentation lifeline(UCollaborationImp collaboration, double x) {
        UClassifierRole role = PresentationInitializer.createClassifierRole(store, collaboration, null);
        ClassifierRolePresentation p = new ClassifierRolePresentation();
        store.add(p);
        new SimpleDiagram(store, diagram).addPresentation(p, role);
        p.setLocation(new Pnt2d(x, 30));
        p.setSize(80, 40);
        return p;
    }

    @AfterEach
    void tearDown() {
        AppContext.applicationContext = savedContext;
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    /**
     * Creates a message command by name from a to b and gives it a horizontal line at height y
     * between the two lifeline centres. It runs the command and returns the presentation that the
     * command fills in.
     */
    private MessagePresentation message(String name, double y) {
        MessagePresentation pre = new MessagePresentation();
        CreateMessageCommand cmd = (CreateMessageCommand) CommandFactory.createCommand(name);
        cmd.setPresentation(pre);
        cmd.setSource(a);
        cmd.setTarget(b);
        cmd.setDiagram(diagram);
        cmd.setPoints(Arrays.asList(new Pnt2d(a.getCenterX(), y), new Pnt2d(b.getCenterX(), y)));
        CommandExecutor.getInstance().execute(cmd);
        return pre;
    }

    @Test
    void messageByNameJoinsTwoLifelinesThroughNewActivationsInOneTransaction() {
        // Registered after setUp's commit, so only the message command is counted.
        store.addEntityStoreListener(e -> commits++);

        MessagePresentation pre = message("CreateMessage", 150);

        assertEquals(1, commits);
        UMessage msg = pre.getMessage();
        assertTrue(interaction.getMessages().contains(msg));
        assertSame(a.getModel(), msg.getSender());
        assertSame(b.getModel(), msg.getReceiver());
        assertTrue(diagram.getPresentations().contains(pre));
        // The ends are activations, not the lifelines. Each activation's father is its lifeline,
        // and the receiving activation is started by this message.
        IActivationPresentation target = (IActivationPresentation) pre.getTargetPresentation();
        assertSame(b, target.getFather());
        assertSame(msg, target.getActivator());
        assertSame(a, ((IActivationPresentation) pre.getSourcePresentation()).getFather());
        assertEquals(150, pre.getTargetEndPnt().y, 0.001);
        // The x check allows 5 units either side of b's centre, while y must be the requested 150.
        assertEquals(b.getCenterX(), pre.getTargetEndPnt().x, 5.001);
    }

    @Test
    void returnMessageAnswersTheCallFromTheCalledActivation() {
        MessagePresentation call = message("CreateMessage", 150);
        MessagePresentation ret = new MessagePresentation();
        CreateMessageCommand cmd = (CreateMessageCommand) CommandFactory.createCommand("CreateReturnMessage");
        cmd.setPresentation(ret);
        // The return runs from the called activation back to the calling one. No points are given,
        // so the command must place the line itself.
        cmd.setSource(call.getTargetPresentation());
        cmd.setTarget(call.getSourcePresentation());
        cmd.setDiagram(diagram);

        CommandExecutor.getInstance().execute(cmd);

        assertTrue(ret.getMessage().isReturnMsg());
        assertSame(call.getMessage(), ret.getMessage().getActivator());
        // The call learns its return message, and the return names the call as its activator.
        assertSame(ret, call.getReturnMsg());
    }

    @Test
    void combinedFragmentCoversTheLifelinesAndTakesTheMessageIntoItsOperand() {
        MessagePresentation call = message("CreateMessage", 150);
        CombinedFragmentPresentation frame = new CombinedFragmentPresentation();
        // The frame spans y 120 to 220, which contains the call at height 150.
        frame.setLocation(new Pnt2d(50, 120));
        frame.setSize(400, 100);
        CreateInteractionFragmentCommand cmd = (CreateInteractionFragmentCommand)
            CommandFactory.createCommand("CreateCombinedFragment");
        // The message presentation is passed along with the lifelines. Only the lifeline models
        // become covereds, in the order a, b, and the message moves into the first operand
        // instead.
        List covered = new ArrayList(Arrays.asList(a, b, call));
        cmd.setCoveredPresentations(covered);
        cmd.setPresentation(frame);
        cmd.setLocationY(120);
        cmd.setDiagram(diagram);

        CommandExecutor.getInstance().execute(cmd);

        UCombinedFragment fragment = (UCombinedFragment) frame.getModel();
        assertTrue(interaction.getFragments().contains(fragment));
        assertEquals(Arrays.asList(a.getModel(), b.getModel()), fragment.getCovereds());
        assertSame(fragment.getOperands().get(0), call.getMessage().getOperand());
        assertTrue(((UInteractionOperand) fragment.getOperands().get(0)).getMessages().contains(call.getMessage()));
    }

    @Test
    void interactionUseCoversTheLifelinesUnderItButNotTheMessage() {
        MessagePresentation call = message("CreateMessage", 150);
        InteractionUsePresentation frame = new InteractionUsePresentation();
        frame.setLocation(new Pnt2d(50, 120));
        frame.setSize(400, 60);
        CreateInteractionFragmentCommand cmd = (CreateInteractionFragmentCommand)
            CommandFactory.createCommand("CreateInteractionUse");
        // The message sits between the lifelines in this list, but covereds are still expected to
        // be exactly a then b.
        cmd.setCoveredPresentations(new ArrayList(Arrays.asList(a, call, b)));
        cmd.setPresentation(frame);
        cmd.setLocationY(120);
        cmd.setDiagram(diagram);

        CommandExecutor.getInstance().execute(cmd);

        UInteractionUse use = (UInteractionUse) frame.getModel();
        assertTrue(interaction.getFragments().contains(use));
        // The use is placed directly in the sequence diagram's interaction.
        assertSame(interaction, use.getEnclosingInteraction());
        assertEquals(Arrays.asList(a.getModel(), b.getModel()), use.getCovereds());
        assertTrue(diagram.getPresentations().contains(frame));
    }

    @Test
    void movingTheTargetEndToAnotherLifelineChangesTheReceiver() {
        MessagePresentation call = message("CreateMessage", 150);
        // The lifeline helper does not open a transaction, so the test opens one around it.
        store.beginTransaction();
        ClassifierRolePresentation c = lifeline(collaboration, 500);
        store.commitTransaction();
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        DiagramView view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        // Code that asks the application context for the current view receives this view. The
        // saved context is restored in tearDown.
        AppContext.applicationContext = new ApplicationContext() {
            @Override
            public DiagramView getCurrentDiagramView() {
                return view;
            }
        };
        MoveMessageTerminalPointCommand cmd = (MoveMessageTerminalPointCommand)
            CommandFactory.createCommand("MoveMessageTerminalPoint");
        cmd.setMessagePresentation(call);
        cmd.setEndPresentation(c);
        cmd.setDiagram(diagram);
        // The new end is placed at c's centre at the message's existing height of 150.
        cmd.setPoint(new Pnt2d(c.getCenterX(), 150));

        CommandExecutor.getInstance().execute(cmd);

        assertSame(c.getModel(), call.getMessage().getReceiver());
        assertSame(c, ((IActivationPresentation) call.getTargetPresentation()).getFather());
        // No activation may be left on b once the receiving end has moved to c.
        assertTrue(b.getClients().stream().noneMatch(p -> p instanceof IActivationPresentation));
    }

    @Test
    void aMessageDeletedFromTheModelLeavesNoLineOnTheDiagram() {
        MessagePresentation call = message("CreateMessage", 150);
        // The target is the model message, not its line. Removing it must also take both
        // activations off the diagram, so only a and b remain.
        DeleteFromModelCommand cmd = new DeleteFromModelCommand();
        cmd.setDiagram(diagram);
        cmd.setTargetElements(Arrays.asList(call.getMessage()));

        CommandExecutor.getInstance().execute(cmd);

        assertEquals(Arrays.asList(a, b), diagram.getPresentations());
    }

    @Test
    void aLifelineDraggedInTheEditorTakesItsActivationAndMessageAlong() {
        MessagePresentation call = message("CreateMessage", 150);
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        DiagramView view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        // Selection and move modes are both installed, so pressing on a lifeline selects it and
        // dragging moves it.
        DiagramMode select = new DefaultSelectionMode();
        DiagramMode move = new MoveMode();
        select.setEditor(view);
        move.setEditor(view);
        view.getModeManager().setModes(new EditMode[] {select, move});
        DiagramCanvas canvas = view.getCanvas();
        int y = (int) a.getCenterY();
        // Press at a's centre, then drag and release 60 units to the right at the same y.
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED}) {
            int x = (int) a.getCenterX() + (id == MouseEvent.MOUSE_PRESSED ? 0 : 60);
            canvas.dispatchEvent(new MouseEvent(canvas, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
                    MouseEvent.BUTTON1));
        }

        // The head box moved from x 100 to 160.
        assertEquals(160, a.getLocation().x);
        // The call's source end followed a, staying within 5 units of a's new centre.
        assertEquals(a.getCenterX(), call.getSourceEndPnt().x, 5.001);
        // A horizontal drag leaves the message height unchanged.
        assertEquals(150, call.getTargetEndPnt().y, 0.001);
    }

    @Test
    void aMessageDraggedUpInTheEditorStaysAtItsNewHeightAfterTheDiagramIsUpdated() {
        MessagePresentation call = message("CreateMessage", 150);
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        DiagramView view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        DiagramMode modify = new MessageModifyMode();
        modify.setEditor(view);
        view.getModeManager().setModes(new EditMode[] {modify});
        // The message is selected directly, so MessageModifyMode acts on it without a selection
        // click.
        view.getSelectionManager().setSelection(new Object[] {call});
        DiagramCanvas canvas = view.getCanvas();
        // The cast truncates the sum of both centres, and integer division then gives a point
        // midway along the message line.
        int x = (int) (a.getCenterX() + b.getCenterX()) / 2;
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED}) {
            // The press lands on the line at 150, and the drag and release go to 110, which moves
            // the message up by 40.
            int y = id == MouseEvent.MOUSE_PRESSED ? 150 : 110;
            canvas.dispatchEvent(new MouseEvent(canvas, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
                    MouseEvent.BUTTON1));
        }
        // the diagram is laid out again as the sequence commands do before they commit
        store.beginTransaction();
        SequenceDiagramUtil.update(diagram);
        store.commitTransaction();

        // Both ends keep the dragged height after the layout, so the update did not snap the
        // message back to 150.
        assertEquals(110, call.getSourceEndPnt().y, 0.001);
        assertEquals(110, call.getTargetEndPnt().y, 0.001);
    }

    @Test
    void aReturnMessageDraggedDownInTheEditorStretchesTheCalledActivation() {
        MessagePresentation call = message("CreateMessage", 150);
        MessagePresentation ret = new MessagePresentation();
        CreateMessageCommand create = (CreateMessageCommand) CommandFactory.createCommand("CreateReturnMessage");
        create.setPresentation(ret);
        create.setSource(call.getTargetPresentation());
        create.setTarget(call.getSourcePresentation());
        create.setDiagram(diagram);
        CommandExecutor.getInstance().execute(create);
        IActivationPresentation called = (IActivationPresentation) call.getTargetPresentation();
        // The called activation's height is recorded before the drag so that growth can be
        // measured.
        double height = called.getHeight();
        // Rounded to an int for the mouse events. The later checks allow about one unit of error
        // because of this.
        int y = (int) Math.round(ret.getTargetEndPnt().y);
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        DiagramView view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        DiagramMode modify = new MessageModifyMode();
        modify.setEditor(view);
        view.getModeManager().setModes(new EditMode[] {modify});
        view.getSelectionManager().setSelection(new Object[] {ret});
        DiagramCanvas canvas = view.getCanvas();
        int x = (int) (a.getCenterX() + b.getCenterX()) / 2;
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED}) {
            // Press on the return line, then drag and release 40 units lower.
            canvas.dispatchEvent(new MouseEvent(canvas, id, 0, InputEvent.BUTTON1_DOWN_MASK, x,
                    id == MouseEvent.MOUSE_PRESSED ? y : y + 40, 1, false, MouseEvent.BUTTON1));
        }
        store.beginTransaction();
        SequenceDiagramUtil.update(diagram);
        store.commitTransaction();

        // The called activation grows by the 40 the return moved, so it still ends at its return.
        assertEquals(height + 40, called.getHeight(), 0.001);
        assertEquals(y + 40, ret.getSourceEndPnt().y, 1.001);
        assertEquals(y + 40, ret.getTargetEndPnt().y, 1.001);
    }

    @Test
    void anOperationOfTheReceiverChosenOnAMessageLabelBecomesTheCalledOperation() {
        MessagePresentation call = message("CreateMessage", 150);
        store.beginTransaction();
        // The receiver's role gets a base classifier with one operation. This gives content assist
        // a real operation to bind.
        UClassifier order = new SimpleClassifier(store).createClassifier((UModel) diagram.getNamespace(), "Order");
        UOperation ship = new SimpleOperation(store).createOperation(order, "ship");
        ((UClassifierRole) b.getModel()).setBase(order);
        store.commitTransaction();
        // as the editor's Enter builds it when the typed text is one of the receiver's operations
        ModifyMessageWithContentAssistCommand cmd = new ModifyMessageWithContentAssistCommand();
        // The argument joins three parts with commas: the message id, the operation id, then the
        // typed text.
        cmd.setArgument(String.format("%s,%s,%s", call.getMessage().getId(), ship.getId(), "ship()"));

        CommandExecutor.getInstance().execute(cmd);

        // The message's action now calls ship and points back to the message.
        assertSame(ship, call.getMessage().getAction().getOperation());
        assertSame(call.getMessage(), call.getMessage().getAction().getMessage());
    }

    @Test
    void destroyMessageEndsTheTargetLifelineWithATerminationOnTheDestroyedActivation() {
        MessagePresentation destroy = message("CreateDestroyMessage", 150);

        assertTrue(destroy.getMessage().isDestroyMsg());
        IActivationPresentation destroyed = (IActivationPresentation) destroy.getTargetPresentation();
        // The destroyed activation is recorded on b as its destroy activation. b also gains a
        // termination, which is tied to that activation and drawn on the diagram.
        assertSame(destroyed, b.getDestroyActivation());
        assertTrue(b.hasTermination());
        assertSame(destroyed, b.getTermination().getRelatedAp());
        assertTrue(diagram.getPresentations().contains(b.getTermination()));
    }

    @Test
    void messageInsideAFragmentJoinsTheOperandAtItsHeight() {
        CombinedFragmentPresentation frame = new CombinedFragmentPresentation();
        frame.setLocation(new Pnt2d(50, 100));
        // The frame spans y 100 to 300 across both lifelines.
        frame.setSize(400, 200);
        CreateInteractionFragmentCommand cmd = (CreateInteractionFragmentCommand)
            CommandFactory.createCommand("CreateCombinedFragment");
        cmd.setCoveredPresentations(new ArrayList(Arrays.asList(a, b)));
        cmd.setPresentation(frame);
        cmd.setLocationY(100);
        cmd.setDiagram(diagram);
        CommandExecutor.getInstance().execute(cmd);
        UCombinedFragment fragment = (UCombinedFragment) frame.getModel();
        store.beginTransaction();
        // A second operand, "else", is added. updateOperands brings the frame's operands into line
        // with the model, and operand 1 gets an offset of 100, so a message at height 250 is
        // expected to fall inside it.
        new SimpleInteractionOperand(store).createInteractionOperand(fragment, "else");
        frame.updateOperands();
        frame.setOperandOffset(1, 100);
        store.commitTransaction();

        MessagePresentation pre = new MessagePresentation();
        CreateMessageCommand create = (CreateMessageCommand) CommandFactory.createCommand("CreateMessage");
        create.setPresentation(pre);
        create.setSource(a);
        create.setTarget(b);
        create.setDiagram(diagram);
        // The enclosing frame is given explicitly, and the command picks the operand from the
        // message height.
        create.setEnclosingFragment(frame);
        create.setPoints(Arrays.asList(new Pnt2d(a.getCenterX(), 250), new Pnt2d(b.getCenterX(), 250)));
        CommandExecutor.getInstance().execute(create);

        assertSame(fragment.getOperands().get(1), pre.getMessage().getOperand());
        // The line also becomes a sub-element of the frame, so it is handled along with it.
        assertTrue(frame.getAllSubElements().contains(pre));
    }
}
