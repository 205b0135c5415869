package JP.co.obnevio.caddies.jomt.jview;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.CoordinateConverter;
import unnamed.DiagramCanvas;

/**
 * 図エディタ: 図のプレゼンテーションがキャンバスに描かれ、クリックで選択されること。
 */
class DiagramViewTest {

    /** 位置と大きさを持つプレゼンテーション。 */
    public static class BoxPresentation extends UPresentation {
        private final Rectangle2d bounds;

        BoxPresentation(double x, double y, double w, double h) {
            bounds = new Rectangle2d(x, y, w, h);
        }

        public Rectangle2d getBoundsRect() {
            return bounds;
        }
    }

    @Test
    void editorDrawsPresentationAndClickSelectsIt() {
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        UDiagramImp diagram = new UDiagramImp();
        UClassImp customer = new UClassImp();
        customer.setNameString("Customer");
        BoxPresentation box = new BoxPresentation(40, 30, 100, 50);
        box.setModel(customer);
        diagram.addPresentation(box);

        DiagramView view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        DiagramCanvas canvas = view.getCanvas();
        assertEquals(1, canvas.getElements().size());

        canvas.setSize(300, 200);
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        canvas.paint(g);
        g.dispose();
        assertEquals(Color.BLACK.getRGB(), image.getRGB(90, 30));
        assertEquals(Color.WHITE.getRGB(), image.getRGB(20, 20));

        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                60, 50, 1, false, MouseEvent.BUTTON1));
        assertArrayEquals(new UPresentation[] {box}, view.getSelectedPresentations());
        image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        g = image.createGraphics();
        canvas.paint(g);
        g.dispose();
        assertNotEquals(Color.BLACK.getRGB(), image.getRGB(90, 30));

        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                250, 150, 1, false, MouseEvent.BUTTON1));
        assertEquals(0, view.getSelectedPresentations().length);
    }

    @Test
    void openedEditorIsTheMainWindowsCurrentDiagramViewAndShowsItsCanvas(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // The main window's frame comes from the Swing peer named in the product properties.
        assumeTrue(isBuilt(SystemSettings.getJudeProperties().getString("jude.management_view_peer")));
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        UDiagramImp diagram = new UDiagramImp();
        diagram.addPresentation(new BoxPresentation(10, 10, 60, 40));
        ManagementView[] main = new ManagementView[1];
        DiagramView[] editor = new DiagramView[1];
        SwingUtilities.invokeAndWait(() -> {
            main[0] = new ManagementView();
            main[0].buildView();
            main[0].setVisible(true);
            editor[0] = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
            main[0].addEditorTab(editor[0]);
        });
        try {
            assertSame(editor[0], main[0].getCurrentDiagramView());
            assertTrue(editor[0].getCanvas().isShowing());
        } finally {
            SwingUtilities.invokeAndWait(main[0]::dispose);
        }
    }

    private static boolean isBuilt(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
