/*
 * Boundary drawn around a mind-map topic and its shown descendants. Visibility is not a field
 * here: setVisible and isVisible read and write the topic's boundary style through MMStyleUtil.
 * The rectangle is recomputed only when fitToTopic runs, using the topic and its visible
 * descendants plus MARGIN on every side. The topic reference is saved and restored with an
 * existence flag.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * マインドマップのトピックとその子孫を囲む境界線。表示するかはトピックのスタイルに持ちます。
 */
public class MMBoundaryPresentation extends RectPresentation implements IMMBoundaryPresentation {

	static final long serialVersionUID = 5216638059127788412L;

	/** 囲む図形と境界線の間の余白 */
	public static final double MARGIN = 10;

	/**
	 * Surrounded topic. While it is null, isVisible is false, fitToTopic does nothing and
	 * setVisible has no effect.
	 */
	protected IMMTopicPresentation topic;

	public MMBoundaryPresentation() {
	}

	@Override
	public void setTopic(IMMTopicPresentation presentation) {
		setChanged();
		topic = presentation;
	}

	@Override
	public IMMTopicPresentation getTopic() {
		return topic;
	}

	@Override
	public void setVisible(boolean visible) {
		MMStyleUtil.setBoundaryVisible(topic, visible);
	}

	/**
	 * トピックのスタイルで境界線を表示する設定になっているか。
	 */
	@Override
	public boolean isVisible() {
		return topic != null && MMStyleUtil.isBoundaryVisible(topic);
	}

	/**
	 * 境界線の角の点（左上から時計回り）。
	 */
	@Override
	public Pnt2d[] getPoints() {
		Rectangle2d r = getRect();
		// Corners in the order top-left, top-right, bottom-right, bottom-left.
		return new Pnt2d[] {new Pnt2d(r.getMinX(), r.getMinY()), new Pnt2d(r.getMaxX(), r.getMinY()),
				new Pnt2d(r.getMaxX(), r.getMaxY()), new Pnt2d(r.getMinX(), r.getMaxY())};
	}

	/**
	 * トピックと、畳まれていない子孫を余白付きで囲む大きさにします。
	 */
	public void fitToTopic() {
		if (topic == null) {
			return;
		}
		Rectangle2d r = topic.getRect();
		// A folded topic contributes only its own rectangle. Otherwise each descendant whose
		// isShowWithFolded is true is merged in, so subtrees under a folded descendant are left
		// out.
		if (!topic.isFolded()) {
			for (Iterator it = topic.getAllChildren().iterator(); it.hasNext();) {
				IMMTopicPresentation c = (IMMTopicPresentation) it.next();
				if (c.isShowWithFolded()) {
					r.add(c.getRect());
				}
			}
		}
		// With a union at (100, 50) of size 200 x 80, the boundary is placed at (90, 40) with size
		// 220 x 100.
		setLocation(new Pnt2d(r.x - MARGIN, r.y - MARGIN));
		setSize(r.width + 2 * MARGIN, r.height + 2 * MARGIN);
	}

	@Override
	public String getDefaultStyleFromSystem(String styleKey) {
		if (MMStyleUtil.SHAPE.equals(styleKey)) {
			// The system default shape for boundaries, used when no other style level gives one.
			return "cloud";
		}
		return super.getDefaultStyleFromSystem(styleKey);
	}

	@Override
	public boolean isSupportedStyleKey(String key) {
		// Shape and line colour are accepted in addition to the inherited keys.
		return MMStyleUtil.SHAPE.equals(key) || StyleSupport.LINE_COLOR.equals(key)
				|| super.isSupportedStyleKey(key);
	}

	@Override
	public void storeState(Hashtable state) {
		super.storeState(state);
		state.put("IS_topic_EXISTS", Boolean.valueOf(topic != null));
		if (topic != null) {
			state.put("topic", topic);
		}
	}

	@Override
	public void restoreState(Hashtable state) {
		super.restoreState(state);
		Object v = state.get("IS_topic_EXISTS");
		if (v != null) {
			topic = ((Boolean) v).booleanValue() ? (IMMTopicPresentation) state.get("topic") : null;
		}
	}
}
