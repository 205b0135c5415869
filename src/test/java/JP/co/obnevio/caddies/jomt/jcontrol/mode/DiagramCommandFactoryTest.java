/*
 * Drives a diagram editor with synthetic double clicks in its selection mode and checks what each
 * kind of diagram gets at the clicked point: a class, a component, an ER entity, an artifact in a
 * node, a data flow process box, an action state in a partition, or the first element of a
 * business flow template. setUp swaps the AppContext statics for a fresh project over a new
 * JomtEntityStore, and tearDown puts them back, so no test sees another's project. Each test
 * builds its model in store transactions before it clicks. doubleClick then builds the editor on
 * the event thread, installs the configured selection mode as its only mode, and starts counting
 * store events in commits, so only what the gesture commits is counted.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.UERDiagramImp;
import JP.co.obnevio.caddies.jomt.jcontrol.ClassifierVisibility;
import JP.co.obnevio.caddies.jomt.jcontrol.CommandFactory;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateNewDataFlowDiagramFromDiagramCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateSwimlaneCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenNestedDiagramCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ArtifactPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DataFlowUtil;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.EREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.NodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.SubactivityStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.SwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagramImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraphImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponentImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenralia.judebiz.model.ActivityTemplateProperties;
import com.fenralia.judebiz.model.BizDiagramUtil;

import unnamed.CoordinateConverter;
import unnamed.DiagramCanvas;
import unnamed.EditMode;

/**
 * 図エディタの選択モード (jude.default_selection_mode_manager) でのダブルクリック: 図の種類に合わせて
 * DiagramCommandFactory が選ぶ要素が、その点に一つのトランザクションで作られること。
 */
class DiagramCommandFactoryTest {

    /**
     * AppContext values in force before the test; tearDown restores each of them.
     */
    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private PreferenceStore savedPreferences;

    private boolean savedBatchMode;

    /**
     * New for each test and wrapped in the current project, so the editor's project writes into it
     * and the assertions read the diagrams held here.
     */
    private JomtEntityStore store;

    /**
     * Events seen by the listener that doubleClick(UDiagram, ...) adds; each test reads it as the
     * number of transactions the gesture committed.
     */
    private int commits;

    /**
     * Editor built by the latest doubleClick(UDiagram, ...); the main frame stub in the business
     * flow test returns it as the current editor.
     */
    private DiagramView current;

    @BeforeEach
    void setUp() {
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        // The manager is replaced before the current project is read and set, so the saved project
        // and the new Project both belong to the instance this test uses.
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        savedContext = AppContext.applicationContext;
        AppContext.applicationContext = new ApplicationContext();
        savedPreferences = AppContext.preferences;
        AppContext.preferences = new PreferenceStore(null);
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
    }

    @AfterEach
    void tearDown() {
        // Runs in the reverse order of setUp: the current project is reset while
        // AppContext.projectManager is still the instance setUp installed, and only then is the
        // saved manager restored.
        AppContext.setBatchMode(savedBatchMode);
        AppContext.preferences = savedPreferences;
        AppContext.applicationContext = savedContext;
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
    }

    @Test
    void aDoubleClickOnTheEmptyClassDiagramCreatesAClassWithItsBoxThere() throws Exception {
        // The model is built and committed before doubleClick registers its listener, so this
        // transaction is not counted in commits.
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        simpleDiagram.setDiagramType("Class Diagram");
        store.commitTransaction();

        doubleClick(diagram, 60, 70);

        assertEquals(1, commits);
        assertEquals(1, diagram.getPresentations().size());
        UPresentation box = (UPresentation) diagram.getPresentations().get(0);
        assertTrue(box instanceof ClassifierPresentation);
        assertTrue(box.getModel() instanceof UClass);
        assertSame(root, box.getModel().getNamespace());
        // The box's location is expected to equal the click point, so the editor's default
        // CoordinateConverter must map the click to the same model coordinates.
        assertEquals(new Pnt2d(60, 70), ((ClassifierPresentation) box).getLocation());
    }

    @Test
    void aDoubleClickOnAComponentDiagramCreatesAComponentWhoseBoxHasItsDefaultSize() throws Exception {
        store.beginTransaction();
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(new SimpleModel(store).createRootModel(), diagram);
        simpleDiagram.setDiagramType("Component Diagram");
        store.commitTransaction();

        doubleClick(diagram, 60, 70);

        ComponentPresentation box = (ComponentPresentation) diagram.getPresentations().get(0);
        // Width and height are checked as positive first, so a box that never got a size cannot
        // pass the default-size checks by matching zeros.
        assertTrue(box.getWidth() > 0 && box.getHeight() > 0);
        assertEquals(box.getDefaultWidth(), box.getWidth());
        assertEquals(box.getDefaultHeight(), box.getHeight());
    }

