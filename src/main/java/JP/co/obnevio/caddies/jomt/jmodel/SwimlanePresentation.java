/*
 * The diagram element for activity partitions (swimlanes). Size is handled as span and length,
 * which the horizontal flag maps onto width and height. Lanes side by side form a doubly linked
 * list through previousLane and nextLane, which the insert methods and preRemove keep consistent.
 * Parent and child lanes are instead found from the partition hierarchy among the diagram's
 * swimlane presentations. resize only grows a lane to fit its own contents. move shifts the lane
 * and every following lane, optionally with sub-lanes, super-lanes and contents, each exactly
 * once.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * アクティビティ図のパーティション（スイムレーン）の図要素。
 * 縦のレーン（isHorizontal が false）は左から右へ並び、幅が span、高さが length です。
 * 横のレーンは上から下へ並び、高さが span、幅が length です。
 * 名前の欄はレーンの始まり（縦のレーンは上、横のレーンは左）にあります。
 */
public class SwimlanePresentation extends LabelPresentation implements ISwimlanePresentation {

	/** 既定の幅（並びの方向の大きさ）。 */
	public static final double DEFAULT_SPAN = 175.0;

	/** 既定の長さ（並びと垂直な方向の大きさ）。 */
	public static final double DEFAULT_LENGTH = 400.0;

	/** レーンの中に残す最小の長さ（名前の欄を除く）。 */
	public static final double MIN_INNER_LENGTH = 20.0;

	/** 中身とレーンの縁の間の余白。 */
	public static final double CONTENTS_MARGIN = 10.0;

	/** 横のレーン（上から下へ並ぶ）なら true。 */
	protected boolean horizontal = false;

	/** 名前の欄の高さ（子のレーンの名前の欄を含むことがあります）。0 なら自分の名前の欄の高さ。 */
	protected double nameBlockHeight = 0;

	/**
	 * Links to the neighbouring lanes; null at either end of a row.
	 */
	protected ISwimlanePresentation previousLane;

	protected ISwimlanePresentation nextLane;

	public SwimlanePresentation() {
		// A new lane is vertical, so its width is the span and its height the length.
		width = DEFAULT_SPAN;
		height = DEFAULT_LENGTH;
	}

	// ---- model ----

	@Override
	public UPartition getPartition() {
		UModelElement m = getModel();
		return m instanceof UPartition ? (UPartition) m : null;
	}

	/**
	 * パーティションの名前。パーティションが無ければ設定された文字。
	 */
	@Override
	public String getLabel() {
		UPartition p = getPartition();
		// The partition's name wins over the stored label whenever it exists.
		if (p != null && p.getName() != null) {
			return p.getName().getName();
		}
		return label;
	}

	/**
	 * TEST用。設定された文字をそのまま返します。
	 */
	@Override
	public String getLabelForDBTest() {
		return label;
	}

	@Override
	public boolean hasContents() {
		return !getContents().isEmpty();
	}

	/**
	 * 子のレーンを持たない（一番内側の）レーンだけが要素を入れられます。
	 */
	@Override
	public boolean isMovableTarget(UStateVertex activity) {
		// Needs a partition and no sub-lanes on this diagram. getFirstSubSwimlane scans every lane
		// of the diagram to find out.
		return activity != null && getPartition() != null && getFirstSubSwimlane() == null;
	}

	@Override
	public List getContents() {
		UPartition p = getPartition();
		return p == null ? new ArrayList() : p.getContents();
	}

	// ---- neighbours ----

	@Override
	public ISwimlanePresentation getPreviousLane() {
		return previousLane;
	}

	@Override
	public ISwimlanePresentation getNextLane() {
		return nextLane;
	}

	@Override
	public void setPreviousLane(ISwimlanePresentation lane) {
		setChanged();
		previousLane = lane;
	}

	@Override
	public void setNextLane(ISwimlanePresentation lane) {
		setChanged();
		nextLane = lane;
	}

