/*
 * Builds small models in JomtEntityStore, saves them as .asta files in the temp directory, loads
 * one file back as the current project and compares or merges another into it. Most tests drive
 * CompareProjectCommand step by step: targetDoc, setFile, openImportFile into importRoot,
 * createElementMaps to fill mergeList, then setMergeMode or ImportModelByUUIDCommand.merge, and
 * cleanUp last. The dialog tests need a display and answer the modal dialogs from the event
 * thread. setUp redirects preferences and saves the project manager and current project, which
 * tearDown restores.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;
import JP.co.obnevio.caddies.jomt.jmodel.GeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.RectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jutil.ProjectLoader;
import JP.co.obnevio.caddies.jomt.jview.CompareDialog;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.ConflictItem;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import unnamed.SwingFrameFacade;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * プロジェクトとファイルの比較: 追加・変更・削除が違いの一覧に出て、比較ダイアログで選んだ違いだけが
 * 一つのトランザクションでプロジェクトに取り込まれることを確かめる。
 */
class CompareProjectCommandTest {

    /**
     * Fresh temporary directory injected per test; holds the preferences file and every saved
     * project.
     */
    @TempDir
    Path dir;

    private ProjectManager savedManager;

    private Project savedProject;

    private PreferenceStore savedPreferences;

    @BeforeEach
    void setUp() {
        savedPreferences = AppContext.preferences;
        // Preferences go to a file under the temp directory.
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        // The current project is remembered before any test replaces it.
        savedProject = AppContext.projectManager.getCurrentProject();
    }

    @AfterEach
    void tearDown() {
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.preferences = savedPreferences;
    }

