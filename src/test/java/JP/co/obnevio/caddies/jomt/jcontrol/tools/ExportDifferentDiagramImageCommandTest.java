/*
 * Drives the diff image export end to end in a real window. Setup saves a two-diagram project to a
 * temporary file, opens it in the application, and looks up the diagrams named Old and New. Each
 * test calls export, which runs the command on the Swing event thread while a second thread waits
 * for its modal option dialog and then its save dialog and answers both; the test then reads the
 * written image back with ImageIO. Teardown disposes the window and closes the project so the next
 * test opens afresh. Tests are skipped when there is no display.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.Jude;
import JP.co.obnevio.caddies.jomt.jcontrol.JudeToPngCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ImageOptionDialog;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 二つの図の違いを画像に書き出す: 形式と図 (左・右・両方) をダイアログで選び、保存先を選ぶと画像ができます。
 */
class ExportDifferentDiagramImageCommandTest {

    /**
     * JUnit gives each test a fresh directory for the saved project, the preferences file and the
     * exported images.
     */
    @TempDir
    Path dir;

    /**
     * Stays null when setup stops before the application is launched, which close checks before
     * disposing.
     */
    private ManagementView window;

    private UDiagram oldDiagram;

    private UDiagram newDiagram;

    @BeforeEach
    void openProject() throws Exception {
        // The command shows real dialogs, so without a display the whole test is skipped rather
        // than failed.
        assumeFalse(GraphicsEnvironment.isHeadless());
        JomtEntityStore saved = new JomtEntityStore();
        // The model is built inside one transaction that is committed before saving; diagram
        // relies on this transaction being open.
        saved.beginTransaction();
        UModel root = new SimpleModel(saved).createRootModel();
        saved.addModel(JomtEntityStore.PROJECT_MODEL, root);
        diagram(saved, root, "Old", "Order", 80);
        diagram(saved, root, "New", "Invoice", 120);
        saved.commitTransaction();
        File file = dir.resolve("orders.asta").toFile();
        saved.save(file.getPath());
        // The preferences file lives in the temporary directory. With the export DPI at 72, the
        // tests expect one image pixel per unit of diagram geometry, which the 121 by 41 check
        // relies on.
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        AppContext.preferences.setString("basic.image_export_dpi", "72");
        Jude jude = new Jude();
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        // An empty task queued behind launch returns only after the events that launch posted
        // before it have run.
        SwingUtilities.invokeAndWait(() -> { });
        window = jude.getManagementView();
        // The diagrams are read from the store the application loaded, not from saved, so the
        // command works on the opened project's objects.
        JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
        SimpleUmlUtil.setEntityStore(store);
        // Only two diagrams exist: the one named Old goes to oldDiagram and the other to
        // newDiagram.
        for (Object d : SimpleUmlUtil.getSimpleUml(store.getRootModel()).getDiagrams(true)) {
            if ("Old".equals(((UDiagram) d).getNameString())) {
                oldDiagram = (UDiagram) d;
            } else {
                newDiagram = (UDiagram) d;
            }
        }
    }

    /**
     * Adds one named class diagram holding a single class box at (10, 40), width wide and 40 high.
     * It must run inside an open transaction of store, as openProject does.
     */
    private static void diagram(JomtEntityStore store, UModel root, String name, String className, double width) {
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        simpleDiagram.setName(name);
        simpleDiagram.setDiagramType("Class Diagram");
        ClassifierPresentation box = new ClassifierPresentation();
        store.add(box);
        simpleDiagram.addPresentation(box, new SimpleClassifier(store).createClassifier(root, className));
        box.setLocation(new Pnt2d(10, 40));
        box.setWidth(width);
        box.setHeight(40);
    }

    @AfterEach
    void close() throws Exception {
        // Skips teardown when setup stopped before the window existed.
        if (window != null) {
            SwingUtilities.invokeAndWait(window::dispose);
            Project current = AppContext.projectManager.getCurrentProject();
            if (current != null) {
                AppContext.projectManager.closeProject(current);
            }
        }
    }

