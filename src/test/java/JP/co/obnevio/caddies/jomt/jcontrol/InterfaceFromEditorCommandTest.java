/*
 * Tests the editor commands that attach an interface to a class box on a class diagram. setUp
 * turns on batch mode and installs the singleton project manager with a new project over a fresh
 * store, then builds a root model and a class diagram in one transaction; tearDown restores the
 * saved project, manager and batch flag. Each test adds boxes with classBox and only then
 * registers a store listener that counts events, so only the command under test is counted. An
 * assertion of 1 shows the command ran as a single transaction.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.UsagePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InterfaceFromEditorCommandTest {

    /**
     * Store of the project installed in setUp; every model change in these tests goes through its
     * transactions.
     */
    private JomtEntityStore store;

    /**
     * These three values are read from AppContext in setUp and written back in tearDown, so later
     * tests see the global state they had before.
     */
    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    /**
     * Counted up once per event passed to the listener a test registers after its setup is done.
     */
    private int commits;

    private UModel root;

    private UDiagramImp diagram;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        // Batch mode stays on for the whole test, as the document's other command tests do to keep
        // failure messages from opening dialogs.
        AppContext.setBatchMode(true);
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        // The singleton manager is installed before the current project is read, so savedProject
        // comes from the same manager that tearDown restores it on.
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        // Root model and diagram are made in one transaction; the diagram is added to the store
        // before SimpleDiagram places it in the root namespace.
        store.beginTransaction();
        root = new SimpleModel(store).createRootModel();
        diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        simpleDiagram.setDiagramType("Class Diagram");
        store.commitTransaction();
    }

    @AfterEach
    void tearDown() {
        // The project is reset on the manager installed in setUp before that manager is swapped
        // back out, so the order of these two lines matters.
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    /**
     * Creates a classifier under root and a presentation for it on the diagram in one committed
     * transaction, and returns the presentation, whose model is the new classifier.
     */
    private ClassifierPresentation classBox(String name) {
        store.beginTransaction();
        UClassifier c = new SimpleClassifier(store).createClassifier(root, name);
        ClassifierPresentation box = new ClassifierPresentation();
        store.add(box);
        new SimpleDiagram(store, diagram).addPresentation(box, c);
        store.commitTransaction();
        return box;
    }

    /**
     * Asserts the element is the client of exactly one dependency and returns that dependency cast
     * to UUsage; the cast throws if the dependency is of another kind.
     */
    private UUsage onlyDependency(UModelElement client) {
        List deps = client.getClientDependencys();
        assertEquals(1, deps.size());
        return (UUsage) deps.get(0);
    }

    @Test
    void providedInterfaceIsABallRealizedByTheChosenClassInOneTransaction() {
        ClassifierPresentation shopBox = classBox("Shop");
        // Registered after classBox, so the box's own commit is not counted.
        store.addEntityStoreListener(e -> commits++);

        // The factory's command for the provided-interface name is cast to the required-interface
        // command class, so the factory must return that class or a subclass.
        CreateRequiredInterfaceFromEditorCommand cmd = (CreateRequiredInterfaceFromEditorCommand)
            CommandFactory.createCommand("CreateProvidedInterfaceFromEditor");
        cmd.setTargetPresentation(shopBox);
        CommandExecutor.getInstance().execute(cmd);

        assertEquals(0, cmd.getStatus());
        assertEquals(1, commits);
        IClassifierPresentation ball = cmd.getInterfacePresentation();
        // The new interface is drawn in icon notation (the ball), carries the interface stereotype
        // and lives in the root namespace.
        assertEquals(IClassifierPresentation.NOTATION_ICON, ball.getNotationType());
        UModelElement anInterface = ball.getModel();
        assertTrue(anInterface.hasStereotype("interface"));
        assertSame(root, anInterface.getNamespace());
        // The class's single dependency is a usage stereotyped realize whose supplier is the
        // interface, and its line's supplier end is the ball.
        UUsage realization = onlyDependency(shopBox.getModel());
        assertTrue(realization.hasStereotype("realize"));
        assertTrue(realization.getSupplier().contains(anInterface));
        assertSame(ball, ((UsagePresentation) realization.getPresentations().get(0)).getSupplierPresentation());
    }

    @Test
    void realizingARequiredInterfaceGivesItABallPartnerLinkedByAHiddenDependency() {
        ClassifierPresentation clientBox = classBox("Client");
        ClassifierPresentation serverBox = classBox("Server");
        CreateRequiredInterfaceFromEditorCommand required = (CreateRequiredInterfaceFromEditorCommand)
            CommandFactory.createCommand("CreateRequiredInterfaceFromEditor");
        required.setTargetPresentation(clientBox);
        CommandExecutor.getInstance().execute(required);
        // The socket is the interface presentation in required-interface notation, and the
        // client's only dependency is a usage stereotyped use.
        IClassifierPresentation socket = required.getInterfacePresentation();
        assertEquals(IClassifierPresentation.NOTATION_REQUIRED_INTERFACE, socket.getNotationType());
        assertTrue(onlyDependency(clientBox.getModel()).hasStereotype("use"));
        // Registered only after the required interface exists, so the count covers the realization
        // alone.
        store.addEntityStoreListener(e -> commits++);

        CreateRelationCommand realize =
            (CreateRelationCommand) CommandFactory.createCommand("CreateRealization");
        // The command receives an empty line presentation and the socket and server box as its
        // ends; the assertions then read the result back from that line.
        UsagePresentation line = new UsagePresentation();
        realize.setDiagram(diagram);
        realize.setPresentation(line);
        realize.setSourcePresentation(socket);
        realize.setTargetPresentation(serverBox);
        CommandExecutor.getInstance().execute(realize);

        assertEquals(0, realize.getStatus());
        assertEquals(1, commits);
        // Realizing the socket adds exactly one partner: a second presentation of the same
        // interface, drawn as a ball, which becomes the line's source in place of the socket.
        List partners = socket.getPartner();
        assertEquals(1, partners.size());
        IClassifierPresentation ball = (IClassifierPresentation) partners.get(0);
        assertNotSame(socket, ball);
        assertSame(socket.getModel(), ball.getModel());
        assertEquals(IClassifierPresentation.NOTATION_ICON, ball.getNotationType());
        assertSame(ball, line.getSourcePresentation());
        assertTrue(onlyDependency(serverBox.getModel()).hasStereotype("realize"));
        // Among the interface's client dependencies, the one SimpleDependency marks as hidden is
        // the link between socket and ball; if several matched, the last is kept.
        UDependency hidden = null;
        for (Object o : socket.getModel().getClientDependencys()) {
            if (SimpleDependency.isHideDependency((UDependency) o)) {
                hidden = (UDependency) o;
            }
        }
        // The hidden link's presentation is invisible, while the ball itself is placed on the
        // diagram.
        IDependencyPresentation link = (IDependencyPresentation) hidden.getPresentations().get(0);
        assertFalse(link.getVisibility());
        assertTrue(diagram.getPresentations().contains(ball));
    }
}
