/*
 * Checks that a concurrent composite state's presentation keeps its horizontal region separator at
 * a fixed offset when the state is resized, and that aborting a transaction rolls back both the
 * size and the separator. The two substates make two regions, and the separator at 100 splits the
 * 200x200 box into an upper and a lower region.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeStateImp;

class CompositeStatePresentationTest {

	@Test
	void regionsKeepTheirSeparatorsWhenTheStateIsResizedAndAbortRestoresBoth() {
		UCompositeStateImp state = new UCompositeStateImp();
		state.setConcurrent(true);
		state.addSubvertex(new UCompositeStateImp());
		state.addSubvertex(new UCompositeStateImp());
		CompositeStatePresentation p = new CompositeStatePresentation();
		p.setModel(state);
		// Auto resize is off so the sizes set below are kept as given rather than worked out again
		// from the contents.
		p.setAutoResize(false);
		p.setLocation(new Pnt2d(0, 0));
		p.setSize(200, 200);
		p.setHorizontalRegionOffsets(new double[] {100}, false);

		EntityStore store = new EntityStore();
		// Only changes made after beginTransaction are undone by the abort; the setup above stays.
		store.beginTransaction();
		p.setSize(260, 320);
		assertArrayEquals(new double[] {100}, p.getHorizontalRegionOffsets());
		assertEquals(new Rectangle2d(0, 0, 260, 100), p.getRegionBoundsRect(0));
		// The lower region starts at the kept offset 100 and takes the rest of the new height, 320
		// - 100 = 220.
		assertEquals(new Rectangle2d(0, 100, 260, 220), p.getRegionBoundsRect(1));
		p.setHorizontalRegionOffsets(new double[] {150}, false);
		store.abortTransaction();

		assertArrayEquals(new double[] {100}, p.getHorizontalRegionOffsets());
		// After the abort the size is back to 200x200 and the offset to 100, so region 1 is 200
		// wide and 200 - 100 = 100 high.
		assertEquals(new Rectangle2d(0, 100, 200, 100), p.getRegionBoundsRect(1));
	}
}
