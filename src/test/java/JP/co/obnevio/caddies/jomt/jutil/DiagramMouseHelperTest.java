/*
 * Checks two static helpers for working with diagram elements under the mouse. Both tests put
 * class boxes on a bare diagram and open a view on it with the Swing view factory. The first test
 * passes a list of the view's canvas elements to a filter. The second asks whether a view with
 * only the selection mode, and no mouse input, has anything selected.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.DefaultSelectionMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.DiagramMode;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import unnamed.CoordinateConverter;
import unnamed.DiagramCanvas;
import unnamed.DiagramElement;
import unnamed.EditMode;

/**
 * 関係を作るときに選べる要素: 図の枠や格子は外れ、同じビューは一度だけ、元の順で残ること。
 */
class DiagramMouseHelperTest {

    @Test
    void selectableElementsAreTheBoxViewsOnceEachWithoutTheFrameAndGrid() {
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        UDiagramImp diagram = new UDiagramImp();
        ClassifierPresentation order = classBox("Order", 40, 30);
        ClassifierPresentation item = classBox("Item", 40, 130);
        diagram.addPresentation(order);
        diagram.addPresentation(item);
        DiagramView view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        DiagramCanvas canvas = view.getCanvas();
        // (50, 40) and (50, 140) lie 10 units inside the top-left corners of the boxes at (40, 30)
        // and (40, 130), so each hit-test returns that box's element.
        DiagramElement orderBox = canvas.getElementAt(50, 40);
        DiagramElement itemBox = canvas.getElementAt(50, 140);

        // The list starts with every canvas element, frame included, and ends with a repeat of the
        // order box, so one call covers both the dropping and the de-duplication.
        List candidates = new ArrayList(canvas.getElements());
        candidates.add(orderBox);
        List result = DiagramMouseHelper.filterSelectableElements(candidates);

        assertEquals(Arrays.asList(orderBox, itemBox), result);
    }

    @Test
    void aDiagramWithNothingSelectedHasNoSelectedElements() {
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        UDiagramImp diagram = new UDiagramImp();
        diagram.addPresentation(classBox("Order", 40, 30));
        DiagramView view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        DiagramMode select = new DefaultSelectionMode();
        select.setEditor(view);
        // Only the selection mode is registered, and no mouse event is ever sent, so nothing can
        // have been selected.
        view.getModeManager().setModes(new EditMode[] {select});

        assertFalse(DiagramMouseHelper.hasSelectedElements(view));
    }

    /**
     * Builds a named class model, puts a presentation on it, sizes the box with resize() and only
     * then places its top-left corner at (x, y).
     */
    private static ClassifierPresentation classBox(String name, double x, double y) {
        UClassImp cls = new UClassImp();
        cls.setNameString(name);
        ClassifierPresentation box = new ClassifierPresentation();
        box.setModel(cls);
        box.resize();
        box.setLocation(new Pnt2d(x, y));
        return box;
    }
}
