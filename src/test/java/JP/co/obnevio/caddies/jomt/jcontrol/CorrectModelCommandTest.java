/*
 * Checks single model-correction commands and the combined CorrectAll on a fresh store whose file
 * path gives the project its name. Some tests create a command, give it the project and run it
 * through the command executor. Others use runByName, which makes the project current only for the
 * run and restores the manager afterwards. Where checked, status is 0 on success and 1 when
 * correction throws, and no transaction may stay open. Helpers such as useCase must run inside a
 * transaction the test has opened.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IncludePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.NotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jmodel.TextPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jutil.JFont;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCaseImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsageImp;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPrimitive;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInclude;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUseCase;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;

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
        // The file name part, shared.asta, becomes the project model's name in the first test.
        store.setFilePath("refs" + File.separator + "shared.asta");
        // setUp makes no project current; tests that need a current project install one around
        // their single run.
        project = new Project(store);
    }

    @AfterEach
    void tearDown() {
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void aProjectWithoutAProjectModelGetsOneNamedAfterItsFile() {
        // A fresh store holds no project model yet.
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
        // correct() adds a project model and then throws, so the test can show that the partial
        // change is undone.
        CorrectModelCommand command = new CorrectModelCommand() {
            @Override
            protected void correct() throws IllegalModelTypeException {
                store.addModel("ProjectModel", new SimpleModel(store).createRootModel());
                throw new IllegalModelTypeException();
            }
        };
        command.setProject(project);
        CommandExecutor.getInstance().execute(command);

        // Status 1 reports the failure, and the added model is gone again, so the change was
        // rolled back.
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
        // Two stored classifiers are made to share one id.
        second.setId(first.getId());
        store.commitTransaction();
        String shared = first.getId();

        CorrectDuplicateIDCommand command = new CorrectDuplicateIDCommand();
        command.setProject(project);
        CommandExecutor.getInstance().execute(command);

        assertEquals(0, command.getStatus());
        assertNotEquals(first.getId(), second.getId());
        // Exactly one of the two keeps the shared id; the test does not say which.
        assertEquals(1, Arrays.asList(first.getId(), second.getId()).stream()
                .filter(shared::equals).count());
    }

    @Test
    void aStoredPrimitiveTypeKeepsItsIdWhenNoOtherElementSharesIt() {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel("ProjectModel", root);
        UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
        // The primitive comes from JUPrimitive, is added to the store and used as an attribute
        // type, so another element refers to it.
        UPrimitive integer = JUPrimitive.getPrimitive("int");
        store.add(integer);
        new SimpleAttribute(store).createAttribute(order, integer, "count");
        store.commitTransaction();
        String id = integer.getId();

        CorrectDuplicateIDCommand command = new CorrectDuplicateIDCommand();
        command.setProject(project);
        CommandExecutor.getInstance().execute(command);

        assertEquals(0, command.getStatus());
        // With no other element sharing it, the id is left as it was.
        assertEquals(id, integer.getId());
    }

    @Test
    void correctAllFixesABrokenProjectInBatchMode() {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel("ProjectModel", root);
        UClassifier first = new SimpleClassifier(store).createClassifier(root, "First");
        UClassifier second = new SimpleClassifier(store).createClassifier(root, "Second");
        // Two faults at once: a duplicate id and an attribute whose target scope is null.
        second.setId(first.getId());
        UAttribute size = new SimpleAttribute(store).createAttribute(first, second, "size");
        size.setTargetScope(null);
        store.commitTransaction();

        // The project is current only for this run; the finally block restores the manager and
        // project even if execute throws.
        ProjectManager savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        Project savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(project);
        try {
            // Created directly with no project set on it, so it works on the project made current
            // just above.
            CommandExecutor.getInstance().execute(new CorrectAllCommand());
        } finally {
            AppContext.projectManager.setCurrentProject(savedProject);
            AppContext.projectManager = savedManager;
        }

        assertFalse(store.isInTransaction());
        // The null target scope becomes INSTANCE, and the two classifiers no longer share an id.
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
        // Two identical includes from Order to Login; only the second is drawn, by line.
        UInclude first = new SimpleInclude(store).createInclude(order, login);
        UInclude second = new SimpleInclude(store).createInclude(order, login);
        IncludePresentation line = new IncludePresentation();
        store.add(line);
        line.setModel(second);
        second.addPresentation(line);
        store.commitTransaction();

        runByName("CorrectAll");

        // The duplicate is deleted, Login lists only the kept include, and the line now shows the
        // kept include.
        assertFalse(store.contains(second));
        assertEquals(Arrays.asList(first), login.getAdditionInvs());
        assertEquals(first, line.getModel());
        assertEquals(Arrays.asList(line), first.getPresentations());
    }

    @Test
    void correctFontGivesTheBoxesTheProjectFontButLeavesTexts() {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel("ProjectModel", root);
        // The project font Serif BOLD 14 is stored on the root model's style map.
        root.addStyleMap("font.name", "Serif");
        root.addStyleMap("font.style", "BOLD");
        root.addStyleMap("font.size", "14");
        UClassifier shop = new SimpleClassifier(store).createClassifier(root, "Shop");
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        new SimpleDiagram(store, diagram).setNamespace(root, diagram);
        ClassifierPresentation box = new ClassifierPresentation();
        store.add(box);
        new SimpleDiagram(store, diagram).addPresentation(box, shop);
        TextPresentation text = new TextPresentation();
        store.add(text);
        // The text presentation is added to the diagram with no model element.
        new SimpleDiagram(store, diagram).addPresentation(text, null);
        // Both presentations start with their own font, Dialog PLAIN 12.
        for (UPresentation p : new UPresentation[] {box, text}) {
            p.addStyleMap(StyleSupport.FONT_NAME, "Dialog");
            p.addStyleMap(StyleSupport.FONT_STYLE, "PLAIN");
            p.addStyleMap(StyleSupport.FONT_SIZE, "12");
        }
        store.commitTransaction();

        runByName("CorrectFont%false");

        // The classifier box takes the root's font, while the text keeps its own.
        assertEquals(new JFont("Serif", "BOLD", 14), StyleSupport.getJFontWithAuto(box));
        assertEquals(new JFont("Dialog", "PLAIN", 12), StyleSupport.getJFontWithAuto(text));
    }

    @Test
    void correctExtentionElementsMarksAUseCaseWithADescriptionAndARealizingUsage() {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel("ProjectModel", root);
        UUseCase order = useCase(root, "Order");
        // Only Order carries a description-level tagged value; Login carries none.
        new SimpleModelElement(store, order).setTaggedValue("uc.description.level", "user goal");
        UUseCase login = useCase(root, "Login");
        UUsageImp usage = new UUsageImp();
        store.add(usage);
        // A usage stereotyped call, with no client or supplier set in this test.
        new SimpleModelElement(store, usage).addStereotype("call");
        store.commitTransaction();

        runByName("CorrectExtentionElements%false");

        // Order, which has a description level, gains the CREATE_DESCRIPTION value; Login does
        // not.
        assertNotNull(SimpleModelElement.getTaggedValue(order, SimpleUseCase.CREATE_DESCRIPTION));
        assertNull(SimpleModelElement.getTaggedValue(login, SimpleUseCase.CREATE_DESCRIPTION));
        // The usage's first stereotype becomes realize, and it then has two stereotypes in all.
        assertEquals("realize", ((UStereotype) usage.getStereotypes().get(0)).getNameString());
        assertEquals(2, usage.getStereotypes().size());
    }

    /** runs the named command as the program does, on this project as the current one */
    private void runByName(String name) {
        // Saves the static manager and the project it held, installs the getInstance() manager
        // with this project, and restores both in finally.
        ProjectManager savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        Project savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(project);
        try {
            CommandExecutor.getInstance().execute(CommandFactory.createCommand(name));
        } finally {
            AppContext.projectManager.setCurrentProject(savedProject);
            AppContext.projectManager = savedManager;
        }
        // Checked after restoring, so a command that leaves a transaction open fails the test.
        assertFalse(store.isInTransaction());
    }

    private UUseCase useCase(UModel root, String name) {
        // Callers must have a transaction open; the use case is stored and placed in root.
        UUseCaseImp useCase = new UUseCaseImp();
        useCase.setNameString(name);
        store.add(useCase);
        new SimpleModel(store).setNamespace(root, useCase);
        return useCase;
    }

    @Test
    void aCommentListingAnotherCommentsNoteLosesItAndAnOrphanNoteComesBack() {
        store.beginTransaction();
        // Two comments with no annotated element; foreign is set as the second comment's note, and
        // orphan has no model set.
        UComment first = new SimpleComment(store).createComment(null);
        UComment second = new SimpleComment(store).createComment(null);
        NotePresentation foreign = new NotePresentation();
        NotePresentation orphan = new NotePresentation();
        store.add(foreign);
        store.add(orphan);
        foreign.setModel(second);
        second.addPresentation(foreign);
        // The first comment also lists foreign, which belongs to the second, and orphan, which
        // does not point back to any comment.
        first.addPresentation(foreign);
        first.addPresentation(orphan);
        store.commitTransaction();

        CorrectDuplicateReferenceCommand command = new CorrectDuplicateReferenceCommand();
        command.setProject(project);
        CommandExecutor.getInstance().execute(command);

        // The first keeps only orphan, which now points back to it, and the second keeps its own
        // note.
        assertEquals(Arrays.asList(orphan), first.getPresentations());
        assertEquals(first, orphan.getModel());
        assertEquals(Arrays.asList(foreign), second.getPresentations());
    }
}
