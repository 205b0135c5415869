/*
 * Checks sequence-diagram presentations: a callee activation follows its caller so the call stays
 * level, an activation's undo state keeps its auto-resize flag and termination, a frame grows
 * around its clients only while the shared update flag is on, messages are numbered top-down under
 * the message that activated them, and a combined fragment keeps and adds operand boundaries as
 * operands come and go. Message ends are set as fractions of their presentation's width and
 * height.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragmentImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperandImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessageImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagramImp;

class SequencePresentationTest {

	/**
	 * Makes an activation 10 wide with the given height at the given corner.
	 */
	private static ActivationPresentation activation(double x, double y, double h) {
		ActivationPresentation ap = new ActivationPresentation();
		ap.setLocation(new Pnt2d(x, y));
		ap.setSize(10, h);
		return ap;
	}

	@Test
	void movingTheCallerMovesTheCalleeAndKeepsTheMessageLevel() {
		ActivationPresentation caller = activation(100, 100, 200);
		ActivationPresentation callee = activation(300, 150, 100);
		MessagePresentation call = new MessagePresentation();
		call.setSourcePresentation(caller);
		call.setTargetPresentation(callee);
		// The source end sits on the caller's right side, a quarter of its height down: 0.25 * 200
		// = 50 below its top.
		call.setSourceEnd(1.0, 0.25);
		call.setTargetEnd(0.0, 0.0);
		caller.addOutMessage(call);
		callee.addIncomeMessage(call);

		// After the caller moves down 40 its top is at 140, so the source end is at x 100 + 10 =
		// 110 and y 140 + 50 = 190.
		caller.move(new Vec2d(0, 40));

		// The callee moves down by the same 40, from 150 to 190, so the target end at its top
		// corner stays level with the source end.
		assertEquals(190, callee.getLocation().y);
		assertEquals(new Pnt2d(110, 190), call.getSourceEndPnt());
		assertEquals(new Pnt2d(300, 190), call.getTargetEndPnt());

		// the callee moved on its own: the message end slides along it and stays level
		callee.move(new Vec2d(0, -20));
		// With the callee's top now at 170, the end at y 190 lies 20 down its 100-high side, so it
		// keeps its height and stays level with the caller.
		assertEquals(new Pnt2d(300, 190), call.getTargetEndPnt());
	}

	@Test
	void undoStateBringsBackTheAutoResizeFlagAndTheTermination() {
		ActivationPresentation ap = activation(100, 100, 200);
		TerminationPresentation end = new TerminationPresentation();
		ap.setTermPs(end);
		Hashtable state = new Hashtable();
		// The snapshot is taken with auto resize still on, as the assertion after restoreState
		// shows, and with end as the termination.
		ap.storeState(state);

		ap.setAutoResize(false);
		ap.setTermPs(new TerminationPresentation());
		ap.restoreState(state);

		assertTrue(ap.getAutoResize());
		assertSame(end, ap.getTermPs());
	}

	@Test
	void frameGrowsAroundItsClientsOnlyWhileUpdatesAreOn() {
		FramePresentation frame = new FramePresentation();
		frame.setLocation(new Pnt2d(0, 0));
		frame.setSize(300, 80);
		RectPresentation inside = new RectPresentation();
		inside.setLocation(new Pnt2d(150, 100));
		inside.setSize(50, 50);
		// addServer makes the frame a server of the rectangle, the client that resize grows
		// around.
		inside.addServer(frame);

		// NEED_UPDATED is a static flag shared by every frame, so it is saved here and put back in
		// finally for other tests.
		boolean saved = FramePresentation.NEED_UPDATED;
		try {
			FramePresentation.NEED_UPDATED = false;
			frame.resize();
			assertEquals(new Rectangle2d(0, 0, 300, 80), frame.getRect());

			FramePresentation.NEED_UPDATED = true;
			frame.resize();
			// the frame never shrinks: it keeps its width and reaches below the client
			assertEquals(new Rectangle2d(0, 0, 300, 150 + FramePresentation.MARGIN), frame.getRect());
		} finally {
			FramePresentation.NEED_UPDATED = saved;
		}
	}

	/**
	 * Builds a message whose source end sits on the right side of from, at the given absolute y
	 * turned into a fraction of from's height; for y 300 on a 400-high box that is 0.75. A null
	 * activator makes a top-level message.
	 */
	private static MessagePresentation message(USequenceDiagramImp diagram, RectPresentation from,
			RectPresentation to, double y, UMessage activator) {
		UMessageImp m = new UMessageImp();
		m.setActivator(activator);
		MessagePresentation mp = new MessagePresentation();
		mp.setModel(m);
		mp.setSourcePresentation(from);
		mp.setTargetPresentation(to);
		mp.setSourceEnd(1.0, y / from.getHeight());
		diagram.addPresentation(mp);
		return mp;
	}

	@Test
	void messagesAreNumberedTopDownUnderTheMessageThatActivatedThem() {
		USequenceDiagramImp diagram = new USequenceDiagramImp();
		RectPresentation a = new RectPresentation();
		a.setSize(10, 400);
		RectPresentation b = new RectPresentation();
		b.setLocation(new Pnt2d(200, 0));
		b.setSize(10, 400);
		// The lower message is created first, so the numbering has to follow the vertical
		// positions rather than the order of creation.
		MessagePresentation second = message(diagram, a, b, 300, null);
		MessagePresentation first = message(diagram, a, b, 50, null);
		// This message runs back from b to a and names first's message as its activator, so it is
		// numbered beneath it.
		MessagePresentation nested = message(diagram, b, a, 100, first.getMessage());

		SequenceDiagramUtil.updateIndexes(diagram);

		assertEquals("1", first.getIndex());
		assertEquals("1.1", nested.getIndex());
		// The top-level messages at y 50 and y 300 are numbered 1 and 2 in that order.
		assertEquals("2", second.getIndex());
	}

	@Test
	void fragmentBoundariesFollowTheOperandCount() {
		UCombinedFragmentImp alt = new UCombinedFragmentImp();
		CombinedFragmentPresentation frame = new CombinedFragmentPresentation();
		frame.setModel(alt);
		// Auto resize is off so the 300 height holds and the boundaries below are measured against
		// it.
		frame.setAutoResize(false);
		frame.setSize(200, 300);
		frame.setOperandOffset(1, 100);
		for (int i = 0; i < 3; i++) {
			alt.addOperand(new UInteractionOperandImp());
		}

		frame.updateOperands();

		// the kept boundary stays; the new one halves the rest of the frame
		assertEquals(java.util.Arrays.asList(100.0, 200.0), frame.getOperandOffsets());
		// The offset past the last boundary, index 3, is the frame's full height, 300.
		assertEquals(300, frame.getOperandOffset(3));

		alt.removeOperand((UInteractionOperandImp) alt.getOperands().get(2));
		frame.updateOperands();
		// With two operands left, only the first boundary, 100, remains.
		assertEquals(java.util.Arrays.asList(100.0), frame.getOperandOffsets());
	}
}