    @Test
    void aDoubleClickInsideAComponentCreatesAComponentInIt() throws Exception {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        simpleDiagram.setDiagramType("Component Diagram");
        UComponentImp shop = new UComponentImp();
        store.add(shop);
        new SimpleClassifier(store).setNamespace(root, shop);
        ComponentPresentation shopBox = new ComponentPresentation();
        store.add(shopBox);
        simpleDiagram.addPresentation(shopBox, shop);
        // With its corner at (40, 40) and a size of 240 by 180, the box covers x 40 to 280 and y
        // 40 to 220, so the click at (120, 130) falls inside it.
        shopBox.setLocation(new Pnt2d(40, 40));
        shopBox.setSize(240, 180);
        store.commitTransaction();

        doubleClick(diagram, 120, 130);

        assertEquals(1, commits);
        // Index 1 holds the new box because shopBox was added first and sits at index 0.
        ComponentPresentation box = (ComponentPresentation) diagram.getPresentations().get(1);
        assertTrue(box.getModel() instanceof UComponent);
        assertSame(shop, box.getModel().getNamespace());
    }

    @Test
    void aDoubleClickOnAnERDiagramCreatesAnUnnamedEntityThere() throws Exception {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UERDiagramImp diagram = new UERDiagramImp();
        store.add(diagram);
        new SimpleDiagram(store, diagram).setNamespace(root, diagram);
        store.commitTransaction();

        doubleClick(diagram, 60, 70);

        assertEquals(1, commits);
        EREntityPresentation box = (EREntityPresentation) diagram.getPresentations().get(0);
        assertTrue(box.getModel() instanceof EREntity);
        // The new entity is expected to be unnamed rather than given a generated name.
        assertEquals("", box.getModel().getNameString());
        assertSame(root, box.getModel().getNamespace());
        assertEquals(new Pnt2d(60, 70), box.getLocation());
    }

    @Test
    void aDoubleClickInsideANodeOfADeploymentDiagramCreatesAnArtifactInTheNode() throws Exception {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        simpleDiagram.setDiagramType("Deployment Diagram");
        UClassifier server = ClassifierVisibility.createNode(store, root);
        NodePresentation serverBox = new NodePresentation();
        store.add(serverBox);
        simpleDiagram.addPresentation(serverBox, server);
        // Same geometry as the component test: the node box spans x 40 to 280 and y 40 to 220, so
        // the click at (120, 130) lands inside the node.
        serverBox.setLocation(new Pnt2d(40, 40));
        serverBox.setSize(240, 180);
        store.commitTransaction();

        doubleClick(diagram, 120, 130);

        assertEquals(1, commits);
        ArtifactPresentation box = (ArtifactPresentation) diagram.getPresentations().get(1);
        assertTrue(box.getModel() instanceof UArtifact);
        assertSame(server, box.getModel().getNamespace());
    }

    @Test
    void aDoubleClickOnADataFlowDiagramCreatesAProcessBoxInTheTopState() throws Exception {
        UActivityDiagramImp diagram = activityDiagram();
        store.beginTransaction();
        // The data flow tag turns the plain activity diagram into a data flow diagram. It is set
        // in its own transaction before the click, so it is not counted either.
        new SimpleModelElement(store, diagram).setTaggedValue(DataFlowUtil.DATA_FLOW_DIAGRAM_TAG, "true");
        store.commitTransaction();

        doubleClick(diagram, 100, 80);

        assertEquals(1, commits);
        assertEquals(1, diagram.getPresentations().size());
        SubactivityStatePresentation box = (SubactivityStatePresentation) diagram.getPresentations().get(0);
        assertTrue(DataFlowUtil.isProcessBox(box));
        // The process box's state is placed directly in the top composite state that
        // activityDiagram built.
        assertSame(diagram.getStateMachine().getTop(), ((USubactivityState) box.getModel()).getContainer());
        assertEquals(new Pnt2d(100, 80), box.getLocation());

        // The process box's nested data flow diagram comes with its first process box.
        CreateNewDataFlowDiagramFromDiagramCommand nested =
            (CreateNewDataFlowDiagramFromDiagramCommand) CommandFactory.createCommand("CreateNewDataFlowDiagramFromDiagram");
        nested.setModelElement(box.getModel());
        // The command runs without user interaction through the CommandExecutor, so it commits as
        // a second transaction and commits goes from 1 to 2.
        nested.setInteractive(false);
        CommandExecutor.getInstance().execute(nested);
        assertEquals(2, commits);
        UDiagram child = nested.getCreatedDiagram();
        assertTrue(DataFlowUtil.isDataFlowDiagram(child));
        assertSame(child, new OpenNestedDiagramCommand().getNestedDiagram(box.getModel()));
        // The nested diagram holds exactly one presentation, the process box that the command
        // reports it created.
        assertEquals(List.of(nested.getCreatedPresentation()), child.getPresentations());
        assertTrue(DataFlowUtil.isProcessBox(nested.getCreatedPresentation()));
    }

