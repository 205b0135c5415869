/*
 * Runs the SetMMLinkName command, created by name through CommandFactory, against a link selected
 * in a mind-map DiagramView. A helper builds the model: a diagram, two topics, a link between them
 * and the link's name label. It commits all of this in one transaction, then installs an
 * ApplicationContext whose current view is a view of that diagram. It selects the link and only
 * then starts counting store commits. The first test expects an empty label to become "Name" in
 * one commit, with nothing written to stderr. The second expects a label that already has text to
 * keep it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import JP.co.obnevio.caddies.jomt.jmodel.BinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.LabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagramImp;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.CoordinateConverter;

/**
 * SetMMLinkName, created by name and run through the CommandExecutor on the link selected in a
 * mind map's editor.
 */
class SetMMLinkNameCommandTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private PreferenceStore savedPreferences;

    private boolean savedBatchMode;

    /**
     * Incremented by the listener that the helper adds last, so only commits made by the command
     * are counted.
     */
    private int commits;

    @BeforeEach
    void setUp(@TempDir Path dir) {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        savedManager = AppContext.projectManager;
        savedContext = AppContext.applicationContext;
        savedPreferences = AppContext.preferences;
        store = new JomtEntityStore();
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        // Preferences are backed by a file inside the JUnit temporary directory, which is created
        // for this test.
        AppContext.preferences = new PreferenceStore(dir.resolve("p.properties").toFile());
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
    }

    @AfterEach
    void tearDown() {
        // applicationContext is restored because the helper replaces it with a context bound to
        // the test's view.
        AppContext.applicationContext = savedContext;
        AppContext.preferences = savedPreferences;
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    /** A mind map with two topics joined by a link whose name label reads text; the link is selected. */
    private LabelPresentation selectedLinkNamed(String text) {
        // The whole model is built in one transaction, committed before the listener exists, so it
        // adds nothing to commits.
        store.beginTransaction();
        UMindMapDiagramImp diagram = new UMindMapDiagramImp();
        store.add(diagram);
        SimpleDiagram simple = new SimpleDiagram(store, diagram);
        MMTopicPresentation idea = new MMTopicPresentation();
        MMTopicPresentation detail = new MMTopicPresentation();
        BinaryRelationPresentation link = new BinaryRelationPresentation();
        LabelPresentation label = new LabelPresentation();
        // Each presentation is registered in the store and also placed on the diagram through
        // SimpleDiagram.
        for (UPresentation p : new UPresentation[] { idea, detail, link, label }) {
            store.add(p);
            simple.addPresentation(p, null);
        }
        link.setSourcePresentation(idea);
        link.setTargetPresentation(detail);
        // The label becomes the link's name presentation; this is the object the command reads and
        // changes.
        link.setNamePresentation(label);
        label.setLabel(text);
        store.commitTransaction();
        DiagramView view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        // Only getCurrentDiagramView is overridden, so the command finds the view built here as
        // the current editor.
        AppContext.applicationContext = new ApplicationContext() {
            @Override
            public DiagramView getCurrentDiagramView() {
                return view;
            }
        };
        // The link is selected, not its label; the command has to reach the label through the
        // link.
        view.select(new UPresentation[] { link });
        store.addEntityStoreListener(e -> commits++);
        return label;
    }

    @Test
    void anUnnamedLinkIsNamedNameInOneCommitWithoutAnError() {
        LabelPresentation label = selectedLinkNamed("");
        // stderr is swapped for an in-memory buffer so any error output can be checked. The
        // finally block puts the original stream back even if execute throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            // Created without a '%' argument: the name that the command assigns comes from the
            // command itself.
            CommandExecutor.getInstance().execute(CommandFactory.createCommand("SetMMLinkName"));
        } finally {
            System.setErr(err);
        }

        // An empty label is replaced with the text "Name".
        assertEquals("Name", label.getLabel());
        assertEquals(1, commits);
        assertFalse(store.isInTransaction());
        // labels on the canvas whose parent element holds no presentation are passed over
        assertEquals("", log.toString(StandardCharsets.UTF_8));
    }

    @Test
    void aNamedLinkKeepsItsName() {
        // Starts from a non-empty label, so the command should leave it unchanged.
        LabelPresentation label = selectedLinkNamed("leads to");

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("SetMMLinkName"));

        assertEquals("leads to", label.getLabel());
        // The command leaves no transaction open whether or not it changes anything.
        assertFalse(store.isInTransaction());
    }
}
