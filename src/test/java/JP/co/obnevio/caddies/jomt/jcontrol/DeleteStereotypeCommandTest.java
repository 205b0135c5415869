/*
 * Checks two stereotype commands against a fresh project store, with batch mode forced on. The
 * first test removes the interface stereotype from a classifier whose box is drawn in icon
 * notation, and expects the box to return to normal notation while staying on the diagram. The
 * second test removes one of two stereotype definitions from the project profile, which
 * UMLProfileManager shares globally, and checks both the profile and the list stored under the
 * profile's name in the store. Its finally block removes both definitions it added, so other tests
 * see the profile without them. setUp and tearDown save and restore batch mode, the project
 * manager and its current project.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;
import JP.co.obnevio.caddies.uml.profile.UMLProfile;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DeleteStereotypeCommandTest {

    /**
     * Store behind the project installed in setUp; each test gets a new one.
     */
    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    /**
     * Batch mode before setUp; tearDown restores it after the tests force it on.
     */
    private boolean savedBatchMode;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        // Commands that look up the current project now reach this test's store.
        AppContext.projectManager.setCurrentProject(new Project(store));
    }

    @AfterEach
    void tearDown() {
        // The project is restored before the manager, while the singleton manager is still the one
        // installed.
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void removingTheInterfaceStereotypeTurnsTheBallBackIntoABox() {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UClassifier api = new SimpleClassifier(store).createClassifier(root, "Api");
        new SimpleModelElement(store, api).addStereotype("interface");
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        ClassifierPresentation ball = new ClassifierPresentation();
        store.add(ball);
        new SimpleDiagram(store, diagram).addPresentation(ball, api);
        // With the interface stereotype and icon notation, the box reports interface-icon status,
        // which is asserted before the command runs.
        ball.setNotationType(IJomtPresentation.NOTATION_ICON);
        store.commitTransaction();
        assertTrue(ball.isInterfaceAndInIconStatus());

        // getTargetElements is overridden to return api, so the command needs no selection from an
        // editor.
        DeleteStereotypeCommand delete = new DeleteStereotypeCommand() {
            @Override
            protected List getTargetElements() {
                return Collections.singletonList(api);
            }
        };
        // The stereotype to remove is given by setting the command's field directly.
        delete.stereotypeName = "interface";
        CommandExecutor.getInstance().execute(delete);

        assertFalse(store.isInTransaction());
        assertNull(new SimpleModelElement(store, api).getStereotype("interface"));
        // Removing the stereotype sets the notation back to NOTATION_NORMAL, but the presentation
        // stays on the diagram.
        assertEquals(IJomtPresentation.NOTATION_NORMAL, ball.getNotationType());
        assertTrue(diagram.getPresentations().contains(ball));
    }

    @Test
    void deletingAStereotypeDefinitionTakesItOutOfTheProjectProfileAndTheProjectsCopy() {
        // The project profile comes from the UMLProfileManager singleton, so the definitions added
        // here outlive the test unless the finally block removes them.
        UMLProfile profile = UMLProfileManager.instance().getProfile(UMLProfileManager.PROJECT_PROFILE_NAME);
        StereotypeDefinition screen = new StereotypeDefinition();
        screen.setStereotype("screen");
        StereotypeDefinition form = new StereotypeDefinition();
        form.setStereotype("form");
        profile.addStereotypeDefinition(screen);
        profile.addStereotypeDefinition(form);
        store.beginTransaction();
        // A root model is registered as the store's PROJECT_MODEL before the command runs.
        store.addModel(JomtEntityStore.PROJECT_MODEL, new SimpleModel(store).createRootModel());
        store.commitTransaction();
        try {
            // The command is obtained by name from CommandFactory and cast to its concrete type so
            // that definitions can be set on it.
            DeleteStereotypeDefinitionCommand delete =
                (DeleteStereotypeDefinitionCommand) CommandFactory.createCommand("DeleteStereotypeDefinition");
            // Only screen is deleted; form stays, to show that the deletion is selective.
            delete.setDefinitions(List.of(screen));
            CommandExecutor.getInstance().execute(delete);

            assertFalse(profile.getAllStereotypeDefinitions().contains(screen));
            assertTrue(profile.getAllStereotypeDefinitions().contains(form));
            // The store keeps the profile under its name as a list of Object arrays, and element 2
            // of each array is compared with the stereotype name.
            List saved = (List) store.lookup(UMLProfileManager.PROJECT_PROFILE_NAME);
            assertTrue(saved.stream().noneMatch(e -> "screen".equals(((Object[]) e)[2])));
            assertTrue(saved.stream().anyMatch(e -> "form".equals(((Object[]) e)[2])));
            assertFalse(store.isInTransaction());
        } finally {
            // Runs whether or not the assertions pass, so the shared profile loses both
            // definitions it was given.
            profile.removeStereotypeDefinition(screen);
            profile.removeStereotypeDefinition(form);
        }
    }
}