    @Test
    void aDoubleClickOnAPartitionsHeaderCreatesNothingButInsideItAnActionState() throws Exception {
        UActivityDiagramImp diagram = activityDiagram();
        SwimlanePresentation lane = new SwimlanePresentation();
        CreateSwimlaneCommand createLane = new CreateSwimlaneCommand();
        createLane.setDiagram(diagram);
        createLane.setSwimlanePresentation(lane);
        // The lane is created through the executor before doubleClick registers its listener, so
        // this commit does not count toward the 0 expected below.
        CommandExecutor.getInstance().execute(createLane);
        // The header y lies halfway between the top of the lane's outer rectangle and the top of
        // its inner rectangle. For example, tops at 0 and 20 give y 10.
        int header = (int) ((lane.getRect().getMinY() + lane.getInnerRect().getMinY()) / 2);
        int inside = (int) lane.getInnerRect().getCenterY();
        int x = (int) lane.getInnerRect().getCenterX();
        // Guards the geometry: the header point must be in the lane but outside its inner area, or
        // the first click would not test the header at all.
        assertTrue(lane.getRect().contains(x, header) && !lane.getInnerRect().contains(x, header));
        // A snapshot taken with copyOf, so later changes to the diagram's list cannot also change
        // what the test compares against.
        List before = List.copyOf(diagram.getPresentations());

        DiagramView view = doubleClick(diagram, x, header);
        assertEquals(0, commits);
        assertEquals(before, diagram.getPresentations());

        // The canvas overload dispatches on the calling thread, so it is wrapped in invokeAndWait.
        // Reusing the returned view avoids adding a second counting listener.
        SwingUtilities.invokeAndWait(() -> doubleClick(view.getCanvas(), x, inside));
        assertEquals(1, commits);
        // The new element follows the lane's presentations, so it is at index before.size().
        UPresentation created = (UPresentation) diagram.getPresentations().get(before.size());
        assertTrue(created instanceof ActionStatePresentation);
        assertTrue(createLane.getCreatedPartition().getContents().contains(created.getModel()));
    }

    @Test
    void aDoubleClickOnABusinessFlowDiagramCreatesTheFirstElementOfTheFirstTemplate(@TempDir Path home)
            throws Exception {
        String oldHome = System.getProperty("user.home");
        // SystemSettings takes its user settings directory from user.home, so the template files
        // are written into the temporary directory. The finally block restores the property,
        // reinitializes the settings and reloads the templates.
        System.setProperty("user.home", home.toString());
        try {
            SystemSettings.initialize();
            File dir = new File(SystemSettings.getUserSettingsDirectory());
            dir.mkdirs();
            File file = new File(dir, "flow.properties");
            Properties template = new Properties();
            // A template with one element, named "Receive order" with stereotype profile
            // "process". Its style entries are keyed by the profile name as a prefix.
            template.setProperty("element_num", "1");
            template.setProperty("element.1.name", "Receive order");
            template.setProperty("element.1.stereotype_profile", "process");
            template.setProperty("process.fill.color", "#FF0000");
            template.setProperty("process.label_area", "-0.45,-0.4,0.45,0.4");
            store(template, file);
            Properties list = new Properties();
            list.setProperty("template_num", "1");
            list.setProperty("template.1.file", file.getPath());
            // The list starts with the template disabled, so the first double click must create
            // nothing.
            list.setProperty("template.1.enable", "false");
            // The template list file name depends on the edition reported by SystemSettings.
            File listFile = new File(dir, "P".equals(SystemSettings.getEdition())
                ? "ActivityTemplatePropP.properties" : "ActivityTemplateProp.properties");
            store(list, listFile);
            ActivityTemplateProperties.reLoad();
            // A main frame stub that builds no view component and reports the editor from the
            // latest doubleClick as its current editor.
            AppContext.applicationContext.setMainFrame(new ManagementView() {
                @Override
                protected ViewComponent createViewComponent() {
                    return null;
                }

                @Override
                public EditableElement getCurrentEditor() {
                    return current;
                }
            });
            UActivityDiagramImp diagram = activityDiagram();
            store.beginTransaction();
            // The business diagram tag makes this activity diagram the kind that the business flow
            // templates apply to.
            new SimpleModelElement(store, diagram).setTaggedValue(BizDiagramUtil.BIZ_DIAGRAM_TAG, "true");
            store.commitTransaction();

            // A disabled template gives nothing.
            DiagramView view = doubleClick(diagram, 120, 90);
            assertEquals(0, commits);
            assertEquals(0, diagram.getPresentations().size());

            // The template is enabled by rewriting the list file and reloading it. The second
            // click goes to the same editor, so only one counting listener exists.
            list.setProperty("template.1.enable", "true");
            store(list, listFile);
            ActivityTemplateProperties.reLoad();
            SwingUtilities.invokeAndWait(() -> doubleClick(view.getCanvas(), 120, 90));

            assertEquals(1, commits);
            assertEquals(1, diagram.getPresentations().size());
            ActionStatePresentation box = (ActionStatePresentation) diagram.getPresentations().get(0);
            assertEquals("Receive order", box.getModel().getNameString());
            assertEquals("process", box.getStereotype());
            // The "process.fill.color" entry reaches the box's style map as "fill.color", while
            // "label_area" is expected to stay out of the style map.
            assertEquals("#FF0000", box.getStyleMapFromKey("fill.color"));
            assertEquals(null, box.getStyleMapFromKey("label_area"));
            assertEquals(new Pnt2d(120, 90), box.getLocation());
            assertSame(diagram.getStateMachine().getTop(), ((UStateVertex) box.getModel()).getContainer());
        } finally {
            System.setProperty("user.home", oldHome);
            SystemSettings.initialize();
            ActivityTemplateProperties.reLoad();
        }
    }