	/**
	 * lane を自分の前につなぎます（前のレーンとの間に入れます）。
	 */
	@Override
	public void insertPreviousLane(ISwimlanePresentation lane) {
		ISwimlanePresentation prev = previousLane;
		// The new lane is linked on both sides before the old neighbour and this lane point at it.
		// Inserting B before C in A<->C gives A<->B<->C.
		lane.setPreviousLane(prev);
		lane.setNextLane(this);
		if (prev != null) {
			prev.setNextLane(lane);
		}
		setPreviousLane(lane);
	}

	/**
	 * lane を自分の後ろにつなぎます（次のレーンとの間に入れます）。
	 */
	@Override
	public void insertNextLane(ISwimlanePresentation lane) {
		ISwimlanePresentation next = nextLane;
		lane.setNextLane(next);
		lane.setPreviousLane(this);
		if (next != null) {
			next.setPreviousLane(lane);
		}
		setNextLane(lane);
	}

	/**
	 * 削除の前に、前後のレーンを直接つなぎます。
	 */
	@Override
	public void preRemove() {
		ISwimlanePresentation prev = previousLane;
		ISwimlanePresentation next = nextLane;
		// The null checks let the ends of a row be removed: removing the first lane only clears
		// the previous link of the next lane.
		if (prev != null) {
			prev.setNextLane(next);
		}
		if (next != null) {
			next.setPreviousLane(prev);
		}
		setPreviousLane(null);
		setNextLane(null);
	}

	/**
	 * partition の子パーティションのうち、この図にあるレーンを並びの順にしたもの。
	 */
	@Override
	public List resetArray(UPartition partition) {
		List result = new ArrayList();
		if (partition == null) {
			return result;
		}
		for (Iterator it = getLanesOnDiagram().iterator(); it.hasNext();) {
			ISwimlanePresentation lane = (ISwimlanePresentation) it.next();
			UPartition p = lane.getPartition();
			// Counts only direct children whose orientation matches this lane. sortSwimlanePs then
			// puts them in order along the span direction.
			if (p != null && p.getSuperPartition() == partition && lane.isHorizontal() == horizontal) {
				result.add(lane);
			}
		}
		PartitionUtil.sortSwimlanePs(result, horizontal);
		return result;
	}

	@Override
	public ISwimlanePresentation getFirstSubSwimlane() {
		List subs = resetArray(getPartition());
		return subs.isEmpty() ? null : (ISwimlanePresentation) subs.get(0);
	}

	/**
	 * 親のパーティションがこの図のレーンになっていない（一番外側の）レーンか。
	 */
	@Override
	public boolean isTop() {
		// The super-lane is looked for on this lane's diagram only.
		return getSuperLane() == null;
	}

	/**
	 * 一番外側で子のレーンを持つレーン（分類の軸）か。
	 */
	@Override
	public boolean isDimension() {
		return isTop() && getFirstSubSwimlane() != null;
	}

	// ---- orientation and size ----

	@Override
	public boolean isHorizontal() {
		return horizontal;
	}

	/**
	 * 向きを変えます。span と length はそのまま、幅と高さを入れ替えます。
	 */
	@Override
	public void setHorizontal(boolean horizontal) {
		if (this.horizontal == horizontal) {
			return;
		}
		// Span and length are read before the flag flips, because afterwards the getters map to
		// the other sides. A vertical lane 175 wide and 400 high ends up 400 wide and 175 high.
		double span = getSpan();
		double length = getLength();
		setChanged();
		this.horizontal = horizontal;
		setSpan(span);
		setLength(length);
	}

	@Override
	public double getLength() {
		return horizontal ? getWidth() : getHeight();
	}

	@Override
	public void setLength(double length) {
		if (horizontal) {
			setWidth(length);
		} else {
			setHeight(length);
		}
	}

	@Override
	public double getSpan() {
		return horizontal ? getHeight() : getWidth();
	}

	@Override
	public void setSpan(double span) {
		if (horizontal) {
			setHeight(span);
		} else {
			setWidth(span);
		}
	}

