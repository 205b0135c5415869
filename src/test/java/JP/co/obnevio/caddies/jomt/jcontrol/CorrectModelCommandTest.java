package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import JP.co.obnevio.caddies.jomt.jmodel.IncludePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jmodel.NotePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCaseImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInclude;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CorrectModelCommandTest {

    private boolean savedBatchMode;

    private JomtEntityStore store;

    private Project project;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        store = new JomtEntityStore();
        store.setFilePath("refs" + File.separator + "shared.asta");
        project = new Project(store);
    }

    @AfterEach
    void tearDown() {
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void aProjectWithoutAProjectModelGetsOneNamedAfterItsFile() {
        assertNull(ModelUtil.getModel(store));

        CorrectModelForProjectModelCommand command = new CorrectModelForProjectModelCommand();
        command.setProject(project);
        CommandExecutor.getInstance().execute(command);

        assertEquals(0, command.getStatus());
        assertFalse(store.isInTransaction());
        UModel root = ModelUtil.getModel(store);
        assertNotNull(root);
        assertEquals("shared.asta", root.getNameString());
    }

    @Test
    void aFailingCorrectionIsRolledBackAndReported() {
        CorrectModelCommand command = new CorrectModelCommand() {
            @Override
            protected void correct() throws IllegalModelTypeException {
                store.addModel("ProjectModel", new SimpleModel(store).createRootModel());
                throw new IllegalModelTypeException();
            }
        };
        command.setProject(project);
        CommandExecutor.getInstance().execute(command);

        assertEquals(1, command.getStatus());
        assertFalse(store.isInTransaction());
        assertNull(ModelUtil.getModel(store));
    }

    @Test
    void elementsSharingAnIdAreGivenDistinctIdsAndOneKeepsTheOld() {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel("ProjectModel", root);
        UClassifier first = new SimpleClassifier(store).createClassifier(root, "First");
        UClassifier second = new SimpleClassifier(store).createClassifier(root, "Second");
        second.setId(first.getId());
        store.commitTransaction();
        String shared = first.getId();

        CorrectDuplicateIDCommand command = new CorrectDuplicateIDCommand();
        command.setProject(project);
        CommandExecutor.getInstance().execute(command);

        assertEquals(0, command.getStatus());
        assertNotEquals(first.getId(), second.getId());
        assertEquals(1, Arrays.asList(first.getId(), second.getId()).stream()
                .filter(shared::equals).count());
    }

    @Test
    void correctAllFixesABrokenProjectInBatchMode() {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel("ProjectModel", root);
        UClassifier first = new SimpleClassifier(store).createClassifier(root, "First");
        UClassifier second = new SimpleClassifier(store).createClassifier(root, "Second");
        second.setId(first.getId());
        UAttribute size = new SimpleAttribute(store).createAttribute(first, second, "size");
        size.setTargetScope(null);
        store.commitTransaction();

        ProjectManager savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        Project savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(project);
        try {
            CommandExecutor.getInstance().execute(new CorrectAllCommand());
        } finally {
            AppContext.projectManager.setCurrentProject(savedProject);
            AppContext.projectManager = savedManager;
        }

        assertFalse(store.isInTransaction());
        assertEquals(UScopeKind.INSTANCE, size.getTargetScope());
        assertNotEquals(first.getId(), second.getId());
    }

    @Test
    void correctAllMergesTwoSameIncludesMovingTheLineToTheKeptOne() {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel("ProjectModel", root);
        UUseCase order = useCase(root, "Order");
        UUseCase login = useCase(root, "Login");
        UInclude first = new SimpleInclude(store).createInclude(order, login);
        UInclude second = new SimpleInclude(store).createInclude(order, login);
        IncludePresentation line = new IncludePresentation();
        store.add(line);
        line.setModel(second);
        second.addPresentation(line);
        store.commitTransaction();

        ProjectManager savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        Project savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(project);
        try {
            CommandExecutor.getInstance().execute(CommandFactory.createCommand("CorrectAll"));
        } finally {
            AppContext.projectManager.setCurrentProject(savedProject);
            AppContext.projectManager = savedManager;
        }

        assertFalse(store.contains(second));
        assertEquals(Arrays.asList(first), login.getAdditionInvs());
        assertEquals(first, line.getModel());
        assertEquals(Arrays.asList(line), first.getPresentations());
    }

    private UUseCase useCase(UModel root, String name) {
        UUseCaseImp useCase = new UUseCaseImp();
        useCase.setNameString(name);
        store.add(useCase);
        new SimpleModel(store).setNamespace(root, useCase);
        return useCase;
    }

    @Test
    void aCommentListingAnotherCommentsNoteLosesItAndAnOrphanNoteComesBack() {
        store.beginTransaction();
        UComment first = new SimpleComment(store).createComment(null);
        UComment second = new SimpleComment(store).createComment(null);
        NotePresentation foreign = new NotePresentation();
        NotePresentation orphan = new NotePresentation();
        store.add(foreign);
        store.add(orphan);
        foreign.setModel(second);
        second.addPresentation(foreign);
        first.addPresentation(foreign);
        first.addPresentation(orphan);
        store.commitTransaction();

        CorrectDuplicateReferenceCommand command = new CorrectDuplicateReferenceCommand();
        command.setProject(project);
        CommandExecutor.getInstance().execute(command);

        assertEquals(Arrays.asList(orphan), first.getPresentations());
        assertEquals(first, orphan.getModel());
        assertEquals(Arrays.asList(foreign), second.getPresentations());
    }
}