    /**
     * Linear scan over every entity in the store, returning the first model element whose name
     * equals name, or null; with two of the same name the iteration order decides.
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

    @Test
    void differencesAreListedAndOnlyTheTickedOneIsMergedInOneTransaction() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        JomtEntityStore a = new JomtEntityStore();
        a.beginTransaction();
        UModel aRoot = new SimpleModel(a).createRootModel();
        a.addModel(JomtEntityStore.PROJECT_MODEL, aRoot);
        UPackage pkg = new SimplePackage(a).createPackage(aRoot, "P");
        new SimpleClassifier(a).createClassifier(pkg, "Kept");
        new SimpleClassifier(a).createClassifier(pkg, "Renamed");
        new SimpleClassifier(a).createClassifier(pkg, "Dropped");
        a.commitTransaction();
        File aFile = dir.resolve("a.asta").toFile();
        a.save(aFile.getPath());

        // b is a copy reloaded from a's file, then changed in one transaction: a rename, a removal
        // and a new class under P.
        JomtEntityStore b = ProjectLoader.load(aFile, false).doc;
        b.beginTransaction();
        // SimpleUmlUtil is pointed at b before SimpleUml wrappers are used on b's elements.
        SimpleUmlUtil.setEntityStore(b);
        find(b, "Renamed").setNameString("Changed");
        ((SimpleModelElement) SimpleUmlUtil.getSimpleUml(find(b, "Dropped"))).remove();
        new SimpleClassifier(b).createClassifier((UPackage) find(b, "P"), "Added");
        b.commitTransaction();
        File bFile = dir.resolve("b.asta").toFile();
        b.save(bFile.getPath());

        // The target is a separate fresh load of a, so project and file differ exactly by b's
        // three changes.
        Project target = ProjectLoader.load(aFile, false);
        AppContext.projectManager.setCurrentProject(target);
        // Phases run by hand: the target store and file are set, the file is opened as importRoot,
        // createElementMaps fills mergeList and setMergeMode readies the merge.
        CompareProjectCommand command = new CompareProjectCommand();
        command.targetDoc = target.doc;
        command.setFile(bFile);
        command.importRoot = command.openImportFile();
        command.createElementMaps();
        command.setMergeMode();

        // Statuses keyed by each item's text: '+' only in the file, '*' changed and shown as old →
        // new, '-' only in the project; the unchanged class gives no item at all.
        Map statuses = new HashMap();
        for (Iterator it = command.mergeList.iterator(); it.hasNext();) {
            ConflictItem item = (ConflictItem) it.next();
            statuses.put(item.toString(), item.getStatus(false, false));
        }
        assertEquals("+", statuses.get("Added"), statuses.toString());
        assertEquals("*", statuses.get("Renamed \u2192 Changed"), statuses.toString());
        assertEquals("-", statuses.get("Dropped"), statuses.toString());
        assertNull(statuses.get("Kept"), statuses.toString());

        // The store's operation count is noted so the merge can be shown to add exactly one.
        long before = target.doc.getOperationCount();
        CompareDialog[] dialog = new CompareDialog[1];
        // The dialog is built and answered on the event thread: only the row whose column 3 reads
        // Added is ticked in column 0, then the button with action command OK is clicked.
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new CompareDialog(null, command.mergeList, target.doc.getRoot(),
                command.importRoot, bFile.getName());
            JTable table = findTable(dialog[0].getContentPane());
            for (int row = 0; row < table.getRowCount(); row++) {
                if ("Added".equals(table.getValueAt(row, 3).toString())) {
                    table.setValueAt(Boolean.TRUE, row, 0);
                }
            }
            findButton(dialog[0].getContentPane(), "OK").doClick();
        });
        command.cleanUp();

        assertTrue(dialog[0].isConfirmed());
        // One more operation, so the ticked item came in as one transaction.
        assertEquals(before + 1, target.doc.getOperationCount());
        UModelElement added = find(target.doc, "Added");
        assertNotNull(added);
        assertTrue(target.doc.contains(added));
        assertEquals(find(target.doc, "P"), added.getNamespace());
        // The unticked rename and removal left Renamed and Dropped as the project had them.
        assertNotNull(find(target.doc, "Renamed"));
        assertNull(find(target.doc, "Changed"));
        assertNotNull(find(target.doc, "Dropped"));
        // The merged class is not marked read-only.
        assertTrue(!added.isReadOnly());
    }

    /**
     * File > Compare Project as the menu runs it: the file is picked in the open dialog, the class only the file
     * has is ticked in the compare dialog, and OK brings it into the project.
     */
    @Test
    void theCommandMergesWhatIsTickedInItsCompareDialog() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        JomtEntityStore a = new JomtEntityStore();
        a.beginTransaction();
        UModel root = new SimpleModel(a).createRootModel();
        a.addModel(JomtEntityStore.PROJECT_MODEL, root);
        new SimpleClassifier(a).createClassifier(root, "Kept");
        a.commitTransaction();
        File aFile = dir.resolve("a.asta").toFile();
        a.save(aFile.getPath());
        // The file is a's saved state plus class Added, so the one difference is that class.
        a.beginTransaction();
        new SimpleClassifier(a).createClassifier(root, "Added");
        a.commitTransaction();
        File bFile = dir.resolve("b.asta").toFile();
        a.save(bFile.getPath());
        Project target = ProjectLoader.load(aFile, false);
        AppContext.projectManager.setCurrentProject(target);
        ApplicationContext savedContext = AppContext.applicationContext;
        AppContext.applicationContext = new ApplicationContext();
        // A ManagementView subclass with no view component, a SwingFrameFacade over null and no
        // frame is set as main frame, so no real window is built.
        AppContext.applicationContext.setMainFrame(new ManagementView() {
            @Override
            protected ViewComponent createViewComponent() {
                return null;
            }

            @Override
            public ViewComponent getComponent() {
                return new SwingFrameFacade(null);
            }

            @Override
            public Frame getFrame() {
                return null;
            }
        });
        try {
            SwingUtilities.invokeAndWait(() -> {
                // Polls every 50 ms on the event thread while the command's modal dialogs run: a
                // showing window holding a file chooser gets b's file and approval; a showing
                // CompareDialog stops the timer, gets row 0 ticked and OK pressed.
                Timer answer = new Timer(50, e -> {
                    for (Window w : Window.getWindows()) {
                        JFileChooser chooser = findChooser(w);
                        if (chooser != null && w.isShowing()) {
                            chooser.setSelectedFile(bFile);
                            chooser.approveSelection();
                        } else if (w instanceof CompareDialog && w.isShowing()) {
                            ((Timer) e.getSource()).stop();
                            JTable table = findTable((Container) w);
                            table.setValueAt(Boolean.TRUE, 0, 0);
                            findButton((Container) w, "OK").doClick();
                        }
                    }
                });
                answer.start();
                // execute blocks here until both dialogs close; the timer is stopped once it
                // returns.
                CommandExecutor.getInstance().execute(CommandFactory.createCommand("CompareProject"));
                answer.stop();
            });
        } finally {
            // The application context is restored even if the command throws.
            AppContext.applicationContext = savedContext;
        }

