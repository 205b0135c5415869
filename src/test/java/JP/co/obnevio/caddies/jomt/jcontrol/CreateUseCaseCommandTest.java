/*
 * Checks that the command made by the name "CreateUseCase" on a use case diagram creates a use
 * case, places it in the diagram's namespace and ties it to the given ellipse presentation, all in
 * one store transaction. The AppContext batch mode, project manager and current project are
 * swapped in setUp and restored in tearDown.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.UseCasePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CreateUseCaseCommandTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    /**
     * Counts store events from the listener added after the diagram is committed, so only the
     * command's work is counted.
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
    void useCaseAndItsEllipseAreAddedToTheDiagramsNamespaceInOneTransaction() {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        // The diagram is typed as a use case diagram before the command runs.
        simpleDiagram.setDiagramType("UseCase Diagram");
        // The fixture transaction is closed before the listener is added.
        store.commitTransaction();
        store.addEntityStoreListener(e -> commits++);

        // The cast holds only if the factory maps "CreateUseCase" to a CreateClassifierCommand.
        CreateClassifierCommand cmd =
            (CreateClassifierCommand) CommandFactory.createCommand("CreateUseCase");
        // The ellipse is created empty by the test; the command sets its model to the new use
        // case.
        UseCasePresentation ellipse = new UseCasePresentation();
        cmd.setDiagram(diagram);
        cmd.setPresentation(ellipse);
        CommandExecutor.getInstance().execute(cmd);

        // One event covers the use case, its namespace and the ellipse together.
        assertEquals(1, commits);
        assertTrue(cmd.getCreatedClassifier() instanceof UUseCase);
        // The use case is owned by root, the namespace of the diagram it was drawn on.
        assertSame(root, cmd.getCreatedClassifier().getNamespace());
        assertSame(cmd.getCreatedClassifier(), ellipse.getModel());
        assertTrue(diagram.getPresentations().contains(ellipse));
    }
}