	/**
	 * 名前が入る幅。
	 */
	@Override
	public double getMinSpan() {
		// The label width plus a margin on each side, whatever the sub-lanes are.
		return getMyNameBlockWidth();
	}

	/**
	 * 名前の欄と中の最小の長さ。
	 */
	@Override
	public double getMinLength() {
		// With a name block 25 high this gives a minimum length of 45.
		return getNameBlockHeight() + MIN_INNER_LENGTH;
	}

	@Override
	public double getMinWidth() {
		return horizontal ? getMinLength() : getMinSpan();
	}

	@Override
	public double getMinHeight() {
		return horizontal ? getMinSpan() : getMinLength();
	}

	@Override
	public double getDefaultSpan() {
		return DEFAULT_SPAN;
	}

	@Override
	public double getDefaultLength() {
		return DEFAULT_LENGTH;
	}

	/**
	 * 一行の名前と上下の余白の高さ。
	 */
	@Override
	public double getMyNameBlockHeight() {
		return getDefaultLabelHeight() + 2 * LABEL_MARGIN;
	}

	@Override
	public double getMyNameBlockWidth() {
		return getLabelWidth() + 2 * LABEL_MARGIN;
	}

	@Override
	public double getNameBlockHeight() {
		// A value of 0 or less means unset, and the lane's own one-line name block is used
		// instead.
		return nameBlockHeight > 0 ? nameBlockHeight : getMyNameBlockHeight();
	}

	@Override
	public void setNameBlockHeight(double height) {
		setChanged();
		nameBlockHeight = height;
	}

	@Override
	public void resetNameBlockHeight() {
		setNameBlockHeight(getMyNameBlockHeight());
	}

	/**
	 * 親のレーンの名前の欄の高さを、親自身と子のレーンの名前の欄の高さの合計にします。
	 */
	@Override
	public void changeSuperPartitionNameBlockHeight() {
		ISwimlanePresentation superLane = getSuperLane();
		if (superLane != null) {
			// The parent's total is its own block plus this lane's total. When each level calls
			// this in turn from the inside out, the heights of nested name blocks add up.
			superLane.setNameBlockHeight(superLane.getMyNameBlockHeight() + getNameBlockHeight());
		}
	}

	/**
	 * 名前の欄を除いた中の領域。
	 */
	@Override
	public Rectangle2d getInnerRect() {
		// Only the lane's own name block is cut off, not a larger nameBlockHeight. Sizes are
		// clamped at 0 for a lane shorter than its name block.
		double nb = getMyNameBlockHeight();
		Pnt2d p = getLocation();
		if (horizontal) {
			return new Rectangle2d(p.x + nb, p.y, Math.max(0, getWidth() - nb), getHeight());
		}
		return new Rectangle2d(p.x, p.y + nb, getWidth(), Math.max(0, getHeight() - nb));
	}

	/**
	 * 中身が入るように span と length を広げます（縮めません）。
	 */
	@Override
	public void resize() {
		// Returns without any change while the inherited suppressResize flag is set.
		if (suppressResize) {
			return;
		}
		// Starts from the current size raised to the minimum, then raises it to reach each
		// content's far edge plus CONTENTS_MARGIN, measured from the lane's location. A vertical
		// lane at x 100 whose content ends at x 290 needs a span of 200.
		double span = Math.max(getSpan(), getMinSpan());
		double length = Math.max(getLength(), getMinLength());
		Pnt2d loc = getLocation();
		for (Iterator it = getContentPresentations(false).iterator(); it.hasNext();) {
			IRectPresentation p = (IRectPresentation) it.next();
			if (horizontal) {
				span = Math.max(span, p.getMaxY() - loc.y + CONTENTS_MARGIN);
				length = Math.max(length, p.getMaxX() - loc.x + CONTENTS_MARGIN);
			} else {
				span = Math.max(span, p.getMaxX() - loc.x + CONTENTS_MARGIN);
				length = Math.max(length, p.getMaxY() - loc.y + CONTENTS_MARGIN);
			}
		}
		// A setter runs only when its value differs from the current one.
		if (span != getSpan()) {
			setSpan(span);
		}
		if (length != getLength()) {
			setLength(length);
		}
	}

