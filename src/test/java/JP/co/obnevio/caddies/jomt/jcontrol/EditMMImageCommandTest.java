/*
 * Tests EditMMImageCommand on a mind-map topic. Given an image file, the command attaches an image
 * presentation whose composite parent is the topic. Given no file, it removes that presentation
 * from both the topic and the store. setUp switches batch mode on, points preferences at a file in
 * the per-test temporary directory and installs a fresh project around a new store, after saving
 * the previous values. tearDown restores those values.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import JP.co.obnevio.caddies.jomt.jmodel.IImagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EditMMImageCommandTest {

    /**
     * JUnit creates this directory for each test. It holds both the preferences file and the PNG
     * written by the test.
     */
    @TempDir
    Path dir;

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private PreferenceStore savedPreferences;

    private boolean savedBatchMode;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        savedPreferences = AppContext.preferences;
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        // The current project wraps the new store, so the command finds the topic through
        // AppContext.projectManager.
        AppContext.projectManager.setCurrentProject(new Project(store));
    }

    @AfterEach
    void tearDown() {
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.preferences = savedPreferences;
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void imageIsAttachedToTheTopicAndRemovedAgainWithoutAFile() throws Exception {
        File png = dir.resolve("logo.png").toFile();
        // Writes a blank 40x20 PNG. The width 40 checked later confirms that the attached image
        // was read from this file.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        store.beginTransaction();
        MMTopicPresentation topic = new MMTopicPresentation();
        store.add(topic);
        // The topic is committed before the command runs, so the command runs with no caller
        // transaction. The assertion below checks that it leaves none open.
        store.commitTransaction();

        EditMMImageCommand attach = new EditMMImageCommand();
        attach.setImageFile(png);
        attach.setTargets(new IUPresentation[] { topic });
        CommandExecutor.getInstance().execute(attach);

        assertFalse(store.isInTransaction());
        IImagePresentation image = topic.getImagePresentation();
        assertNotNull(image);
        assertEquals(40, image.getImage().getWidth(null));
        // The image is tied to the topic as its composite parent, not only referenced from it.
        assertSame(topic, image.getCompositeParent());

        // A second command with targets but no image file is the removal case.
        EditMMImageCommand remove = new EditMMImageCommand();
        remove.setTargets(new IUPresentation[] { topic });
        CommandExecutor.getInstance().execute(remove);

        assertNull(topic.getImagePresentation());
        // After removal the image presentation is gone from the store as well as from the topic.
        assertFalse(store.contains(image));
    }
}