    /**
     * Runs the command on the EDT; a helper thread answers its option dialog (item, format) and
     * then the save dialog (file).
     */
    private void export(int item, String format, File target) throws Exception {
        // One-element array so the helper thread can hand its failure back to the test thread
        // after join.
        Throwable[] failure = new Throwable[1];
        Thread answers = new Thread(() -> {
            try {
                // The item argument picks a radio button by its order in the dialog; the tests
                // pass 1 for the right diagram and 2 for both.
                ImageOptionDialog options = (ImageOptionDialog) await(w -> w instanceof ImageOptionDialog);
                // Changes to the dialog run on the event thread; this works while the dialog is
                // open because a modal dialog keeps dispatching events.
                SwingUtilities.invokeAndWait(() -> {
                    ((JRadioButton) components(options, JRadioButton.class).get(item)).setSelected(true);
                    ((JComboBox) components(options, JComboBox.class).get(0)).setSelectedItem(format);
                    ((JButton) components(options, JButton.class).get(0)).doClick();
                });
                // The save dialog is found by its contents: the first showing window that holds a
                // JFileChooser.
                Window save = await(w -> !components(w, JFileChooser.class).isEmpty());
                SwingUtilities.invokeAndWait(() -> {
                    JFileChooser chooser = (JFileChooser) components(save, JFileChooser.class).get(0);
                    chooser.setSelectedFile(target);
                    chooser.approveSelection();
                });
            } catch (Throwable e) {
                failure[0] = e;
                // Hiding every dialog lets the modal calls inside execute return, so the
                // invokeAndWait below does not block forever and the failure can be reported.
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog) {
                        SwingUtilities.invokeLater(() -> w.setVisible(false));
                    }
                }
            }
        });
        answers.start();
        // execute blocks here until both dialogs are closed, either by the answers or by the
        // failure path.
        SwingUtilities.invokeAndWait(() -> {
            JudeToPngCommand views = new JudeToPngCommand();
            DiagramView left = views.createDiagramView(oldDiagram);
            DiagramView right = views.createDiagramView(newDiagram);
            ExportDifferentDiagramImageCommand command = new ExportDifferentDiagramImageCommand(new JDialog());
            command.setLeftView(left);
            command.setRightView(right);
            command.setLeftLabel("before");
            command.setRightLabel("after");
            command.execute();
        });
        // Waits at most 20 seconds; a failure recorded by then is rethrown as an AssertionError
        // that wraps it.
        answers.join(20000);
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /**
     * Polls every showing window up to 200 times, 50 ms apart (about 10 seconds), and returns the
     * first that matches; otherwise it fails with no dialog.
     */
    private static Window await(Predicate<Window> match) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && match.test(w)) {
                    return w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    /**
     * Collects every component of the given type below root, depth first in child order, so index
     * 0 is the first match in the component tree.
     */
    private static List components(Container root, Class type) {
        List found = new ArrayList();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(c);
            }
            // A JFileChooser or JComboBox is matched itself but not searched into, so its own
            // inner buttons and lists do not shift the indexes used in export.
            if (c instanceof Container && !(c instanceof JFileChooser) && !(c instanceof JComboBox)) {
                found.addAll(components((Container) c, type));
            }
        }
        return found;
    }

    @Test
    void theRightDiagramIsExportedAsJpeg() throws Exception {
        File target = dir.resolve("after.jpg").toFile();

        // Item 1 selects the right diagram, New.
        export(1, "jpg", target);

        BufferedImage image = ImageIO.read(target);
        assertNotNull(image, "a JPEG was written");
        // The Invoice box of New: 120 x 40 plus its right and bottom lines.
        assertEquals(121, image.getWidth());
        assertEquals(41, image.getHeight());
    }

    @Test
    void bothDiagramsAreExportedSideBySideAndTheirLabelsRemovedAfterwards() throws Exception {
        File target = dir.resolve("both.png").toFile();
        // Counts are taken before the export; the labels added during the export must be gone
        // afterwards, leaving the same counts.
        int oldCount = oldDiagram.getPresentations().size();
        int newCount = newDiagram.getPresentations().size();

        export(2, "png", target);

        BufferedImage image = ImageIO.read(target);
        assertNotNull(image);
        // Boxes of 80 and 120 plus at least 20 between them mean the image must be at least 220
        // wide.
        assertTrue(image.getWidth() >= 80 + 20 + 120, "both boxes and the gap: " + image.getWidth());
        assertEquals(oldCount, oldDiagram.getPresentations().size(), "the label left Old again");
        assertEquals(newCount, newDiagram.getPresentations().size(), "the label left New again");
    }

    @Test
    void bothDiagramsAreExportedWhenOneOfThemIsEmpty() throws Exception {
        JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
        store.beginTransaction();
        // Removes New's only presentation, its Invoice box, so the right side of the export has
        // nothing to draw.
        new SimpleDiagram(store, newDiagram).removePresentation((UPresentation) newDiagram.getPresentations().get(0));
        store.commitTransaction();
        File target = dir.resolve("both.png").toFile();

        export(2, "png", target);

        // Only a readable image is required here; its size is not checked.
        assertNotNull(ImageIO.read(target));
    }
}