	/**
	 * ADD_GRAPHで利用されます。addedLane が加わったとき、子のレーンの span の合計まで広げます。
	 */
	@Override
	public void resize(String type, ISwimlanePresentation addedLane) {
		double sum = 0;
		// Adds up the spans of the direct, same-orientation children. Children of 175 and 200
		// widen a 300 span to 375 before the usual resize.
		for (Iterator it = resetArray(getPartition()).iterator(); it.hasNext();) {
			sum += ((ISwimlanePresentation) it.next()).getSpan();
		}
		if (sum > getSpan()) {
			setSpan(sum);
		}
		resize();
	}

	// ---- move ----

	/**
	 * 自分と後ろにつながるレーンを、子のレーンと中身と一緒に動かします。
	 */
	@Override
	public void move(Vec2d v) {
		move(v, true, true, false);
	}

	/**
	 * 自分と後ろにつながるレーン（次のレーンをたどる）を動かします。
	 */
	@Override
	public void move(Vec2d vec, boolean withSub, boolean withContents, boolean withSuper) {
		Set lanes = new LinkedHashSet();
		// Follows nextLane until the end, or until it meets a lane already collected, so a cycle
		// of links does not loop forever.
		for (ISwimlanePresentation l = this; l != null && !lanes.contains(l); l = l.getNextLane()) {
			lanes.add(l);
		}
		if (withSub) {
			// Iterates over a copy, so adding sub-lanes does not change the set being iterated.
			for (Iterator it = new ArrayList(lanes).iterator(); it.hasNext();) {
				lanes.addAll(getSubLanes((ISwimlanePresentation) it.next()));
			}
		}
		if (withSuper) {
			for (ISwimlanePresentation s = getSuperLane(); s != null; s = superLaneOf(s)) {
				lanes.add(s);
			}
		}
		// The sets hold each lane and each content once, so an element reached through several
		// lanes moves only once.
		Set contents = new LinkedHashSet();
		if (withContents) {
			for (Iterator it = lanes.iterator(); it.hasNext();) {
				ISwimlanePresentation l = (ISwimlanePresentation) it.next();
				contents.addAll(contentPresentationsOf(l));
			}
		}
		for (Iterator it = lanes.iterator(); it.hasNext();) {
			ISwimlanePresentation l = (ISwimlanePresentation) it.next();
			// moveOnly runs the inherited move, which skips this class's override, so the chain
			// and the contents are not moved a second time. Other implementations are repositioned
			// with setLocationWithoutMoveSub.
			if (l instanceof SwimlanePresentation) {
				((SwimlanePresentation) l).moveOnly(vec);
			} else {
				l.setLocationWithoutMoveSub(new Pnt2d(l.getLocation().x + vec.x, l.getLocation().y + vec.y));
			}
		}
		for (Iterator it = contents.iterator(); it.hasNext();) {
			((IJomtPresentation) it.next()).move(vec);
		}
	}

	/**
	 * このレーン（子のレーンを含まない）の中身の図要素を動かします。
	 */
	@Override
	public void moveContents(Vec2d actualMoveVec) {
		for (Iterator it = getContentPresentations(false).iterator(); it.hasNext();) {
			((IJomtPresentation) it.next()).move(actualMoveVec);
		}
	}

	/**
	 * 子のレーンも中身も動かさずに位置だけを変えます。
	 */
	@Override
	public void setLocationWithoutMoveSub(Pnt2d pnt) {
		setLocation(pnt);
	}

	private void moveOnly(Vec2d v) {
		super.move(v);
	}

	// ---- helpers ----

	private List getLanesOnDiagram() {
		UDiagram diagram = getDiagram();
		if (diagram == null) {
			return new ArrayList();
		}
		// Every swimlane presentation on the diagram, whatever its partition.
		return diagram.getPresentations(ISwimlanePresentation.class::isInstance);
	}

