/*
 * Checks that a font command, run through the shared command executor, writes a chosen font onto
 * one class box in a single committed transaction. setUp installs fresh values in the static
 * AppContext fields: the project manager, a new Project over a new entity store, and the
 * application context. tearDown puts the saved values back, so later tests see the originals. The
 * test builds its model, attaches a commit counter, runs the command and then reads the box's
 * styles back through StyleSupport.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jutil.JFont;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SetPresentationFontCommandTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    @BeforeEach
    void setUp() {
        store = new JomtEntityStore();
        // AppContext fields are static and shared by every test, so each one is saved before it is
        // replaced.
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        savedContext = AppContext.applicationContext;
        AppContext.applicationContext = new ApplicationContext();
    }

    @AfterEach
    void tearDown() {
        AppContext.applicationContext = savedContext;
        // The current project is reset on the manager installed in setUp before the saved manager
        // is put back; the reverse order would change the project of the wrong manager.
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
    }

    @Test
    void presetFontIsSetOnTheClassBoxInOneTransaction() {
        // The fixture is built and committed before the listener is attached, so the counter sees
        // only what the command commits.
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UClassifier shop = new SimpleClassifier(store).createClassifier(root, "Shop");
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        ClassifierPresentation box = new ClassifierPresentation();
        store.add(box);
        new SimpleDiagram(store, diagram).addPresentation(box, shop);
        store.commitTransaction();
        // A one-element array lets the lambda increment a count that the test can read afterwards.
        int[] commits = { 0 };
        store.addEntityStoreListener(e -> commits[0]++);

        SetPresentationFontCommand command = new SetPresentationFontCommand();
        JFont font = new JFont("Serif", "BOLD", 18);
        font.setUnderlined(true);
        command.setFont(font);
        command.setTargets(new UPresentation[] { box });
        command.setShowProgress(false);
        CommandExecutor.getInstance().execute(command);

        // Once execute returns, no transaction may be left open, and the listener must have fired
        // exactly once: family, style, size and underline all land in one commit.
        assertFalse(store.isInTransaction());
        assertEquals(1, commits[0]);
        assertEquals(font, StyleSupport.getJFontWithAuto(box));
        // The size can also be read back as the plain style string "18", not only as part of the
        // JFont.
        assertEquals("18", StyleSupport.getValueString(box, StyleSupport.FONT_SIZE));
    }
}
