/*
 * Checks that a state line with no model, and so no condition to measure, is 30 high when its
 * timing diagram is in compact mode.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagramImp;

import org.junit.jupiter.api.Test;

class StateLinePresentationTest {

    /** 状態の条件が見つからない状態線も、コンパクト表示では最小の高さ 30 を持つ。 */
    @Test
    void aStateLineWithoutItsConditionIsThirtyHighInCompactMode() {
        UTimingDiagramImp diagram = new UTimingDiagramImp();
        diagram.setCompactMode(true);
        StateLinePresentation line = new StateLinePresentation();
        line.setDiagram(diagram);

        assertEquals(30, line.getHeight(), 0.001);
    }
}
