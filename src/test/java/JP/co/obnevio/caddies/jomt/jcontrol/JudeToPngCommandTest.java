/*
 * Tests exporting diagrams and tables to image files. createClassDiagram installs a fresh project
 * manager, application context, Swing view factory and a preferences file in the temporary
 * directory, then builds a class diagram named Orders holding one 80 by 40 class box at (10, 10);
 * restore puts the context and project back. Most tests run a JudeToImageCommand through export
 * with an explicit diagram list at 72 dpi and read the file it wrote. Two tests need a display and
 * are skipped in a headless environment.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.MultiImageDialog;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.table.UModelElementTableImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCaseImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import unnamed.SwingFrameFacade;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 図の画像の書き出し: クラス図を PNG (と SVG) に書き出すと、クラスの箱の大きさの画像に箱が描かれます。
 */
class JudeToPngCommandTest {

    /**
     * Temporary directory from JUnit; the preferences file and every output file go under it.
     */
    @TempDir
    Path dir;

    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private UDiagramImp diagram;

    @BeforeEach
    void createClassDiagram() {
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        savedContext = AppContext.applicationContext;
        AppContext.applicationContext = new ApplicationContext();
        JomtEntityStore store = new JomtEntityStore();
        AppContext.projectManager.setCurrentProject(new Project(store));
        // SimpleUmlUtil is pointed at the same store as the current project.
        SimpleUmlUtil.setEntityStore(store);
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());

        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
        diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        simpleDiagram.setName("Orders");
        simpleDiagram.setDiagramType("Class Diagram");
        ClassifierPresentation box = new ClassifierPresentation();
        // Place and size are set after addPresentation, in the same transaction, so the box spans
        // x 10 to 90 and y 10 to 50.
        simpleDiagram.addPresentation(box, order);
        box.setLocation(new Pnt2d(10, 10));
        box.setWidth(80);
        box.setHeight(40);
        store.commitTransaction();
    }

    @AfterEach
    void restore() {
        AppContext.applicationContext = savedContext;
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
    }

    /** Runs the export as a batch does: the diagram list and an output directory, at 72 dpi (scale 1). */
    private File export(JudeToImageCommand command) {
        // The output path is given with a trailing separator; the returned File joins that path
        // with getLastFile, the name of the file written under it.
        File out = dir.resolve("images").toFile();
        command.setArgument("multi");
        command.setDiagrams(Collections.singletonList(diagram));
        command.setOutputPath(out.getPath() + File.separator);
        command.setShowMessages(false);
        command.setDpi(72);
        command.execute();
        assertFalse(command.isImageFailed());
        return new File(out.getPath() + File.separator + command.getLastFile());
    }

    @Test
    void aClassDiagramExportedToPngIsAnImageOfItsClassBox() throws Exception {
        File png = export(new JudeToPngCommand());

        // The image is cropped to the box: with the box at (10, 10), its left line lands on column
        // 0, its right line on column 80 and its bottom line on row 40.
        assertTrue(png.getName().equals("Orders.png"), png.getPath());
        BufferedImage image = ImageIO.read(png);
        // The box's 80 x 40 plus the column and row of its right and bottom lines.
        assertEquals(81, image.getWidth());
        assertEquals(41, image.getHeight());
        int white = Color.WHITE.getRGB();
        assertNotEquals(white, image.getRGB(0, 20), "left line of the box");
        assertNotEquals(white, image.getRGB(80, 20), "right line of the box");
        assertNotEquals(white, image.getRGB(40, 40), "bottom line of the box");
        // A point inside the box, near its bottom-left corner, stays white.
        assertEquals(white, image.getRGB(5, 37));
    }

    @Test
    void theSvgExportWritesADocumentOfTheBoxSizeWithItsShapes() throws Exception {
        File svg = export(new JudeToSvgCommand());

        assertEquals("Orders.svg", svg.getName());
        String text = Files.readString(svg.toPath(), StandardCharsets.UTF_8);
        // The SVG declares the same 81 by 41 size as the PNG and draws the box as a rect or a
        // path.
        assertTrue(text.contains("width=\"81\"") && text.contains("height=\"41\""), text);
        assertTrue(text.contains("<rect") || text.contains("<path"), text);
    }

    @Test
    void theJpegExportIsAnOpaqueImageOfTheBoxSize() throws Exception {
        File jpg = export(new JudeToJpegCommand());

        assertEquals("Orders.jpg", jpg.getName());
        BufferedImage image = ImageIO.read(jpg);
        assertEquals(81, image.getWidth());
        assertEquals(41, image.getHeight());
        // The JPEG is read back opaque: its colour model has no alpha.
        assertFalse(image.getColorModel().hasAlpha());
    }

    @Test
    void thePreviewDrawsTheFirstDiagramIntoAnImageWithoutWritingAFile() {
        // The preview command gets no argument and no dpi; execute draws the diagram,
        // applyDpiSettings returns the image, and the test checks that the output directory was
        // not created.
        JudeToPngForPreviewCommand command = new JudeToPngForPreviewCommand();
        command.setDiagrams(Collections.singletonList(diagram));
        command.setOutputPath(dir.resolve("preview").toString() + File.separator);

        command.execute();

        BufferedImage image = command.applyDpiSettings();
        assertEquals(81, image.getWidth());
        assertNotEquals(Color.WHITE.getRGB(), image.getRGB(0, 20), "left line of the box");
        assertFalse(dir.resolve("preview").toFile().exists());
    }

    /**
     * File > Export Image with no diagram list: the diagrams are chosen in the multi-image dialog. Closing it
     * exports nothing; OK with the diagram (chosen at the start) selected writes its image.
     */
    @Test
    void theDiagramsChosenInTheMultiImageDialogAreExported() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        AppContext.applicationContext.setMainFrame(new ManagementView() {
            @Override
            public ViewComponent getComponent() {
                return new SwingFrameFacade(null);
            }
        });
        File out = dir.resolve("chosen").toFile();
        // The first round closes the dialog and the second presses its first button; both use a
        // new command and the same output directory, so the first round must leave no directory
        // behind.
        for (boolean ok : new boolean[] {false, true}) {
            JudeToImageCommand command = new JudeToPngCommand();
            command.setArgument("multi");
            command.setOutputPath(out.getPath() + File.separator);
            command.setShowMessages(false);
            SwingUtilities.invokeAndWait(() -> {
                // The dialog is modal and execute blocks inside invokeAndWait, so the answer comes
                // from a Swing timer firing every 50 ms inside the dialog's event loop; it stops
                // itself once it finds the dialog so it acts only once.
                Timer answer = new Timer(50, e -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof MultiImageDialog && w.isShowing()) {
                            ((Timer) e.getSource()).stop();
                            if (ok) {
                                findOk(w).doClick();
                            } else {
                                w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                            }
                        }
                    }
                });
                answer.start();
                command.execute();
                // Stopped again after execute returns, in case the dialog never showed.
                answer.stop();
            });
            if (ok) {
                // getLastFile is a name relative to the output directory, which is why the next
                // line joins it with out.
                assertEquals("Orders.png", new File(command.getLastFile()).getName());
                assertTrue(new File(out, command.getLastFile()).isFile());
            } else {
                assertFalse(out.exists());
            }
        }
    }

    /** A requirement table in the export list is written as the image of its whole table. */
    @Test
    void aRequirementTableExportedToPngIsAnImageOfItsTable() throws Exception {
        // The table is created in the diagram's namespace in its own transaction and passed to the
        // export in place of a diagram.
        JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
        store.beginTransaction();
        UModelElementTableImp table = new UModelElementTableImp();
        store.add(table);
        new SimpleModelElement(store).setNamespace(diagram.getNamespace(), table);
        table.setNameString("Requirements");
        store.commitTransaction();
        JudeToImageCommand command = new JudeToPngCommand();
        command.setArgument("multi");
        command.setDiagrams(Collections.singletonList(table));
        command.setOutputPath(dir.toString() + File.separator);
        command.setShowMessages(false);
        command.setDpi(72);
        command.execute();

        assertEquals("Requirements.png", new File(command.getLastFile()).getName());
        BufferedImage image = ImageIO.read(new File(dir.toFile(), command.getLastFile()));
        // Swing's default column width is 75 pixels, so three columns at scale 1 make 225.
        assertEquals(3 * 75, image.getWidth(), "ID, name and text at the default column width");
    }

    /** A use case in the export list is written as the image of its description table, opened for the export. */
    @Test
    void aUseCaseExportedToPngIsAnImageOfItsDescriptionTable() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        AppContext.applicationContext.setMainFrame(new ManagementView());
        JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
        store.beginTransaction();
        UUseCaseImp pay = new UUseCaseImp();
        store.add(pay);
        new SimpleModelElement(store).setNamespace(diagram.getNamespace(), pay);
        pay.setNameString("Pay");
        store.commitTransaction();
        JudeToImageCommand command = new JudeToPngCommand();
        command.setArgument("multi");
        command.setDiagrams(Collections.singletonList(pay));
        command.setOutputPath(dir.toString() + File.separator);
        command.setShowMessages(false);
        command.setDpi(72);
        command.execute();

        assertEquals("Pay.png", new File(command.getLastFile()).getName());
        BufferedImage image = ImageIO.read(new File(dir.toFile(), command.getLastFile()));
        // Two columns at 75 pixels make 150. The expected height comes from a plain two-column
        // JTable, so it follows the current look and feel: one header plus one row.
        assertEquals(2 * 75, image.getWidth(), "item and value at the default column width");
        JTable plain = new JTable(new Object[0][], new Object[] {"Item", "Value"});
        assertEquals(plain.getTableHeader().getPreferredSize().height + plain.getRowHeight(), image.getHeight(),
            "the header and the use case's name row");
    }

    /**
     * Returns the first JButton in a depth-first walk, so the dialog's OK button must be the first
     * button in its layout; a child container that holds one is searched twice, once to test and
     * once to return.
     */
    private static JButton findOk(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JButton) {
                return (JButton) child;
            }
            if (child instanceof Container && findOk((Container) child) != null) {
                return findOk((Container) child);
            }
        }
        return null;
    }
}
