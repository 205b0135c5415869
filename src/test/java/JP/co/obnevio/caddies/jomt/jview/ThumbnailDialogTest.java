/*
 * Tests the thumbnail dialog in the running application. Each test saves a project with the class
 * diagrams Orders and Customers, each showing one class box, and launches Jude on it. It then
 * triggers actions through ActionAdapter by command name on the event thread and reads the
 * dialog's thumbnails. showInWindow wraps the launch, a job, collecting the shown diagram names,
 * and cleanup: hiding the dialog, disposing the window and closing the project. The jude field it
 * sets lets jobs reach the window. Every test is skipped without a display.
 */
package JP.co.obnevio.caddies.jomt.jview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.Jude;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 図のサムネイル: プロジェクトツリーで選んだモデルの図を、名前で絞り込めるサムネイルで見せ、
 * ダブルクリックでその図のエディタを開きます。
 */
class ThumbnailDialogTest {

    @TempDir
    Path dir;

    @Test
    void theTreesModelShowsOneDrawnThumbnailPerDiagramWhichTheNameFilterNarrowsAndADoubleClickOpens()
            throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        File file = saveTwoClassDiagrams();
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        // An empty task queued after the launch returns only once the events posted before it have
        // run.
        SwingUtilities.invokeAndWait(() -> { });
        ManagementView window = jude.getManagementView();
        ThumbnailDialog[] dialog = new ThumbnailDialog[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                // The launched project's store is its doc field.
                JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
                assertTrue(window.getTreeView().selectObject(store.getRootModel()));
                // Actions are chosen by command name, and a null event is enough for them.
                new ActionAdapter("ShowDiagramThumbnailFromProject").actionPerformed(null);
                dialog[0] = ThumbnailDialog.getInstance();
                assertTrue(dialog[0].isVisible());
                assertEquals(2, dialog[0].thumbnails.size());
            });
            // Runs off the event thread, because isDrawn sleeps while the icons are drawn on
            // another thread.
            for (Object each : dialog[0].thumbnails) {
                assertTrue(isDrawn((ThumbnailButton) each), "a drawn diagram on the thumbnail");
            }

            SwingUtilities.invokeAndWait(() -> {
                // The filter takes effect on the field's action event; "Ord" matches Orders but
                // not Customers.
                dialog[0].filterField.setText("Ord");
                dialog[0].filterField.postActionEvent();
                assertEquals(1, dialog[0].thumbnails.size());
                ThumbnailButton orders = (ThumbnailButton) dialog[0].thumbnails.get(0);
                assertEquals("Orders", orders.getDiagram().getNameString());

                // A single synthetic press with click count 2 at (20, 20), dispatched straight to
                // the button, serves as the double click.
                orders.dispatchEvent(new MouseEvent(orders, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        InputEvent.BUTTON1_DOWN_MASK, 20, 20, 2, false, MouseEvent.BUTTON1));
                DiagramView editor = AppContext.applicationContext.getCurrentDiagramView();
                assertNotNull(editor);
                assertSame(orders.getDiagram(), editor.getDiagram());
            });
        } finally {
            // Cleanup runs even when an assertion fails; the dialog is hidden only if it was ever
            // obtained.
            SwingUtilities.invokeAndWait(() -> {
                if (dialog[0] != null) {
                    dialog[0].setVisible(false);
                }
                window.dispose();
            });
            Project current = AppContext.projectManager.getCurrentProject();
            if (current != null) {
                AppContext.projectManager.closeProject(current);
            }
        }
    }

    @Test
    void theRelatedDiagramsOfTheTreesClassAreThoseShowingIt() throws Exception {
        // Order is shown only on Orders, so that is the one related diagram.
        assertEquals(List.of("Orders"), showInWindow(store -> {
            jude.getManagementView().getTreeView().selectObject(find(store, "Order"));
            new ActionAdapter("ShowRelatedDiagramThumbnailFromProject").actionPerformed(null);
        }));
    }

    @Test
    void theRelatedDiagramsOfTheElementWithTheGivenIdAreThoseShowingIt() throws Exception {
        // The element's id follows the "%" in the command name.
        assertEquals(List.of("Customers"), showInWindow(store ->
            new ActionAdapter("ShowRelatedDiagramThumbnailFromID%" + find(store, "Customer").getId()).actionPerformed(null)));
    }

    @Test
    void theRelatedDiagramsOfTheEditorsSelectedBoxAreThoseShowingItsClass() throws Exception {
        // Opens the Customers editor and selects its only box, so the related diagrams are those
        // showing Customer.
        assertEquals(List.of("Customers"), showInWindow(store -> {
            UDiagram customers = (UDiagram) find(store, "Customers");
            jude.getManagementView().getTreeView().selectObject(customers);
            new ActionAdapter("OpenDiagramEditorFromPrj").actionPerformed(null);
            AppContext.applicationContext.getCurrentDiagramView()
                    .selectPresentation((UPresentation) customers.getPresentations().get(0));
            new ActionAdapter("ShowRelatedDiagramThumbnailFromDiagram").actionPerformed(null);
        }));
    }

    @Test
    void enterOnTheSelectedThumbnailOpensItsDiagram() throws Exception {
        showInWindow(store -> {
            ThumbnailDialog dialog = showRootsDiagrams(store);
            // The Enter key acts on the thumbnail that showRootsDiagrams selected.
            dialog.keyPressed(new KeyEvent(dialog, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            assertEquals("Customers", AppContext.applicationContext.getCurrentDiagramView().getDiagram().getNameString());
        });
    }

    @Test
    void deleteOnTheSelectedThumbnailRemovesItsDiagramFromTheModelAndTheDialog() throws Exception {
        assertEquals(List.of("Orders"), showInWindow(store -> {
            ThumbnailDialog dialog = showRootsDiagrams(store);
            // Batch mode is on only around the key press and switched off right after.
            AppContext.setBatchMode(true);
            dialog.keyPressed(new KeyEvent(dialog, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
            AppContext.setBatchMode(false);
            assertEquals(0, store.getRootModel().getOwnedElements(new UName("Customers")).size());
        }));
    }

    @Test
    void deleteGivenDiagramIdsRemovesThoseDiagramsNotTheSelectedThumbnail() throws Exception {
        assertEquals(List.of("Customers"), showInWindow(store -> {
            showRootsDiagrams(store);
            AppContext.setBatchMode(true);
            new ActionAdapter("DeleteModelFromThumbnail%" + find(store, "Orders").getId()).actionPerformed(null);
            AppContext.setBatchMode(false);
            assertEquals(0, store.getRootModel().getOwnedElements(new UName("Orders")).size());
        }));
    }

    /** 根の図のサムネイルを見せ、最初 (名前の順で Customers) を選びます。 */
    private ThumbnailDialog showRootsDiagrams(JomtEntityStore store) {
        // The tree selection on the root is what the ShowDiagramThumbnailFromProject action reads.
        jude.getManagementView().getTreeView().selectObject(store.getRootModel());
        new ActionAdapter("ShowDiagramThumbnailFromProject").actionPerformed(null);
        ThumbnailDialog dialog = ThumbnailDialog.getInstance();
        dialog.selectThumbnail(0, false);
        // Customers is expected first, before Orders.
        assertEquals("Customers", ((ThumbnailButton) dialog.thumbnails.get(0)).getDiagram().getNameString());
        return dialog;
    }

    /**
     * First owned element of the root with this name; it throws if there is none.
     */
    private static UModelElement find(JomtEntityStore store, String name) {
        return (UModelElement) store.getRootModel().getOwnedElements(new UName(name)).get(0);
    }

    /**
     * Set by showInWindow before its job runs; the jobs read it to reach the window.
     */
    private Jude jude;

    /** 二つのクラス図のプロジェクトを窓で開いて job を走らせ、サムネイルに並んだ図の名前を返します。 */
    private List<String> showInWindow(Consumer<JomtEntityStore> job) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        File file = saveTwoClassDiagrams();
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        jude = new Jude();
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        List<String> names = new ArrayList<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                // The filter is emptied first so text left in the field by an earlier use cannot
                // hide thumbnails.
                ThumbnailDialog.getInstance().filterField.setText("");
                job.accept(AppContext.projectManager.getCurrentProject().doc);
                // Names are read after the job, in the dialog's thumbnail order.
                for (Object each : ThumbnailDialog.getInstance().thumbnails) {
                    names.add(((ThumbnailButton) each).getDiagram().getNameString());
                }
            });
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                ThumbnailDialog.getInstance().setVisible(false);
                jude.getManagementView().dispose();
            });
            Project current = AppContext.projectManager.getCurrentProject();
            if (current != null) {
                AppContext.projectManager.closeProject(current);
            }
        }
        return names;
    }

    /** The thumbnail is drawn in its own thread: waits for its icon, then looks for a pixel other than the background. */
    private static boolean isDrawn(ThumbnailButton button) throws Exception {
        // Waits up to 10 seconds, polling every 50 ms; if no icon appears, the assertNotNull below
        // fails.
        long end = System.currentTimeMillis() + 10000;
        while (button.getIcon() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        Icon icon = button.getIcon();
        assertNotNull(icon);
        // The icon is painted into an ARGB image and the pixel at (0, 0) is taken as the
        // background; any other colour means something was drawn, while an icon of one colour
        // gives false.
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        icon.paintIcon(button, image.createGraphics(), 0, 0);
        int background = image.getRGB(0, 0);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (image.getRGB(x, y) != background) {
                    return true;
                }
            }
        }
        return false;
    }

    /** プログラムのエディタで、クラスの箱を一つずつ置いたクラス図 Orders と Customers を持つプロジェクトを保存する。 */
    private File saveTwoClassDiagrams() throws Exception {
        // The store is saved straight to a file without being made the current project.
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        addClassDiagram(store, root, "Orders", "Order");
        addClassDiagram(store, root, "Customers", "Customer");
        store.commitTransaction();
        File file = dir.resolve("shop.asta").toFile();
        store.save(file.getPath());
        return file;
    }

    private static void addClassDiagram(JomtEntityStore store, UModel root, String name, String className) {
        UClassifier classifier = new SimpleClassifier(store).createClassifier(root, className);
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        simpleDiagram.setName(name);
        simpleDiagram.setDiagramType("Class Diagram");
        // The box is added to the diagram first, then placed at (10, 10) with a size of 80 by 40.
        ClassifierPresentation box = new ClassifierPresentation();
        simpleDiagram.addPresentation(box, classifier);
        box.setLocation(new Pnt2d(10, 10));
        box.setWidth(80);
        box.setHeight(40);
    }
}