	private ISwimlanePresentation getSuperLane() {
		return superLaneOf(this);
	}

	private ISwimlanePresentation superLaneOf(ISwimlanePresentation lane) {
		UPartition p = lane.getPartition();
		if (p == null || p.getSuperPartition() == null) {
			return null;
		}
		UPartition sp = p.getSuperPartition();
		// Returns the first presentation of the parent partition that lies on the same diagram as
		// lane.
		for (Iterator it = sp.getPresentations().iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof ISwimlanePresentation && ((ISwimlanePresentation) o).getDiagram() == lane.getDiagram()) {
				return (ISwimlanePresentation) o;
			}
		}
		return null;
	}

	/** lane の子孫のレーン。 */
	private List getSubLanes(ISwimlanePresentation lane) {
		List result = new ArrayList();
		UPartition root = lane.getPartition();
		if (root == null) {
			return result;
		}
		for (Iterator it = getLanesOnDiagram().iterator(); it.hasNext();) {
			ISwimlanePresentation l = (ISwimlanePresentation) it.next();
			UPartition p = l.getPartition();
			// Walks all ancestors, so grandchildren and deeper lanes are included, not just direct
			// children.
			for (UPartition s = p == null ? null : p.getSuperPartition(); s != null; s = s.getSuperPartition()) {
				if (s == root) {
					result.add(l);
					break;
				}
			}
		}
		return result;
	}

	/** lane のパーティションの中身の、この図にある図要素（レーン以外）。 */
	private List contentPresentationsOf(ISwimlanePresentation lane) {
		List result = new ArrayList();
		UDiagram diagram = lane.getDiagram();
		for (Iterator it = lane.getContents().iterator(); it.hasNext();) {
			UModelElement m = (UModelElement) it.next();
			for (Iterator ps = m.getPresentations().iterator(); ps.hasNext();) {
				Object o = ps.next();
				// Excludes lanes, as well as presentations of the same element on other diagrams.
				if (o instanceof IJomtPresentation && !(o instanceof ISwimlanePresentation)
						&& ((IJomtPresentation) o).getDiagram() == diagram) {
					result.add(o);
				}
			}
		}
		return result;
	}

	private List getContentPresentations(boolean withSub) {
		List result = contentPresentationsOf(this);
		if (withSub) {
			for (Iterator it = getSubLanes(this).iterator(); it.hasNext();) {
				result.addAll(contentPresentationsOf((ISwimlanePresentation) it.next()));
			}
		}
		List rects = new ArrayList();
		for (Iterator it = result.iterator(); it.hasNext();) {
			Object o = it.next();
			// Keeps only rectangle presentations, each once; resize reads their maximum
			// coordinates.
			if (o instanceof IRectPresentation && !rects.contains(o)) {
				rects.add(o);
			}
		}
		return rects;
	}

	// ---- StateEditable, attributes ----

	@Override
	public void storeState(Hashtable state) {
		super.storeState(state);
		// Boxed values; restoreState casts them back and leaves the field as it is when a key is
		// missing.
		state.put("horizontal", Boolean.valueOf(horizontal));
		state.put("nameBlockHeight", Double.valueOf(nameBlockHeight));
		if (previousLane != null) {
			state.put("previousLane", previousLane);
		}
		if (nextLane != null) {
			state.put("nextLane", nextLane);
		}
	}

	@Override
	public void restoreState(Hashtable state) {
		super.restoreState(state);
		Object v;
		if ((v = state.get("horizontal")) != null) {
			horizontal = ((Boolean) v).booleanValue();
		}
		if ((v = state.get("nameBlockHeight")) != null) {
			nameBlockHeight = ((Double) v).doubleValue();
		}
		// Neighbours are always restored, so a missing key clears the link to null.
		previousLane = (ISwimlanePresentation) state.get("previousLane");
		nextLane = (ISwimlanePresentation) state.get("nextLane");
	}
}
