package JP.co.obnevio.caddies.jomt.jview;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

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
        if (AppContext.viewFactory == null) {
            AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        }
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
}
