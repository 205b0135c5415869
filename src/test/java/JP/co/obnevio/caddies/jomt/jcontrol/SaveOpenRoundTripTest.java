/*
 * Saves the current project with SavePrj, reopens it with OpenPrj, and checks what came back.
 * newProject turns on batch mode and sets up a preference store in the temporary directory with
 * compressed saving on. It also creates a fresh application context and a project whose store has
 * a root model and a file path. It leaves a transaction open for the caller to fill and commit.
 * Commands go through run, which fails the test unless the command reports success, and the
 * globals newProject replaces are put back in tearDown.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.GeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > Save (SavePrj, compressed, with backup) and File > Open (OpenPrj): what the project held
 * is there again after opening, and an edit is saved a second time.
 */
class SaveOpenRoundTripTest {

    @TempDir
    Path dir;

    /**
     * Field initializers run when JUnit builds the test instance, which happens before each test.
     * So each test restores the values that were there before it started.
     */
    private final ProjectManager savedManager = AppContext.projectManager;

    private final ApplicationContext savedApplication = AppContext.applicationContext;

    private final PreferenceStore savedPreferences = AppContext.preferences;

    @AfterEach
    void tearDown() {
        AppContext.projectManager = savedManager;
        AppContext.applicationContext = savedApplication;
        AppContext.preferences = savedPreferences;
        AppContext.setBatchMode(false);
    }

    /**
     * Adds a presentation of a new classifier with the given name to the diagram and places it at
     * (0, y). It must be called while a transaction is open, as newProject's is.
     */
    private static ClassifierPresentation box(JomtEntityStore store, SimpleDiagram d, UModel root, String name, double y) {
        ClassifierPresentation box = new ClassifierPresentation();
        store.add(box);
        d.addPresentation(box, new SimpleClassifier(store).createClassifier(root, name));
        box.setLocation(new Pnt2d(0, y));
        return box;
    }

    /**
     * Executes through CommandExecutor and asserts success, so a failed save or open stops the
     * test at that step.
     */
    private static void run(BaseCommand cmd) {
        CommandExecutor.getInstance().execute(cmd);
        assertTrue(cmd.isSucceeded());
    }

    /**
     * The transaction begun at the end stays open. Callers add their content and commit it before
     * running any command.
     */
    private JomtEntityStore newProject() {
        AppContext.setBatchMode(true);
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        AppContext.preferences.setBoolean("file.compress_save", true);
        AppContext.applicationContext = new ApplicationContext();
        AppContext.projectManager = ProjectManager.getInstance();
        JomtEntityStore store = new JomtEntityStore();
        AppContext.projectManager.setCurrentProject(new Project(store));
        store.setFilePath(dir.resolve("zoo.asta").toString());
        store.beginTransaction();
        store.addModel(JomtEntityStore.PROJECT_MODEL, new SimpleModel(store).createRootModel());
        return store;
    }

    @Test
    void aStereotypeDefinitionStoredInTheProjectIsThereAfterOpen() throws Exception {
        JomtEntityStore store = newProject();
        UMLProfileManager profiles = UMLProfileManager.instance();
        StereotypeDefinition definition = new StereotypeDefinition("def-1");
        definition.setStereotype("boundary");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 4x4 PNG is made in memory as the icon, so the definition carries image bytes.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", png);
        definition.setIcon(new ByteArrayInputStream(png.toByteArray()));
        profiles.getProfile(UMLProfileManager.PROJECT_PROFILE_NAME).addStereotypeDefinition(definition);
        // Writes the profile, with the new definition, into the store while newProject's
        // transaction is still open, so the commit below covers it.
        profiles.store(store);
        store.commitTransaction();
        run(CommandFactory.createCommand("SavePrj"));

        // The definition is looked up in the project profile only after this open of the file just
        // saved.
        run(CommandFactory.createCommand("OpenPrj%" + store.getFilePath()));

        StereotypeDefinition loaded =
            profiles.getProfile(UMLProfileManager.PROJECT_PROFILE_NAME).getStereotypeDefinition("def-1");
        // The shared profile manager is cleared before the assertion, so it is emptied even when
        // the assertion fails.
        profiles.clearProfiles();
        assertEquals("boundary", loaded.getStereotype());
    }

    @Test
    void aLineStillFollowsItsBoxAfterSaveAndOpen() throws Exception {
        JomtEntityStore store = newProject();
        UModel root = store.getRootModel();
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        ClassifierPresentation animal = box(store, simpleDiagram, root, "Animal", 0);
        ClassifierPresentation dog = box(store, simpleDiagram, root, "Dog", 150);
        store.commitTransaction();
        // The command is set up by hand: Animal is the superclass, Dog the subclass, both on the
        // new diagram.
        CreateGeneralizationCommand generalize = (CreateGeneralizationCommand) CommandFactory.createCommand("CreateGeneralization");
        generalize.setGeneralizationPresentation(new GeneralizationPresentation());
        generalize.setSuperLabel(animal);
        generalize.setSubLabel(dog);
        generalize.setDiagram(diagram);
        run(generalize);
        ((GeneralizationPresentation) diagram.getPresentations().get(2)).updatePoints();
        File file = new File(store.getFilePath());
        run(CommandFactory.createCommand("SavePrj"));
        byte[] first = Files.readAllBytes(file.toPath());
        // 0x1f is the first byte a compressed save is expected to start with. Only that one byte
        // is checked.
        assertEquals(0x1f, first[0] & 0xff, "compressed");

        run(CommandFactory.createCommand("OpenPrj%" + file.getPath()));
        // Diagrams and presentations of the reopened project are read by index. So the order must
        // match the order they were added: Animal, Dog, line.
        UDiagram loaded = (UDiagram) AppContext.projectManager.getCurrentProject().doc.getDiagrams().get(0);
        ClassifierPresentation dogAgain = (ClassifierPresentation) loaded.getPresentations().get(1);
        GeneralizationPresentation line = (GeneralizationPresentation) loaded.getPresentations().get(2);
        // The same identifier shows the reopened presentation is the saved Dog box, not a new one.
        assertEquals(dog.getId(), dogAgain.getId());
        Pnt2d before = line.getOuterPoints()[0];
        MoveCommand move = new MoveCommand();
        move.setPresentations(new ClassifierPresentation[] {dogAgain});
        // Moves Dog 300 to the right.
        move.setOffset(new Vec2d(300, 0));
        move.setDiagram(loaded);
        run(move);
        // Tells the box's observers of the move. The line's first outer point changing afterwards
        // shows the reopened line is still tied to the reopened box.
        dogAgain.notifyObservers(null);
        assertNotEquals(before.x, line.getOuterPoints()[0].x);
        run(CommandFactory.createCommand("SavePrj"));
        // The second save keeps the previous file as a .bak, so its bytes must equal those read
        // after the first save.
        assertArrayEquals(first, Files.readAllBytes(new File(file.getPath() + ".bak").toPath()));
    }
}
