/*
 * Checks MoveFeatureMode.rowsMoved: a drag in pixels divided by row height and rounded to the
 * nearest row either way (8/16 gives 1, -25/16 gives -2), and 0 for a zero row height.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MoveFeatureModeTest {

    @Test
    void aFeatureMovesByTheNearestWholeNumberOfRowsDraggedEitherWay() {
        assertEquals(0, MoveFeatureMode.rowsMoved(7, 16));
        assertEquals(1, MoveFeatureMode.rowsMoved(8, 16));
        assertEquals(-2, MoveFeatureMode.rowsMoved(-25, 16));
        assertEquals(0, MoveFeatureMode.rowsMoved(40, 0));
    }
}
