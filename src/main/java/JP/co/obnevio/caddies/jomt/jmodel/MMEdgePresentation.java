/*
 * Mind-map branch line between two topics. The parent end is set by setParentTopic. The child end
 * is set only through MMTopicPresentation.setEdge calling the package-private setChildTopic, so
 * the topic that owns the edge is its child end. The bounds span the two topic centres, and both
 * ends are saved with existence flags.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.util.Hashtable;

/**
 * マインドマップの枝。親のトピックから子のトピック（この枝を持つトピック）へ引きます。
 */
public class MMEdgePresentation extends JomtPresentation implements IMMEdgePresentation {

	static final long serialVersionUID = -7734960152239716004L;

	protected IMMTopicPresentation parentTopic;

	/** この枝を持つ子のトピック（{@link MMTopicPresentation#setEdge} が設定します） */
	protected IMMTopicPresentation childTopic;

	public MMEdgePresentation() {
	}

	@Override
	public IMMTopicPresentation getParentTopic() {
		return parentTopic;
	}

	@Override
	public void setParentTopic(IMMTopicPresentation topic) {
		setChanged();
		parentTopic = topic;
	}

	/**
	 * Package-private, so it can only be set from inside this package, such as by
	 * MMTopicPresentation.setEdge.
	 */
	void setChildTopic(IMMTopicPresentation topic) {
		setChanged();
		childTopic = topic;
	}

	/**
	 * 親と子のトピックの中心を結ぶ線を囲む矩形。
	 */
	@Override
	public Rectangle2d getBoundsRect() {
		// Until both ends are set, the bounds fall back to the superclass.
		if (parentTopic == null || childTopic == null) {
			return super.getBoundsRect();
		}
		// A zero-size rectangle at the parent centre is grown to take in the child centre. For
		// centres (10, 20) and (110, 70), the result is at (10, 20) with size 100 x 50.
		Rectangle2d r = new Rectangle2d(parentTopic.getCenterX(), parentTopic.getCenterY(), 0, 0);
		r.add(childTopic.getCenterX(), childTopic.getCenterY());
		return r;
	}

	@Override
	public String getDefaultStyleFromSystem(String styleKey) {
		if (MMStyleUtil.SHAPE.equals(styleKey)) {
			// The system default shape for branches.
			return "sharpBezier";
		}
		return super.getDefaultStyleFromSystem(styleKey);
	}

	@Override
	public boolean isSupportedStyleKey(String key) {
		// Shape, line colour and line width are accepted on top of the inherited keys.
		return MMStyleUtil.SHAPE.equals(key) || StyleSupport.LINE_COLOR.equals(key)
				|| StyleSupport.LINE_WIDTH.equals(key) || super.isSupportedStyleKey(key);
	}

	@Override
	public void storeState(Hashtable state) {
		super.storeState(state);
		// Flags are written even when an end is null, since a Hashtable cannot hold null values.
		state.put("IS_parentTopic_EXISTS", Boolean.valueOf(parentTopic != null));
		if (parentTopic != null) {
			state.put("parentTopic", parentTopic);
		}
		state.put("IS_childTopic_EXISTS", Boolean.valueOf(childTopic != null));
		if (childTopic != null) {
			state.put("childTopic", childTopic);
		}
	}

	@Override
	public void restoreState(Hashtable state) {
		super.restoreState(state);
		// A missing flag keeps the current end, and a false flag clears it.
		Object v = state.get("IS_parentTopic_EXISTS");
		if (v != null) {
			parentTopic = ((Boolean) v).booleanValue() ? (IMMTopicPresentation) state.get("parentTopic")
					: null;
		}
		v = state.get("IS_childTopic_EXISTS");
		if (v != null) {
			childTopic = ((Boolean) v).booleanValue() ? (IMMTopicPresentation) state.get("childTopic")
					: null;
		}
	}
}
