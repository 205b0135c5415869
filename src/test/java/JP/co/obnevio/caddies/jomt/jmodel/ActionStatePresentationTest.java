/*
 * Builds action states with one stereotype and an entry action carrying the name, then checks how
 * resize sizes them. A connector takes its size from the name, and a shape whose name sits outside
 * it keeps a fixed size. With auto resize off, the width is kept and the height grows to fit the
 * wrapped name.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import JP.co.obnevio.caddies.jomt.jutil.FontUtils;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UActionImp;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotypeImp;

/**
 * アクション状態の大きさがステレオタイプの形状定義と名前に従うこと。
 */
class ActionStatePresentationTest {

    /**
     * Notation type 1 and auto resize on are set for every state built here; the second test turns
     * auto resize off itself.
     */
    private static ActionStatePresentation actionState(String stereotype, String name) {
        UActionStateImp state = new UActionStateImp();
        UActionImp entry = new UActionImp();
        entry.setNameString(name);
        state.setEntry(entry);
        UStereotypeImp st = new UStereotypeImp();
        st.setNameString(stereotype);
        state.addStereotype(st);
        ActionStatePresentation p = new ActionStatePresentation();
        p.setModel(state);
        p.setNotationType(1);
        p.setAutoResize(true);
        return p;
    }

    @Test
    void aSquareShapeTakesItsSideFromTheNameAndANameOutsideShapeKeepsItsDefaultSize() {
        ActionStatePresentation connector = actionState("connector", "a rather long name");
        connector.resize();
        double nameWidth = FontUtils.measureWidth(connector.getFont(), "a rather long name");
        // the name area of a connector is 70% of its side
        assertEquals(nameWidth / 0.7, connector.getWidth(), 1e-6);
        assertEquals(connector.getWidth(), connector.getHeight(), 1e-6);

        ActionStatePresentation stored = actionState("stored data", "a rather long name");
        stored.resize();
        // The 40 by 40 size does not depend on the long name, which outTextFlowchart reports is
        // drawn outside the stored data shape.
        assertEquals(40.0, stored.getWidth(), 1e-6);
        assertEquals(40.0, stored.getHeight(), 1e-6);
        assertTrue(StereotypeUtil.outTextFlowchart("stored data"));
        assertFalse(StereotypeUtil.outTextFlowchart("process"));
    }

    @Test
    void withoutAutoResizeAShapeOnlyGrowsToFitItsWrappedName() {
        ActionStatePresentation process = actionState("process", "x");
        process.resize();
        // With a one-letter name, the process shape comes out 30 by 20.
        assertEquals(30.0, process.getWidth(), 1e-6);
        assertEquals(20.0, process.getHeight(), 1e-6);

        process.setAutoResize(false);
        process.setWidth(30.0);
        UActionImp entry = (UActionImp) ((UActionStateImp) process.getModel()).getEntry();
        entry.setNameString("one two three four five six seven eight nine ten");
        process.resize();
        assertEquals(30.0, process.getWidth(), 1e-6);
        assertTrue(process.getHeight() > 20.0);
        // The name area is 80 percent of the height, so a name 40 high needs a height of at least
        // 50.
        double labelHeight = process.getHeight() * 0.8;
        assertTrue(labelHeight >= process.getNameHeight() - 1e-6);
    }
}
