/*
 * Covers ImportTemplateCommand in two cases, each building its project and template files with
 * save, which writes a small model into the temporary directory. The first test launches the
 * application on the project and selects package Plans in the tree. It then imports the template
 * twice through importTemplate, which runs the command by name and finds the one mind map it added
 * by comparing the diagram lists before and after. The second test, in batch mode with no window,
 * imports a file holding only a class and counts entity store events to show nothing was written.
 * Both restore the shared AppContext values they change.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.jomt.Jude;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jutil.ProjectLoader;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jutil.TemplateUtil;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagramImp;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * マインドマップのテンプレートの取り込み: テンプレートのプロジェクトファイルのマインドマップが、
 * プロジェクトツリーで選んだパッケージの下に新しい図として加わり、エディタで開きます。
 */
class ImportTemplateCommandTest {

    @TempDir
    Path dir;

    @Test
    void theTemplatesMindMapIsAddedUnderTheSelectedPackageEachTimeAndOpened() throws Exception {
        // The whole application is launched, so the test needs a display.
        assumeFalse(GraphicsEnvironment.isHeadless());
        File template = save("template.asta", true);
        File project = save("project.asta", false);
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {project.getPath()}));
        // Lets the events queued during launch run before the window is used.
        SwingUtilities.invokeAndWait(() -> { });
        ManagementView window = jude.getManagementView();
        try {
            SwingUtilities.invokeAndWait(() -> {
                JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
                UModel root = store.getRootModel();
                UPackage plans = (UPackage) find(store, "Plans");
                // The imported diagram is expected under the package selected here, so the
                // selection must succeed.
                assertTrue(window.getTreeView().selectObject(plans));

                UMindMapDiagram first = importTemplate(template, root);
                // The imported diagram gets the numbered name MindMap1 instead of the template's
                // name MindMap.
                assertEquals("MindMap1", first.getNameString());
                assertSame(plans, first.getNamespace());
                assertEquals("Goal", first.getRoot().getText());
                assertEquals(1, first.getRoot().getChildren().size());
                assertEquals("Step", ((IMMTopicPresentation) first.getRoot().getChildren().get(0)).getText());
                // Only the mind map comes over; the template's class stays behind.
                assertNull(find(store, "Unused"));
                // The new diagram is open in the editor, and the template's absolute path is
                // recorded.
                assertSame(first, AppContext.applicationContext.getCurrentDiagramView().getDiagram());
                assertEquals(template.getAbsolutePath(), AppContext.projectManager.getTemplatePath());

                // Importing the same file again gives a second diagram with its own topic ids, and
                // the first keeps its text.
                UMindMapDiagram second = importTemplate(template, root);
                assertEquals("MindMap2", second.getNameString());
                assertNotEquals(first.getRoot().getId(), second.getRoot().getId());
                assertEquals("Goal", first.getRoot().getText());
                // Three mind maps: the project's own MindMap at the root plus the two imported
                // ones.
                assertEquals(3, TemplateUtil.collectDiagrams(root, "MindMap").size());
            });
        } finally {
            SwingUtilities.invokeAndWait(window::dispose);
            Project current = AppContext.projectManager.getCurrentProject();
            if (current != null) {
                AppContext.projectManager.closeProject(current);
            }
        }
    }

    @Test
    void aTemplateWithoutAMindMapIsRefusedAndTheProjectIsLeftAsItWas() throws Exception {
        // Builds a template that holds only the class Unused and no mind map.
        JomtEntityStore template = new JomtEntityStore();
        template.beginTransaction();
        UModel root = new SimpleModel(template).createRootModel();
        template.addModel(JomtEntityStore.PROJECT_MODEL, root);
        new SimpleClassifier(template).createClassifier(root, "Unused");
        template.commitTransaction();
        File file = dir.resolve("classes.asta").toFile();
        template.save(file.getPath());

        boolean batch = AppContext.isBatchMode();
        ProjectManager savedManager = AppContext.projectManager;
        AppContext.setBatchMode(true);
        // Uses the ProjectManager singleton for this test; the previous manager is put back in the
        // finally block.
        AppContext.projectManager = ProjectManager.getInstance();
        Project saved = AppContext.projectManager.getCurrentProject();
        try {
            Project project = ProjectLoader.load(save("project.asta", false), false);
            AppContext.projectManager.setCurrentProject(project);
            int[] commits = new int[1];
            // Each event the store sends adds one, so a count of zero after the run means the
            // command changed nothing.
            project.doc.addEntityStoreListener(e -> commits[0]++);
            ImportTemplateCommand command = (ImportTemplateCommand) CommandFactory.createCommand("ImportTemplate");
            command.setFile(file);
            CommandExecutor.getInstance().execute(command);

            assertEquals(0, commits[0]);
            assertNull(find(project.doc, "Unused"));
            assertEquals(1, TemplateUtil.collectDiagrams(project.doc.getRootModel(), "MindMap").size());
            // A refused file is not recorded as the template path.
            assertNotEquals(file.getAbsolutePath(), AppContext.projectManager.getTemplatePath());
        } finally {
            AppContext.projectManager.setCurrentProject(saved);
            AppContext.projectManager = savedManager;
            AppContext.setBatchMode(batch);
        }
    }

    /** "ImportTemplate" を名前から作り、ファイルを渡して実行し、新しく加わったマインドマップを返す。 */
    private static UMindMapDiagram importTemplate(File template, UModel root) {
        // Snapshot of the mind maps before the run; a diagram counts as added only when it is not
        // among these values.
        Map before = TemplateUtil.collectDiagrams(root, "MindMap");
        ImportTemplateCommand command = (ImportTemplateCommand) CommandFactory.createCommand("ImportTemplate");
        command.setFile(template);
        CommandExecutor.getInstance().execute(command);
        UMindMapDiagram added = null;
        for (Iterator it = TemplateUtil.collectDiagrams(root, "MindMap").values().iterator(); it.hasNext();) {
            UDiagram d = (UDiagram) it.next();
            if (!before.containsValue(d)) {
                // Fails if more than one new mind map appears.
                assertNull(added);
                added = (UMindMapDiagram) d;
            }
        }
        assertNotNull(added);
        return added;
    }

    /**
     * Scans every entity in the store and returns the first model element with the given name, or
     * null if none has it.
     */
    private static UModelElement find(JomtEntityStore store, String name) {
        for (Iterator it = store.entityIterator(); it.hasNext();) {
            Object o = it.next();
            if (o instanceof UModelElement && name.equals(((UModelElement) o).getNameString())) {
                return (UModelElement) o;
            }
        }
        return null;
    }

    /**
     * テンプレートは、パッケージ Ideas の下のマインドマップ MindMap (トピック Goal と子 Step) とクラス Unused を、
     * プロジェクトはパッケージ Plans とモデル直下のマインドマップ MindMap を持つ。
     */
    private File save(String fileName, boolean isTemplate) throws Exception {
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        // The package is named Ideas in the template and Plans in the project.
        UPackage pkg = new SimplePackage(store).createPackage(root, isTemplate ? "Ideas" : "Plans");
        UMindMapDiagramImp diagram = new UMindMapDiagramImp();
        store.add(diagram);
        SimpleDiagram simple = new SimpleDiagram(store, diagram);
        // The template's mind map sits in Ideas, while the project's sits directly under the root
        // model.
        simple.setNamespace(isTemplate ? pkg : root, diagram);
        simple.setName("MindMap");
        simple.setDiagramType("MindMap");
        MMTopicPresentation goal = new MMTopicPresentation();
        store.add(goal);
        simple.addPresentation(goal, null);
        // Goal is the centre topic, which the first test later reads as the imported diagram's
        // root.
        goal.setPosition(IMMTopicPresentation.POSITION_CENTER);
        goal.setText("Goal");
        if (isTemplate) {
            new SimpleClassifier(store).createClassifier(root, "Unused");
            // The child topic Step is made inside the open transaction through
            // CreateMMTopicCommand's createTopic, given a Project that wraps this store.
            CreateMMTopicCommand child = new CreateMMTopicCommand();
            child.setDiagram(diagram);
            child.setParentTopic(goal);
            child.setLabel("Step");
            child.createTopic(new Project(store), store);
        }
        // The transaction is committed before the store is written to the file.
        store.commitTransaction();
        File file = dir.resolve(fileName).toFile();
        store.save(file.getPath());
        return file;
    }
}
