/*
 * Runs presentation commands against a DiagramView built directly on a diagram in a fresh store,
 * without launching the application. setUp turns on batch mode and makes a new project over the
 * store current. It also gives preferences a file in a temporary directory, installs the Swing
 * view factory and creates a root model. open builds the view and an ApplicationContext that
 * returns it as the current view. Each test builds its model inside one transaction, selects
 * presentations in the view and runs a command by name through CommandExecutor or ActionAdapter.
 * It then checks the model and the presentations, and that no transaction is left open.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.BinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITemplateBindingPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.LabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jmodel.SwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jutil.JomtWidgetFactory;
import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.CustomIconDialog;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagramImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraphImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstanceImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEndImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeStateImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateBinding;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifierTemplateParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTemplateBinding;
import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.AwtColorValue;
import unnamed.CoordinateConverter;

/**
 * Commands that work on the presentations selected in the current diagram, created by name and run
 * through the CommandExecutor.
 */
class PresentationCommandsTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private PreferenceStore savedPreferences;

    private boolean savedBatchMode;

    /**
     * The root model created in setUp; every diagram and classifier the tests create is placed in
     * its namespace.
     */
    private UModel root;

    private DiagramView view;

    @BeforeEach
    void setUp(@TempDir Path dir) {
        // The prior batch mode is kept so that tearDown restores it instead of forcing it off.
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        savedManager = AppContext.projectManager;
        savedContext = AppContext.applicationContext;
        savedPreferences = AppContext.preferences;
        store = new JomtEntityStore();
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        AppContext.preferences = new PreferenceStore(dir.resolve("p.properties").toFile());
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        store.beginTransaction();
        root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        store.commitTransaction();
    }

    @AfterEach
    void tearDown() {
        AppContext.applicationContext = savedContext;
        AppContext.preferences = savedPreferences;
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
        // The widget factory is reset because one test installs its own, and the profiles are
        // cleared so a stereotype definition added by one test does not remain for the next.
        AppContext.widgetFactory = null;
        UMLProfileManager.instance().clearProfiles();
    }

    /**
     * Each call replaces both the view and the context. The context reads the field when it is
     * called, so it always returns the latest view.
     */
    private void open(UDiagram diagram) {
        view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        AppContext.applicationContext = new ApplicationContext() {
            @Override
            public DiagramView getCurrentDiagramView() {
                return view;
            }
        };
    }

    /**
     * Creates an empty class diagram in root's namespace. It adds to the store, so the caller must
     * already be inside a transaction.
     */
    private UDiagramImp classDiagram() {
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simple = new SimpleDiagram(store, diagram);
        simple.setDiagramType("Class Diagram");
        simple.setNamespace(root, diagram);
        return diagram;
    }

    /**
     * Shows model as an 80x40 box at (x, 0) on diagram. model may be null, as in the link test,
     * which sets the models afterwards. The caller must be inside a transaction.
     */
    private ClassifierPresentation box(UDiagram diagram, UClassifier model, double x) {
        ClassifierPresentation box = new ClassifierPresentation();
        store.add(box);
        new SimpleDiagram(store, diagram).addPresentation(box, model);
        box.setLocation(new Pnt2d(x, 0));
        box.setSize(80, 40);
        return box;
    }

    /**
     * The box's clients that are template-binding lines; these are the lines the visibility
     * command adds or removes.
     */
    private static List bindingLines(ClassifierPresentation box) {
        return box.getClients().stream().filter(c -> c instanceof ITemplateBindingPresentation).toList();
    }

    @Test
    void boundTemplateParametersShowTheBindingToTheTemplateAndHideItAgain() {
        store.beginTransaction();
        UDiagramImp diagram = classDiagram();
        UClassifier template = new SimpleClassifier(store).createClassifier(root, "List");
        new SimpleClassifierTemplateParameter(store).createTemplateParameter(template, null, "T");
        UClassifier bound = new SimpleClassifier(store).createClassifier(root, "Names");
        UTemplateBinding binding = new SimpleTemplateBinding(store).createTemplateBinding(bound, template);
        ClassifierPresentation templateBox = box(diagram, template, 200);
        ClassifierPresentation boundBox = box(diagram, bound, 0);
        // Visibility starts off, so the first run of the command is expected to show the binding
        // and the second run to hide it again.
        boundBox.setBoundClassTemplateParameterVisibility(false);
        store.commitTransaction();
        open(diagram);
        view.select(new UPresentation[] { boundBox });

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("SetBoundTemplateParameterVisibility"));

        // After the first run there must be exactly one line, drawn from the bound box to the
        // template box for this binding, and present on the diagram.
        List lines = bindingLines(boundBox);
        assertEquals(1, lines.size());
        ITemplateBindingPresentation line = (ITemplateBindingPresentation) lines.get(0);
        assertSame(binding, line.getModel());
        assertSame(boundBox, line.getSourcePresentation());
        assertSame(templateBox, line.getTargetPresentation());
        assertTrue(diagram.getPresentations().contains(line));
        assertTrue(boundBox.isBoundClassTemplateParameterVisibility());

        // The box is selected again before the second run.
        view.select(new UPresentation[] { boundBox });
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("SetBoundTemplateParameterVisibility"));

        // The second run must remove the line from the box's clients, from the diagram and from
        // the store, and turn visibility off.
        assertTrue(bindingLines(boundBox).isEmpty());
        assertFalse(diagram.getPresentations().contains(line));
        assertFalse(store.contains(line));
        assertFalse(boundBox.isBoundClassTemplateParameterVisibility());
        assertFalse(store.isInTransaction());
    }

    @Test
    void aChosenCustomIconDrawsTheBoxAsThatIcon() throws Exception {
        store.beginTransaction();
        UDiagramImp diagram = classDiagram();
        UClassifier screen = new SimpleClassifier(store).createClassifier(root, "Login");
        new SimpleClassifier(store, screen).addStereotype("screen");
        ClassifierPresentation box = box(diagram, screen, 0);
        store.commitTransaction();
        // A definition for stereotype "screen" with a blank 16x16 PNG icon is added to the project
        // profile, which is what the dialog lists for the selected box.
        StereotypeDefinition definition = new StereotypeDefinition();
        definition.setStereotype("screen");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", png);
        definition.setIcon(new ByteArrayInputStream(png.toByteArray()));
        UMLProfileManager.instance().getProfile(UMLProfileManager.PROJECT_PROFILE_NAME)
                .addStereotypeDefinition(definition);
        open(diagram);
        view.select(new UPresentation[] { box });
        // Builds the real dialog and queues a click on the first button of the dialog's second
        // content-pane component. The dialog is therefore answered without user input once queued
        // events are processed.
        AppContext.widgetFactory = new JomtWidgetFactory() {
            @Override
            public CustomIconDialog createCustomIconDialog(ManagementView owner, List definitions,
                    String iconID) {
                CustomIconDialog dialog = super.createCustomIconDialog(owner, definitions, iconID);
                SwingUtilities.invokeLater(() -> ((javax.swing.JButton) ((javax.swing.JPanel) dialog
                        .getContentPane().getComponent(1)).getComponent(0)).doClick());
                return dialog;
            }
        };

        // The command runs on the event thread, the same thread that processes the queued click.
        SwingUtilities.invokeAndWait(() -> CommandExecutor.getInstance().execute(
                CommandFactory.createCommand("SetCustomIcon")));

        // Choosing the icon must store the definition's UUID as the box's icon ID and switch its
        // notation to the customised icon. It must also make the box as wide as the icon.
        assertEquals(definition.getUuid(), box.getIconID());
        assertEquals(IJomtPresentation.NOTATION_CUSTOMIZED_ICON, box.getNotationType());
        assertTrue(box.isValidCustomIcon());
        assertEquals(box.getCustomIconWidth(), box.getWidth());
        assertFalse(store.isInTransaction());
    }

    @Test
    void aParentLaneTakesThePlaceOfTheSelectedLanesAndIsSelected() {
        // An activity diagram is wired to an activity graph whose top is a composite state, all
        // within one transaction, before any lane is created.
        UActivityDiagramImp diagram = new UActivityDiagramImp();
        store.beginTransaction();
        UActivityGraphImp graph = new UActivityGraphImp();
        UCompositeStateImp top = new UCompositeStateImp();
        store.add(diagram);
        store.add(graph);
        store.add(top);
        graph.setTop(top);
        diagram.setStateMachine(graph);
        new SimpleDiagram(store, diagram).setDiagramType("Activity Diagram");
        store.commitTransaction();
        open(diagram);
        // The first lane is created by the command at its default location.
        SwimlanePresentation first = new SwimlanePresentation();
        CreateSwimlaneCommand create = new CreateSwimlaneCommand();
        create.setDiagram(diagram);
        create.setSwimlanePresentation(first);
        CommandExecutor.getInstance().execute(create);
        SwimlanePresentation second = new SwimlanePresentation();
        // The second lane is placed at x 150, two units below the first lane's top.
        second.setLocation(new Pnt2d(150, first.getMinY() + 2));
        create = new CreateSwimlaneCommand();
        create.setDiagram(diagram);
        create.setSwimlanePresentation(second);
        CommandExecutor.getInstance().execute(create);
        view.select(new UPresentation[] { first, second });

        // The parent lane is expected to span the sum of the two lanes' spans, to own both
        // partitions, and to become the only selected element.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("CreateParentSwimlane"));

        UPartition parent = first.getPartition().getSuperPartition();
        assertSame(parent, second.getPartition().getSuperPartition());
        SwimlanePresentation parentLane = (SwimlanePresentation) parent.getPresentations().get(0);
        assertEquals(first.getSpan() + second.getSpan(), parentLane.getSpan());
        assertEquals(List.of(parentLane), view.getSelectionManager().getSelectedElements());
        assertFalse(store.isInTransaction());
    }

    /** Puts the mouse at a point of the screen and returns it (screen and model coordinates agree). */
    private static int[] mouseAt() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        int mx = Math.min(300, Toolkit.getDefaultToolkit().getScreenSize().width - 1);
        int my = Math.min(200, Toolkit.getDefaultToolkit().getScreenSize().height - 1);
        Robot robot = new Robot();
        robot.mouseMove(mx, my);
        robot.waitForIdle();
        return new int[] { mx, my };
    }

    @Test
    void theRoleFontColourGoesToTheRoleLabelOfTheEndNearestTheMouse() throws Exception {
        int[] mouse = mouseAt();
        int mx = mouse[0];
        int my = mouse[1];
        store.beginTransaction();
        UDiagramImp diagram = classDiagram();
        UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
        UClassifier item = new SimpleClassifier(store).createClassifier(root, "Item");
        UAssociation association = new SimpleAssociation(store).createAssociation(new UClassifier[] {order, item});
        // Both boxes are placed 20 above the mouse so that its y falls in the middle of the
        // 40-high boxes. With the mouse at (300,200), Order covers (60,180)-(140,220) and Item
        // covers (310,180)-(390,220). The mouse is then 10 from Item's left edge and 160 from
        // Order's right edge, so Item's end is the nearest.
        ClassifierPresentation orderBox = box(diagram, order, mx - 240);
        ClassifierPresentation itemBox = box(diagram, item, mx + 10);
        orderBox.setLocation(new Pnt2d(mx - 240, my - 20));
        itemBox.setLocation(new Pnt2d(mx + 10, my - 20));
        AssociationPresentation line = new AssociationPresentation();
        store.add(line);
        new SimpleDiagram(store, diagram).addPresentation(line, association);
        line.setSourcePresentation(orderBox);
        line.setTargetPresentation(itemBox);
        line.updatePoints();
        // roles[i] labels association connection i. Role A goes with the source (Order) and role B
        // with the target (Item).
        LabelPresentation[] roles = new LabelPresentation[2];
        for (int i = 0; i < 2; i++) {
            roles[i] = new LabelPresentation();
            store.add(roles[i]);
            roles[i].setModel((UAssociationEnd) association.getConnections().get(i));
        }
        line.setRoleAPresentation(roles[0]);
        line.setRoleBPresentation(roles[1]);
        store.commitTransaction();
        open(diagram);
        view.select(new UPresentation[] { line });

        new ActionAdapter("SetAssociationRoleFontColor%#FF0000").actionPerformed(null);

        // Only the role label at Item's end, the end nearest the mouse, may receive the red font
        // colour. The Order role and the line itself must stay without one.
        assertEquals(Color.RED, AwtColorValue.parse(StyleSupport.getValueString(roles[1], StyleSupport.FONT_COLOR)).getColor());
        assertEquals(null, StyleSupport.getValueString(roles[0], StyleSupport.FONT_COLOR));
        assertEquals(null, StyleSupport.getValueString(line, StyleSupport.FONT_COLOR));
        assertFalse(store.isInTransaction());
    }

    @Test
    void theAssociationEndNearestTheMouseIsNamedAfterItsType() throws Exception {
        int[] mouse = mouseAt();
        store.beginTransaction();
        UDiagramImp diagram = classDiagram();
        UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
        UClassifier item = new SimpleClassifier(store).createClassifier(root, "LineItem");
        UAssociation association = new SimpleAssociation(store).createAssociation(new UClassifier[] {order, item});
        // relation moves both boxes so their tops are 20 above the mouse y; as in the font test,
        // the mouse is nearest the LineItem box.
        BinaryRelationPresentation line = relation(diagram, association,
                box(diagram, order, mouse[0] - 240), box(diagram, item, mouse[0] + 10), mouse[1]);
        store.commitTransaction();
        open(diagram);
        view.select(new UPresentation[] { line });

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("SetAssociationRole"));

        // The nearest end is named after its type with the first letter in lower case, "LineItem"
        // becoming "lineItem". The other end keeps an empty name.
        assertEquals("lineItem", ((UAssociationEnd) association.getConnections().get(1)).getNameString());
        assertEquals("", ((UAssociationEnd) association.getConnections().get(0)).getNameString());
        assertFalse(store.isInTransaction());
    }

    @Test
    void theLinkEndNearestTheMouseIsNamedAfterItsInstance() throws Exception {
        int[] mouse = mouseAt();
        store.beginTransaction();
        UDiagramImp diagram = classDiagram();
        ULinkImp link = new ULinkImp();
        store.add(link);
        UInstanceImp[] instances = new UInstanceImp[2];
        for (int i = 0; i < 2; i++) {
            instances[i] = new UInstanceImp();
            instances[i].setNameString(i == 0 ? "Customer" : "Order");
            store.add(instances[i]);
            ULinkEndImp end = new ULinkEndImp();
            store.add(end);
            end.setInstance(instances[i]);
            link.addConnection(end);
        }
        // The boxes start without a model and are then given the two instances, so the line joins
        // Customer to Order.
        BinaryRelationPresentation line = relation(diagram, link,
                box(diagram, null, mouse[0] - 240), box(diagram, null, mouse[0] + 10), mouse[1]);
        line.getSourcePresentation().setModel(instances[0]);
        line.getTargetPresentation().setModel(instances[1]);
        store.commitTransaction();
        open(diagram);
        view.select(new UPresentation[] { line });

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("SetLinkRoleName"));

        // The end nearest the mouse is named after its instance, "Order" becoming "order". The far
        // end stays empty.
        assertEquals("order", link.getConnection(1).getNameString());
        assertEquals("", link.getConnection(0).getNameString());
        assertFalse(store.isInTransaction());
    }

    /**
     * Keeps each box's x, sets its top to 20 above y, and joins the two boxes with a new
     * BinaryRelationPresentation for model, with its points updated. The caller must be inside a
     * transaction.
     */
    private BinaryRelationPresentation relation(UDiagram diagram, UModelElement model,
            ClassifierPresentation source, ClassifierPresentation target, double y) {
        source.setLocation(new Pnt2d(source.getMinX(), y - 20));
        target.setLocation(new Pnt2d(target.getMinX(), y - 20));
        BinaryRelationPresentation line = new BinaryRelationPresentation();
        store.add(line);
        new SimpleDiagram(store, diagram).addPresentation(line, model);
        line.setSourcePresentation(source);
        line.setTargetPresentation(target);
        line.updatePoints();
        return line;
    }
}
