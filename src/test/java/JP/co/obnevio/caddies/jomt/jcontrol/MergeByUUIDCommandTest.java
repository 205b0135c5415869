/*
 * Tests merging model packages from a saved project file into a loaded target store by package ID.
 * Each test builds small projects in a temporary directory, saves them, reloads them and merges.
 * The first test drives MergeByUUIDCommand non-interactively through the merge helper. The second
 * runs the menu command by name on the Swing event thread while a timer answers its file chooser
 * and compare dialog. Assertions check names, owners, read-only flags, store membership and
 * relations, some only after a save and reload.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jutil.ProjectLoader;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.CompareDialog;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MergeByUUIDCommandTest {

    /**
     * JUnit injects a fresh directory for each test, so a.asta and b.asta never carry over between
     * tests.
     */
    @TempDir
    Path dir;

    /**
     * Linear search of everything the root owns, returning the first package whose name equals
     * name. It returns null when there is none, which the tests use to assert that a package is
     * gone. name must not be null.
     */
    private static UPackage find(UModel root, String name) {
        for (Iterator it = root.getAllOwnedElements().iterator(); it.hasNext();) {
            UModelElement e = (UModelElement) it.next();
            if (e instanceof UPackage && name.equals(e.getNameString())) {
                return (UPackage) e;
            }
        }
        return null;
    }

    /**
     * The false flag is passed through unchanged, and only the loaded store (doc) is kept, not the
     * Project.
     */
    private static JomtEntityStore load(File file) throws Exception {
        return ProjectLoader.load(file, false).doc;
    }

    /**
     * The source is read again from disk, so it reflects the last save of that file. With no
     * includeIds the include set is empty, as in the first merge. Interactive mode is off, and the
     * success check stops the test right at a failed merge.
     */
    private static void merge(JomtEntityStore target, File source, String... includeIds) throws Exception {
        MergeByUUIDCommand command = new MergeByUUIDCommand();
        command.setTargetStore(target);
        command.setSourceEntities(load(source).getEntities());
        command.setIncludeModels(new HashSet(Arrays.asList(includeIds)));
        command.setInteractive(false);
        command.execute();
        assertTrue(command.isSucceeded());
    }

    /**
     * A referred project's package comes in read-only under the referring project's root; merged again after
     * the referred project renamed it and dropped its sub-package, the package follows, the sub-package goes,
     * and the dependency the referring project added to it stays.
     */
    @Test
    void mergingAgainFollowsTheSourceAndKeepsLocalRelations() throws Exception {
        // Store a is the referred project: a root holding Shared, which owns Inner, built in one
        // transaction and saved as a.asta.
        JomtEntityStore a = new JomtEntityStore();
        a.beginTransaction();
        UModel aRoot = new SimpleModel(a).createRootModel();
        a.addModel(JomtEntityStore.PROJECT_MODEL, aRoot);
        UPackage shared = new SimplePackage(a).createPackage(aRoot, "Shared");
        UPackage inner = new SimplePackage(a).createPackage(shared, "Inner");
        a.commitTransaction();
        File aFile = dir.resolve("a.asta").toFile();
        a.save(aFile.getPath());

        // Store b is the referring project, with its root named "b" and a package Local of its
        // own, saved as b.asta.
        JomtEntityStore b = new JomtEntityStore();
        b.beginTransaction();
        UModel bRoot = new SimpleModel(b).createRootModel();
        bRoot.setNameString("b");
        b.addModel(JomtEntityStore.PROJECT_MODEL, bRoot);
        new SimplePackage(b).createPackage(bRoot, "Local");
        b.commitTransaction();
        File bFile = dir.resolve("b.asta").toFile();
        b.save(bFile.getPath());

        // The first merge passes no include IDs. Afterwards the root keeps b's name, Shared sits
        // directly under it, read-only and in the target store, and it still owns Inner (one
        // element).
        JomtEntityStore target = load(bFile);
        merge(target, aFile);
        UModel root = ModelUtil.getModel(target);
        UPackage merged = find(root, "Shared");
        assertEquals("b", root.getNameString());
        assertSame(root, merged.getNamespace());
        assertTrue(merged.isReadOnly());
        assertTrue(target.contains(merged));
        assertEquals(1, merged.getAllOwnedElements().size());

        // The entity store is pointed at target for this edit, which adds a dependency from Local
        // to the merged package. It is then saved so the next load has it.
        target.beginTransaction();
        SimpleUmlUtil.setEntityStore(target);
        new SimpleDependency(target).createDependency(find(root, "Local"), merged);
        target.commitTransaction();
        target.save(bFile.getPath());

        // The referred project renames Shared to Common and removes Inner. The shared and inner
        // variables still hold those objects, so their IDs stay usable below.
        a.beginTransaction();
        SimpleUmlUtil.setEntityStore(a);
        shared.setNameString("Common");
        ((SimpleModelElement) SimpleUmlUtil.getSimpleUml(inner)).remove();
        a.commitTransaction();
        a.save(aFile.getPath());

        target = load(bFile);
        // The include set carries both IDs, including that of Inner, which the source no longer
        // contains.
        merge(target, aFile, shared.getId(), inner.getId());
        target.save(bFile.getPath());

        // The result is read back from disk, so these checks cover what was saved and not only the
        // in-memory store.
        root = ModelUtil.getModel(load(bFile));
        UPackage common = find(root, "Common");
        assertEquals(shared.getId(), common.getId());
        assertEquals(null, find(root, "Shared"));
        assertTrue(common.getAllOwnedElements().isEmpty());
        assertEquals(1, common.getSupplierDependencys().size());
        assertEquals(3, root.getAllOwnedElements().size(), root.getAllOwnedElements().toString());
        assertFalse(find(root, "Local").isReadOnly());
    }

    /**
     * File > Import Model by UUID as the menu runs it, on a package renamed both in the open project and in the
     * file: the file is picked in the open dialog, only that package is ticked in the compare dialog, and OK
     * gives it the file's name while the package the file alone renamed keeps the project's name.
     */
    @Test
    void theCommandTakesTheTickedChangeFromItsCompareDialog() throws Exception {
        // The test shows real dialogs, so it is skipped where no display exists.
        assumeFalse(GraphicsEnvironment.isHeadless());
        JomtEntityStore a = new JomtEntityStore();
        a.beginTransaction();
        UModel aRoot = new SimpleModel(a).createRootModel();
        a.addModel(JomtEntityStore.PROJECT_MODEL, aRoot);
        new SimplePackage(a).createPackage(aRoot, "X");
        new SimplePackage(a).createPackage(aRoot, "Y");
        a.commitTransaction();
        File aFile = dir.resolve("a.asta").toFile();
        // a.asta holds X and Y. The same store, renamed to XF and YF, is saved as b.asta, so both
        // files share the package IDs but differ in names.
        a.save(aFile.getPath());
        a.beginTransaction();
        find(aRoot, "X").setNameString("XF");
        find(aRoot, "Y").setNameString("YF");
        a.commitTransaction();
        File bFile = dir.resolve("b.asta").toFile();
        a.save(bFile.getPath());

        // The target comes from a.asta, and X is renamed XP in memory. X is now changed on both
        // sides, while Y is changed only in the file.
        Project target = ProjectLoader.load(aFile, false);
        UModel root = ModelUtil.getModel(target.doc);
        target.doc.beginTransaction();
        find(root, "X").setNameString("XP");
        target.doc.commitTransaction();
        // The static manager and its current project are swapped for the test's own and restored
        // in finally, so later tests see the previous global state.
        ProjectManager savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        Project savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(target);
        try {
            // A Swing Timer fires on the event thread. Ticking every 50 ms, it keeps running while
            // the modal dialogs shown by the command pump events inside invokeAndWait.
            SwingUtilities.invokeAndWait(() -> {
                Timer answer = new Timer(50, e -> {
                    for (Window w : Window.getWindows()) {
                        JFileChooser chooser = CompareProjectCommandTest.findChooser(w);
                        // The chooser is answered only when its window is showing: it gets b.asta
                        // and is approved.
                        if (chooser != null && w.isShowing()) {
                            chooser.setSelectedFile(bFile);
                            chooser.approveSelection();
                        } else if (w instanceof CompareDialog && w.isShowing()) {
                            ((Timer) e.getSource()).stop();
                            JTable table = CompareProjectCommandTest.findTable((Container) w);
                            for (int row = 0; row < table.getRowCount(); row++) {
                                // Column 0 is set true only for rows whose column 3 text starts
                                // with "XP". For example, the row for X, named XP in the project,
                                // is ticked, while Y's row is set false.
                                table.setValueAt(table.getValueAt(row, 3).toString().startsWith("XP"), row, 0);
                            }
                            CompareProjectCommandTest.findButton((Container) w, "OK").doClick();
                        }
                    }
                });
                answer.start();
                CommandExecutor.getInstance().execute(CommandFactory.createCommand("ImportModelByUUID"));
                // Stopping here also covers the case where no dialog ever appeared.
                answer.stop();
            });
        } finally {
            AppContext.projectManager.setCurrentProject(savedProject);
            AppContext.projectManager = savedManager;
        }

        // X takes the file's name XF because its row was ticked. Y keeps the project's name
        // because its row was not.
        assertEquals(null, find(root, "XP"));
        assertTrue(target.doc.contains(find(root, "XF")));
        assertTrue(target.doc.contains(find(root, "Y")));
        assertEquals(null, find(root, "YF"));
    }
}