    /**
     * Writes the properties to the file with no comment line of its own; try-with-resources closes
     * the stream even when writing fails.
     */
    private static void store(Properties properties, File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        }
    }

    /**
     * Builds an activity diagram whose activity graph has a top composite state, all in one
     * transaction. Tests use getStateMachine().getTop() to check where created states end up.
     */
    private UActivityDiagramImp activityDiagram() {
        store.beginTransaction();
        UActivityDiagramImp diagram = new UActivityDiagramImp();
        UActivityGraphImp graph = new UActivityGraphImp();
        UCompositeStateImp top = new UCompositeStateImp();
        store.add(diagram);
        store.add(graph);
        store.add(top);
        graph.setTop(top);
        diagram.setStateMachine(graph);
        new SimpleDiagram(store, diagram).setDiagramType("Activity Diagram");
        new SimpleDiagram(store, diagram).setNamespace(new SimpleModel(store).createRootModel(), diagram);
        store.commitTransaction();
        return diagram;
    }

    /** 図のエディタを選択モードだけで作り、点 (x, y) をダブルクリックする。 */
    private DiagramView doubleClick(UDiagram diagram, int x, int y) throws Exception {
        // A one-element array, because the lambda run on the event thread cannot assign a local
        // variable.
        DiagramView[] view = new DiagramView[1];
        SwingUtilities.invokeAndWait(() -> {
            // The view factory is set before the DiagramView is constructed.
            AppContext.viewFactory = SwingViewPeerFactory.getInstance();
            view[0] = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
            view[0].setProject(AppContext.projectManager.getCurrentProject());
            current = view[0];
            try {
                // The mode class is named by the jude.default_selection_mode_manager setting and
                // built through its no-argument constructor. Reflective failures are rethrown
                // unchecked because the Runnable cannot throw checked exceptions.
                DiagramMode mode = (DiagramMode) Class.forName(SystemSettings.getJudeProperties()
                        .getString("jude.default_selection_mode_manager")).getDeclaredConstructor().newInstance();
                mode.setEditor(view[0]);
                // The mode array holds only this mode, so the selection mode alone receives the
                // mouse events.
                view[0].getModeManager().setModes(new EditMode[] {mode});
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            // Registered only after the editor is set up, so commits counts just the gesture.
            // Every call adds another listener, so calling this twice in one test would count each
            // event twice.
            store.addEntityStoreListener(e -> commits++);
            doubleClick(view[0].getCanvas(), x, y);
        });
        return view[0];
    }

    /**
     * Sends press, release and click with click count 1 and then count 2 at the same point with
     * button 1, the sequence AWT reports for a double click. Events go through dispatchEvent on
     * the caller's thread, so callers must already be on the event thread.
     */
    private static void doubleClick(DiagramCanvas canvas, int x, int y) {
        for (int count = 1; count <= 2; count++) {
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                    x, y, count, false, MouseEvent.BUTTON1));
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, count, false,
                    MouseEvent.BUTTON1));
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, count, false,
                    MouseEvent.BUTTON1));
        }
    }
}