        assertNotNull(find(target.doc, "Added"));
        assertTrue(target.doc.contains(find(target.doc, "Added")));
    }

    /**
     * Without the dialog, project-first keeps the project's name of a class the file renamed and import-first
     * takes the file's; both add the class only the file has.
     */
    @Test
    void mergeModeDecidesWhetherAChangedElementTakesTheFilesVersion() throws Exception {
        // a holds Old and is saved as the project file; then Old is renamed to New and Extra
        // added, and that state is saved as the import file.
        JomtEntityStore a = new JomtEntityStore();
        a.beginTransaction();
        UModel aRoot = new SimpleModel(a).createRootModel();
        a.addModel(JomtEntityStore.PROJECT_MODEL, aRoot);
        new SimpleClassifier(a).createClassifier(aRoot, "Old");
        a.commitTransaction();
        File aFile = dir.resolve("a.asta").toFile();
        a.save(aFile.getPath());
        a.beginTransaction();
        SimpleUmlUtil.setEntityStore(a);
        find(a, "Old").setNameString("New");
        new SimpleClassifier(a).createClassifier(aRoot, "Extra");
        a.commitTransaction();
        File bFile = dir.resolve("b.asta").toFile();
        a.save(bFile.getPath());

        // Expected class name for each merge mode value, used as index; entry 0 is unused.
        String[] expected = { null, "Old", "New" };
        for (int mode = ImportModelByUUIDCommand.PROJECT_FIRST; mode <= ImportModelByUUIDCommand.IMPORT_FIRST; mode++) {
            // Each mode starts from a fresh load of the project file, so one run's merge cannot
            // affect the next.
            Project target = ProjectLoader.load(aFile, false);
            AppContext.projectManager.setCurrentProject(target);
            ImportModelByUUIDCommand command = new ImportModelByUUIDCommand();
            command.setFile(bFile);
            command.setMergeMode(mode);
            // Non-interactive, so the merge runs without the compare dialog.
            command.setInteractive(false);
            command.execute();
            assertTrue(command.isSucceeded() && !command.hasError());
            assertNotNull(find(target.doc, expected[mode]), "mode " + mode);
            assertNotNull(find(target.doc, "Extra"), "mode " + mode);
        }
    }

    /**
     * Taking only a new diagram from the file leaves the project's changed diagram with its own box and gives
     * the class exactly its old box and the new diagram's box (no box left off its diagram).
     */
    @Test
    void anUnchosenChangedDiagramKeepsItsBoxesWhileAChosenNewDiagramComesIn() throws Exception {
        // Project: class C and diagram D showing one box of C. The file adds diagram D2 with its
        // own box of C and a second box of C on D.
        JomtEntityStore a = new JomtEntityStore();
        a.beginTransaction();
        UModel root = new SimpleModel(a).createRootModel();
        a.addModel(JomtEntityStore.PROJECT_MODEL, root);
        UClassifier c = new SimpleClassifier(a).createClassifier(root, "C");
        UDiagram d = diagram(a, root, "D", c);
        a.commitTransaction();
        File aFile = dir.resolve("a.asta").toFile();
        a.save(aFile.getPath());
        a.beginTransaction();
        SimpleUmlUtil.setEntityStore(a);
        diagram(a, root, "D2", c);
        RectPresentation extra = new RectPresentation();
        a.add(extra);
        new SimpleDiagram(a, d).addPresentation(extra, c);
        a.commitTransaction();
        File bFile = dir.resolve("b.asta").toFile();
        a.save(bFile.getPath());

        Project target = ProjectLoader.load(aFile, false);
        AppContext.projectManager.setCurrentProject(target);
        CompareProjectCommand command = new CompareProjectCommand();
        command.targetDoc = target.doc;
        command.setFile(bFile);
        command.importRoot = command.openImportFile();
        command.createElementMaps();
        // Every item except D2 is ignored, so D's extra box stays out.
        for (Iterator it = command.mergeList.iterator(); it.hasNext();) {
            ConflictItem item = (ConflictItem) it.next();
            item.setIgnored(!"D2".equals(item.toString()));
        }
        // merge is called directly with the edited list, without any dialog.
        ImportModelByUUIDCommand.merge(target.doc, command.importRoot, command.mergeList);
        command.cleanUp();

        UDiagram d2 = (UDiagram) find(target.doc, "D2");
        assertEquals(1, ((UDiagram) find(target.doc, "D")).getPresentations().size());
        assertEquals(1, d2.getPresentations().size());
        List boxes = find(target.doc, "C").getPresentations();
        // C's two boxes are the original one on D and the new one on D2.
        assertEquals(2, boxes.size());
        assertTrue(boxes.contains(d2.getPresentations().get(0)));
        // Every presentation in the store must be listed by its own diagram, so no box is left off
        // one.
        for (Iterator it = target.doc.entityIterator(); it.hasNext();) {
            Object o = it.next();
            if (o instanceof IUPresentation) {
                assertTrue(((IUPresentation) o).getDiagram().getPresentations().contains(o));
            }
        }
    }

    @Test
    void aProjectComparedWithItsOwnFileHasNoDifferences() throws Exception {
        // A project compared with its own saved file: the list of differences must be empty.
        JomtEntityStore a = new JomtEntityStore();
        a.beginTransaction();
        UModel root = new SimpleModel(a).createRootModel();
        a.addModel(JomtEntityStore.PROJECT_MODEL, root);
        UClassifier c = new SimpleClassifier(a).createClassifier(root, "C");
        UDiagram d = diagram(a, root, "D", c);
        // a box keeps a movement vector, a line an array of points
        GeneralizationPresentation line = new GeneralizationPresentation();
        a.add(line);
        new SimpleDiagram(a, d).addPresentation(line, new SimpleGeneralization(a).createGeneralization(c,
            new SimpleClassifier(a).createClassifier(root, "E")));
        line.setPoints(new Pnt2d[] {new Pnt2d(0, 0), new Pnt2d(0, 50)});
        a.commitTransaction();
        File aFile = dir.resolve("a.asta").toFile();
        a.save(aFile.getPath());

        Project target = ProjectLoader.load(aFile, false);
        AppContext.projectManager.setCurrentProject(target);
        CompareProjectCommand command = new CompareProjectCommand();
        command.targetDoc = target.doc;
        command.setFile(aFile);
        command.importRoot = command.openImportFile();
        command.createElementMaps();
        assertEquals(List.of(), command.mergeList.stream().map(Object::toString).toList());
        command.cleanUp();
    }

    /**
     * Creates a diagram named name in root with one RectPresentation showing the classifier; it
     * adds to the store directly, so the caller must have a transaction open, as every caller here
     * does.
     */
    private static UDiagram diagram(JomtEntityStore store, UModel root, String name, UClassifier shown) {
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simple = new SimpleDiagram(store, diagram);
        simple.setNamespace(root, diagram);
        diagram.setNameString(name);
        RectPresentation box = new RectPresentation();
        store.add(box);
        simple.addPresentation(box, shown);
        return diagram;
    }

    /**
     * Searches the descendants of c, not c itself, depth-first and returns the first JFileChooser
     * or null; a subtree that holds one is searched a second time to return it.
     */
    static JFileChooser findChooser(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JFileChooser) {
                return (JFileChooser) child;
            }
            if (child instanceof Container && findChooser((Container) child) != null) {
                return findChooser((Container) child);
            }
        }
        return null;
    }

    /**
     * Same walk as findChooser, for the first JTable.
     */
    static JTable findTable(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTable) {
                return (JTable) child;
            }
            if (child instanceof Container && findTable((Container) child) != null) {
                return findTable((Container) child);
            }
        }
        return null;
    }

    /**
     * Same walk, matching buttons by action command rather than by label text.
     */
    static AbstractButton findButton(Container c, String command) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && command.equals(((AbstractButton) child).getActionCommand())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container && findButton((Container) child, command) != null) {
                return findButton((Container) child, command);
            }
        }
        return null;
    }
}
