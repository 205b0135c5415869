/*
 * Tests the commands that apply a diagram's stored style map to the presentations on it, one
 * command per diagram kind, each created by name and run through the CommandExecutor. setUp builds
 * a class diagram in one transaction, holding a class box and an association line, and its style
 * map turns the association name direction off. It shows that diagram in a PropertyView created on
 * the event dispatch thread and installs an ApplicationContext that returns that view. A listener
 * counts commits made after setup, so each test can check both the change and whether it took one
 * commit or none. tearDown restores the saved context, preferences, project, manager and batch
 * flag.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jmodel.AssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.RequirementPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.PropertyView;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The diagram shown in the property view gets its stored initial visibilities applied to its
 * presentations by the command of its kind, created by name and run through the CommandExecutor.
 */
class ApplyDiagramInitVisibilitiesCommandTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private PreferenceStore savedPreferences;

    private boolean savedBatchMode;

    private UDiagramImp diagram;

    private AssociationPresentation line;

    /**
     * Counted by the listener added at the end of setUp; the requirement test resets it after its
     * own extra transaction.
     */
    private int commits;

    private PropertyView propertyView;

    @BeforeEach
    void setUp(@TempDir Path dir) throws Exception {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        savedManager = AppContext.projectManager;
        savedContext = AppContext.applicationContext;
        savedPreferences = AppContext.preferences;
        store = new JomtEntityStore();
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        // The preferences file lives in the JUnit temporary directory passed into setUp.
        AppContext.preferences = new PreferenceStore(dir.resolve("p.properties").toFile());
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        // The root is registered as the project model; the requirement test later reaches it again
        // through store.getRootModel().
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simple = new SimpleDiagram(store, diagram);
        simple.setDiagramType("Class Diagram");
        simple.setNamespace(root, diagram);
        UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
        UClassifier item = new SimpleClassifier(store).createClassifier(root, "Item");
        UAssociation association = new SimpleAssociation(store).createAssociation(new UClassifier[] {order, item});
        ClassifierPresentation orderBox = new ClassifierPresentation();
        store.add(orderBox);
        simple.addPresentation(orderBox, order);
        line = new AssociationPresentation();
        store.add(line);
        simple.addPresentation(line, association);
        // The key goes straight onto the diagram's style map inside the setup transaction; the
        // line itself is untouched until a command runs.
        diagram.addStyleMap("association.name.direction.visibility", "false");
        store.commitTransaction();
        store.addEntityStoreListener(e -> commits++);
        // invokeAndWait blocks until the view is built and showing the diagram, so propertyView is
        // set before the anonymous context below can return it.
        SwingUtilities.invokeAndWait(() -> {
            propertyView = new PropertyView();
            propertyView.showElement(diagram, null);
        });
        // Overriding getPropertyView hands the commands the view that shows the diagram; the
        // requirement test switches the shown element on this same view.
        AppContext.applicationContext = new ApplicationContext() {
            @Override
            public PropertyView getPropertyView() {
                return propertyView;
            }
        };
    }

    @AfterEach
    void tearDown() {
        AppContext.applicationContext = savedContext;
        AppContext.preferences = savedPreferences;
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void theClassDiagramsStyleMapTurnsOffTheAssociationNameDirectionInOneCommit() {
        // The line starts with its name direction visible, so the assertion after the command
        // shows the style map was applied.
        assertTrue(line.isNameDirectionVisible());

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("ApplyClassDiagramInitVisibilities"));

        assertFalse(line.isNameDirectionVisible());
        assertEquals(1, commits);
        assertFalse(store.isInTransaction());
    }

    @Test
    void aCommandForAnotherDiagramKindChangesNothing() {
        // A sequence-diagram command while a class diagram is shown leaves the line visible and
        // makes no commit at all.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("ApplySequenceDiagramInitVisibilities"));

        assertTrue(line.isNameDirectionVisible());
        assertEquals(0, commits);
    }

    @Test
    void theRequirementDiagramsStylesGoToItsRequirementsOnly() throws Exception {
        store.beginTransaction();
        UDiagramImp requirements = new UDiagramImp();
        store.add(requirements);
        SimpleDiagram simple = new SimpleDiagram(store, requirements);
        simple.setDiagramType("Requirement Diagram");
        simple.setNamespace(store.getRootModel(), requirements);
        RequirementPresentation requirement = new RequirementPresentation();
        store.add(requirement);
        simple.addPresentation(requirement, new SimpleClassifier(store).createClassifier(store.getRootModel(), "R1"));
        ClassifierPresentation other = new ClassifierPresentation();
        store.add(other);
        simple.addPresentation(other, new SimpleClassifier(store).createClassifier(store.getRootModel(), "C"));
        requirements.addStyleMap(StyleSupport.FILL_COLOR, "#00FF00");
        store.commitTransaction();
        // Reset after the extra setup transaction so only the command's commit is counted.
        commits = 0;
        // Showing the requirement diagram in the same view is what the command then acts on.
        SwingUtilities.invokeAndWait(() -> propertyView.showElement(requirements, null));

        CommandExecutor.getInstance().execute(
                CommandFactory.createCommand("ApplyRequirementDiagramInitVisibilities"));

        assertEquals(1, commits);
        assertEquals("#00FF00", requirement.getStyleMapFromKey(StyleSupport.FILL_COLOR));
        // The plain class box on the requirement diagram gets no fill colour, while the
        // requirement presentation gets "#00FF00" from the diagram's style map.
        assertNull(other.getStyleMapFromKey(StyleSupport.FILL_COLOR));
    }
}
