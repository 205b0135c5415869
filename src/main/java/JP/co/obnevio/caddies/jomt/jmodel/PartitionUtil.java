/*
 * Static helpers for the swimlanes of an activity diagram. A swimlane is an ISwimlanePresentation
 * tied to a UPartition. Lanes are horizontal or vertical, and nested partitions give them a level.
 * Queries find lanes by orientation, containment, depth or display order. Display order is by
 * position along the stacking axis, with outer lanes first on a tie. The layout routines move
 * lanes and other shapes, chain neighbouring lanes edge to edge, grow parents, and align lane
 * lengths. They also record each orientation's maximum level on the diagram. Most routines read
 * positions first and then move things, and the delete helpers depend on the stored levels being
 * refreshed.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * アクティビティ図のパーティション（スイムレーン）についての処理。
 */
public class PartitionUtil {

	private PartitionUtil() {
	}

	/**
	 * 図の、向きが isHorizontal のスイムレーンのうち model を含むパーティション（一番深いもの）。
	 * 無ければ null。
	 */
	public static UPartition getMyPartition(UActivityDiagram diagram, UModelElement model,
			boolean isHorizontal) {
		// Only partitions that have a lane of the given orientation on this diagram are
		// considered. A model in nested lanes resolves to the highest level. On equal levels the
		// first lane found wins, because the comparison is strict.
		UPartition found = null;
		for (Iterator it = diagram.getPresentations().iterator(); it.hasNext();) {
			Object o = it.next();
			if (!(o instanceof ISwimlanePresentation)) {
				continue;
			}
			ISwimlanePresentation lane = (ISwimlanePresentation) o;
			UPartition p = lane.getPartition();
			if (p == null || lane.isHorizontal() != isHorizontal || !p.getContents().contains(model)) {
				continue;
			}
			if (found == null || p.getLevel() > found.getLevel()) {
				found = p;
			}
		}
		return found;
	}

	/**
	 * スイムレーンとその親レーンの名前の欄の大きさの合計（レーンの外側から中身が始まるまで）。
	 */
	public static double getNameBlockHeightWithChildren(UActivityDiagram diagram,
			ISwimlanePresentation lane) {
		double h = 0;
		UPartition p = lane.getPartition();
		// Walks from the lane's partition up through its super partitions, adding each one's name
		// block height on this diagram. It stops at the first partition without a lane there, such
		// as a root that has no lane. For example, a child block of 20 under a parent block of 25
		// gives 45.
		while (p != null) {
			ISwimlanePresentation l = getSwimlanePs(diagram, p);
			if (l == null) {
				break;
			}
			h += l.getMyNameBlockHeight();
			p = p.getSuperPartition();
		}
		return h;
	}

	/**
	 * 図の上のスイムレーンの図要素 (ISwimlanePresentation) の一覧。
	 */
	public static List getSwimlanePs(UActivityDiagram diagram) {
		// Filters every presentation on the diagram by type. The order is whatever the diagram
		// returns, not display order.
		return diagram.getPresentations(ISwimlanePresentation.class::isInstance);
	}

	/**
	 * 図の、向きが isHorizontal のスイムレーンの図要素の一覧。
	 */
	public static List getSwimlanePss(UActivityDiagram diagram, boolean isHorizontal) {
		List result = new ArrayList();
		for (Iterator it = getSwimlanePs(diagram).iterator(); it.hasNext();) {
			ISwimlanePresentation lane = (ISwimlanePresentation) it.next();
			if (lane.isHorizontal() == isHorizontal) {
				result.add(lane);
			}
		}
		return result;
	}

	/**
	 * 図のアクティビティグラフのスイムレーンになるパーティション (UPartition) すべて。図要素を持たない
	 * ものも含みます。レーンをまとめる一番上のパーティション（親を持たないもの）は含みません。
	 */
	public static List getAllSwimlanes(UActivityDiagram diagram) {
		List result = new ArrayList();
		UActivityGraph graph = diagram.getActivityGraph();
		if (graph == null) {
			return result;
		}
		for (Iterator it = graph.getPartitions().iterator(); it.hasNext();) {
			UPartition p = (UPartition) it.next();
			// Root partitions, which only group lanes, are skipped. Partitions are read from the
			// activity graph, so lanes absent from this diagram are still included.
			if (p.getSuperPartition() != null) {
				result.add(p);
			}
		}
		return result;
	}

	/**
	 * 図にスイムレーンがあるか。
	 */
	public static boolean hasPartition(UActivityDiagram diagram) {
		return !getSwimlanePs(diagram).isEmpty();
	}

	/**
	 * 親を持たない（一番外側の）スイムレーン。
	 */
	public static List getTopSwimlanes(UActivityDiagram diagram) {
		List result = new ArrayList();
		for (Iterator it = getSwimlanePs(diagram).iterator(); it.hasNext();) {
			ISwimlanePresentation lane = (ISwimlanePresentation) it.next();
			if (lane.isTop()) {
				result.add(lane);
			}
		}
		return result;
	}

	/**
	 * 向きが isHorizontal のスイムレーンをまとめる一番上のパーティション（最初のレーンのパーティションの
	 * 一番上の親）。レーンが無ければ null。
	 */
	public static UPartition getTopSwimlane(UActivityDiagram diagram, boolean isHorizontal) {
		List lanes = getOrderedSwimlanePs(diagram, isHorizontal);
		if (lanes.isEmpty()) {
			return null;
		}
		// Climbs from the first lane in display order to the root partition. The result may be a
		// partition that has no lane of its own.
		UPartition p = ((ISwimlanePresentation) lanes.get(0)).getPartition();
		while (p != null && p.getSuperPartition() != null) {
			p = p.getSuperPartition();
		}
		return p;
	}

	/**
	 * lane と同じ向きの一番外側のスイムレーンが lane の他にあるか。
	 */
	public static boolean hasTopSwimlane(UActivityDiagram diagram, ISwimlanePresentation lane) {
		for (Iterator it = getTopSwimlanes(diagram).iterator(); it.hasNext();) {
			ISwimlanePresentation top = (ISwimlanePresentation) it.next();
			// Compares identity, so lane itself is never counted, even when it is a top lane.
			if (top != lane && top.isHorizontal() == lane.isHorizontal()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * スイムレーンを並びの順（縦のレーンは左から、横のレーンは上から。同じ位置なら外側から）に並べ替えます。
	 */
	public static void sortSwimlanePs(List lanes, final boolean isHorizontal) {
		// Sorts the caller's list in place. For two vertical lanes both at x = 0, with levels 1
		// and 2, level 1 comes first. Otherwise the lane with the smaller x comes first.
		Collections.sort(lanes, new Comparator() {
			public int compare(Object a, Object b) {
				ISwimlanePresentation la = (ISwimlanePresentation) a;
				ISwimlanePresentation lb = (ISwimlanePresentation) b;
				double pa = isHorizontal ? la.getMinY() : la.getMinX();
				double pb = isHorizontal ? lb.getMinY() : lb.getMinX();
				if (pa != pb) {
					return Double.compare(pa, pb);
				}
				return Integer.compare(level(la), level(lb));
			}
		});
	}

	private static int level(ISwimlanePresentation lane) {
		UPartition p = lane.getPartition();
		// A lane without a partition counts as level 0, the same as the outermost.
		return p == null ? 0 : p.getLevel();
	}

	/**
	 * 向きが isHorizontal のスイムレーンを並びの順にしたもの。
	 */
	public static List getOrderedSwimlanePs(UActivityDiagram diagram, boolean isHorizontal) {
		// Returns a new, sorted list. The diagram's own presentation list is not reordered.
		List lanes = getSwimlanePss(diagram, isHorizontal);
		sortSwimlanePs(lanes, isHorizontal);
		return lanes;
	}

	/**
	 * 向きが isHorizontal の、子のレーンを持たない（一番内側の）スイムレーンを並びの順にしたもの。
	 */
	public static List getDeepestPartitionPs(UActivityDiagram diagram, boolean isHorizontal) {
		List result = new ArrayList();
		for (Iterator it = getOrderedSwimlanePs(diagram, isHorizontal).iterator(); it.hasNext();) {
			ISwimlanePresentation lane = (ISwimlanePresentation) it.next();
			if (lane.getFirstSubSwimlane() == null) {
				result.add(lane);
			}
		}
		return result;
	}

	/**
	 * 一番外側の、向きが isHorizontal のスイムレーンの幅（span）の合計。
	 */
	public static double getAllSpanSum(UActivityDiagram diagram, boolean isHorizontal) {
		double sum = 0;
		for (Iterator it = getTopSwimlanes(diagram).iterator(); it.hasNext();) {
			ISwimlanePresentation lane = (ISwimlanePresentation) it.next();
			if (lane.isHorizontal() == isHorizontal) {
				// Only top lanes are summed, so nested lanes, whose span lies inside their parent,
				// are not counted twice.
				sum += lane.getSpan();
			}
		}
		return sum;
	}

	/**
	 * 向きが isHorizontal のスイムレーンのうち、並びの方向で p を含む一番内側のもの。無ければ null。
	 */
	public static ISwimlanePresentation getReferedSwimlanePs(UActivityDiagram diagram, Pnt2d p,
			boolean isHorizontal) {
		ISwimlanePresentation found = null;
		for (Iterator it = getSwimlanePss(diagram, isHorizontal).iterator(); it.hasNext();) {
			ISwimlanePresentation lane = (ISwimlanePresentation) it.next();
			Rectangle2d r = lane.getRect();
			// Only the coordinate along the stacking axis is tested, and both edges are inclusive.
			// A point on a border shared by neighbouring lanes therefore matches both, and the
			// deeper one, or the first found on a tie, is returned.
			boolean in = isHorizontal ? p.y >= r.getMinY() && p.y <= r.getMaxY()
					: p.x >= r.getMinX() && p.x <= r.getMaxX();
			if (in && (found == null || level(lane) > level(found))) {
				found = lane;
			}
		}
		return found;
	}

	/**
	 * 向きが isHorizontal のスイムレーンのうち、名前の欄を除いた中に p がある一番内側のもの（p に
	 * 動かした要素が入るレーン）。無ければ null。
	 */
	public static ISwimlanePresentation getReferedSwimlanePsToMoveIn(UActivityDiagram diagram, Pnt2d p,
			boolean isHorizontal) {
		ISwimlanePresentation found = null;
		for (Iterator it = getSwimlanePss(diagram, isHorizontal).iterator(); it.hasNext();) {
			ISwimlanePresentation lane = (ISwimlanePresentation) it.next();
			// Uses the inner rectangle, so a point over a lane's name block does not select that
			// lane. It may still select an outer lane whose inner area contains it.
			if (lane.getInnerRect().contains(p) && (found == null || level(lane) > level(found))) {
				found = lane;
			}
		}
		return found;
	}

	/**
	 * p に要素を置けるか。スイムレーンの名前の欄の中には置けません。
	 */
	public static boolean isValidPosition(Pnt2d p, UActivityDiagram diagram) {
		for (Iterator it = getSwimlanePs(diagram).iterator(); it.hasNext();) {
			ISwimlanePresentation lane = (ISwimlanePresentation) it.next();
			// Rejects a point that is inside some lane's full rectangle but outside its inner
			// rectangle, such as one in the name block.
			if (lane.getRect().contains(p) && !lane.getInnerRect().contains(p)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * レーンを並べ替える前に、レーンの中身ではない（レーンと一緒には動かない）図要素を動かします。
	 * 動かすレーン movingLane の範囲にある図要素は moveVector だけ、firstLane から lastLane まで
	 * （次のレーンをたどる）の範囲にある図要素は insideMoveVector だけ動かします。
	 * 範囲は動かす前の位置で決めます。
	 */
	public static void moveOtherPresenations(ISwimlanePresentation movingLane, Vec2d moveVector,
			ISwimlanePresentation firstLane, ISwimlanePresentation lastLane, Vec2d insideMoveVector) {
		UDiagram diagram = movingLane.getDiagram();
		if (diagram == null) {
			return;
		}
		boolean isHorizontal = movingLane.isHorizontal();
		// All bounds are taken before anything moves, so the moves below cannot change which
		// shapes are chosen.
		double movingMin = isHorizontal ? movingLane.getMinY() : movingLane.getMinX();
		double movingMax = isHorizontal ? movingLane.getMaxY() : movingLane.getMaxX();
		double rangeMin = isHorizontal ? firstLane.getMinY() : firstLane.getMinX();
		double rangeMax = isHorizontal ? lastLane.getMaxY() : lastLane.getMaxX();
		Set movingContents = new HashSet();
		for (Iterator it = diagram.getPresentations(ISwimlanePresentation.class::isInstance).iterator(); it.hasNext();) {
			UPartition p = ((ISwimlanePresentation) it.next()).getPartition();
			// Climbs from each lane's partition. If the moving lane's partition is reached, that
			// lane's contents are collected, so contents of the moving lane and of every lane
			// nested in it are included.
			for (UPartition s = p; s != null; s = s.getSuperPartition()) {
				if (s == movingLane.getPartition()) {
					movingContents.addAll(p.getContents());
					break;
				}
			}
		}
		Set rangeContents = new HashSet();
		// Follows next-lane links from firstLane and stops after lastLane, or at the end of the
		// chain if lastLane is never reached.
		for (ISwimlanePresentation l = firstLane; l != null; l = l.getNextLane()) {
			if (l.getPartition() != null) {
				rangeContents.addAll(l.getPartition().getContents());
			}
			if (l == lastLane) {
				break;
			}
		}
		List targets = new ArrayList();
		List vectors = new ArrayList();
		for (Iterator it = new ArrayList(diagram.getPresentations()).iterator(); it.hasNext();) {
			Object o = it.next();
			if (!(o instanceof IRectPresentation) || o instanceof ISwimlanePresentation) {
				continue;
			}
			IRectPresentation p = (IRectPresentation) o;
			// A shape is classified by its centre along the stacking axis, with inclusive bounds.
			// A shape inside the moving lane's span is handled by the first branch even when it
			// also lies in the wider range.
			double c = isHorizontal ? p.getCenterY() : p.getCenterX();
			if (c >= movingMin && c <= movingMax) {
				// Contents of the moving lane move with the lane itself, so they are skipped here
				// to avoid moving them twice.
				if (movingContents.contains(p.getModel())) {
					continue;
				}
				targets.add(p);
				vectors.add(moveVector);
			} else if (c >= rangeMin && c <= rangeMax && !rangeContents.contains(p.getModel())) {
				targets.add(p);
				vectors.add(insideMoveVector);
			}
		}
		// Moves are applied only after every shape has been classified, so each shape moves once,
		// using the vector chosen from its original position.
		for (int i = 0; i < targets.size(); i++) {
			((IRectPresentation) targets.get(i)).move((Vec2d) vectors.get(i));
		}
	}

	/**
	 * lane の大きさが変わった後、同じ向きのスイムレーンの長さ（並びと垂直な方向）をそろえます。
	 * 同じ深さのレーンは lane と同じ位置から始まり、どのレーンも lane と同じところで終わります。
	 */
	public static void alignLengthOfSwimlanes(UActivityDiagram diagram, ISwimlanePresentation lane) {
		boolean isHorizontal = lane.isHorizontal();
		// Here "length" runs across the stacking axis. If lane starts at 100 with length 500, the
		// end is 600. A lane at the same level starting at 120 is moved to 100 and set to length
		// 500. A deeper lane starting at 130 keeps its start and gets length 470.
		double start = isHorizontal ? lane.getMinX() : lane.getMinY();
		double end = start + lane.getLength();
		int level = level(lane);
		for (Iterator it = getSwimlanePss(diagram, isHorizontal).iterator(); it.hasNext();) {
			ISwimlanePresentation other = (ISwimlanePresentation) it.next();
			if (other == lane) {
				continue;
			}
			Pnt2d loc = other.getLocation();
			double otherStart = isHorizontal ? loc.x : loc.y;
			if (level(other) == level && otherStart != start) {
				Pnt2d newLoc = isHorizontal ? new Pnt2d(start, loc.y) : new Pnt2d(loc.x, start);
				// Only lanes at the same level are moved to the shared start, while every lane
				// gets the shared end.
				other.setLocationWithoutMoveSub(newLoc);
				otherStart = start;
			}
			if (other.getLength() != end - otherStart) {
				other.setLength(end - otherStart);
			}
		}
	}

	/**
	 * 向きが isHorizontal のスイムレーンを、パーティションの深さごとに並びの順にしたリストのマップ
	 * (Integer の深さ → List)。
	 */
	public static Map getLevelPartitionPsMap(ISwimlanePresentation[] lanes, boolean isHorizontal) {
		// A TreeMap is used, so iterating the result visits levels in ascending order, from the
		// outer lanes inward.
		Map map = new TreeMap();
		for (int i = 0; i < lanes.length; i++) {
			if (lanes[i].isHorizontal() != isHorizontal) {
				continue;
			}
			Integer key = Integer.valueOf(level(lanes[i]));
			List list = (List) map.get(key);
			if (list == null) {
				list = new ArrayList();
				map.put(key, list);
			}
			list.add(lanes[i]);
		}
		// Each level's list is sorted after grouping, because lanes arrive in array order.
		for (Iterator it = map.values().iterator(); it.hasNext();) {
			sortSwimlanePs((List) it.next(), isHorizontal);
		}
		return map;
	}

	/**
	 * 向きが isHorizontal のスイムレーンを、並びの方向（縦のレーンは x、横のレーンは y）に inc だけ
	 * 動かします。withContents が true ならレーンの中身も一緒に動かします。
	 */
	public static void moveAll(UActivityDiagram diagram, double inc, boolean isHorizontal, boolean withContents) {
		Vec2d v = isHorizontal ? new Vec2d(0, inc) : new Vec2d(inc, 0);
		for (Iterator it = getSwimlanePss(diagram, isHorizontal).iterator(); it.hasNext();) {
			ISwimlanePresentation lane = (ISwimlanePresentation) it.next();
			// Contents are moved before the lane's own location changes.
			if (withContents) {
				lane.moveContents(v);
			}
			// Every lane of the orientation, nested ones included, gets its own call, so each lane
			// is shifted exactly once by v.
			lane.setLocationWithoutMoveSub(new Pnt2d(lane.getLocation().x + v.x, lane.getLocation().y + v.y));
		}
	}

	/**
	 * 向きが isHorizontal のスイムレーンの名前の欄が inc だけ大きくなったとき、スイムレーン以外の図要素
	 * （レーンの中身とそれ以外）をレーンの長さの方向（縦のレーンは y、横のレーンは x）に inc だけ動かします。
	 */
	public static void moveContentsAndOtherPresentation(UActivityDiagram diagram, double inc, boolean isHorizontal) {
		Vec2d v = isHorizontal ? new Vec2d(inc, 0) : new Vec2d(0, inc);
		// Iterates over a copy of the presentation list while moving. Every rectangle shape except
		// the lanes is moved, whether or not it belongs to a lane.
		for (Iterator it = new ArrayList(diagram.getPresentations()).iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof IRectPresentation && !(o instanceof ISwimlanePresentation)) {
				((IRectPresentation) o).move(v);
			}
		}
	}

	/**
	 * スイムレーンを足した後に並びを整えます。lanes それぞれについて、同じ並びのレーンを前のレーンの
	 * 終わりから続くように（後ろのレーンは中身と一緒に）ずらし、親のレーンを子のレーンの幅の合計まで
	 * 広げ、図のスイムレーンの深さを記録し直し、交わる向きのレーンの長さを anchor の向きのレーンの
	 * 終わりまで伸ばします。
	 */
	public static void doAlign(UActivityDiagram diagram, ISwimlanePresentation anchor, List lanes) {
		for (Iterator it = lanes.iterator(); it.hasNext();) {
			// For each given lane, walks up through its parent lanes on this diagram, so every
			// level of the nesting is aligned and regrown.
			for (ISwimlanePresentation lane = (ISwimlanePresentation) it.next(); lane != null;
					lane = superLane(diagram, lane)) {
				alignChain(lane);
				ISwimlanePresentation parent = superLane(diagram, lane);
				if (parent != null) {
					// The parent is resized after its child's chain is aligned, so it takes in the
					// children's new positions.
					parent.resize("ADD_GRAPH", lane);
				}
			}
		}
		// Levels are refreshed before the lengths are extended, so the diagram's maximum levels
		// take in any added lanes.
		updateMaxLevels(diagram);
		boolean isHorizontal = anchor.isHorizontal();
		List own = getSwimlanePss(diagram, isHorizontal);
		if (own.isEmpty()) {
			return;
		}
		double end = Double.NEGATIVE_INFINITY;
		for (Iterator it = own.iterator(); it.hasNext();) {
			ISwimlanePresentation l = (ISwimlanePresentation) it.next();
			// end is the farthest edge of any lane in the anchor's orientation, such as the
			// largest maxX among vertical lanes.
			end = Math.max(end, isHorizontal ? l.getMaxY() : l.getMaxX());
		}
		for (Iterator it = getSwimlanePss(diagram, !isHorizontal).iterator(); it.hasNext();) {
			ISwimlanePresentation cross = (ISwimlanePresentation) it.next();
			double start = isHorizontal ? cross.getMinY() : cross.getMinX();
			// Cross lanes are only lengthened, never shortened. For example, if the vertical lanes
			// end at x = 800, a horizontal lane starting at x = 50 with length 600 ends at 650, so
			// it is set to 750.
			if (start + cross.getLength() < end) {
				cross.setLength(end - start);
			}
		}
	}

	/** lane の並び（前のレーンをたどった先頭から）を、すき間も重なりもなく続くようにずらします。 */
	private static void alignChain(ISwimlanePresentation lane) {
		ISwimlanePresentation head = lane;
		// Walks back to the head of the chain. Stopping when the walk comes back to lane keeps a
		// circular chain from looping forever.
		while (head.getPreviousLane() != null && head.getPreviousLane() != lane) {
			head = head.getPreviousLane();
		}
		boolean isHorizontal = lane.isHorizontal();
		for (ISwimlanePresentation prev = head, l = head.getNextLane(); l != null && l != head;
				prev = l, l = l.getNextLane()) {
			// gap is the previous lane's far edge minus this lane's near edge. If prev ends at 300
			// and l starts at 320, the gap is -20 and l moves back by 20. Lanes are moved in
			// order, so each shift carries over to the next comparison.
			double gap = isHorizontal ? prev.getMaxY() - l.getMinY() : prev.getMaxX() - l.getMinX();
			if (gap != 0) {
				l.move(isHorizontal ? new Vec2d(0, gap) : new Vec2d(gap, 0), true, true, false);
			}
		}
	}

	private static void updateMaxLevels(UActivityDiagram diagram) {
		int vertical = 0;
		int horizontal = 0;
		for (Iterator it = getSwimlanePs(diagram).iterator(); it.hasNext();) {
			ISwimlanePresentation lane = (ISwimlanePresentation) it.next();
			if (lane.isHorizontal()) {
				horizontal = Math.max(horizontal, level(lane));
			} else {
				vertical = Math.max(vertical, level(lane));
			}
		}
		// Each maximum is 0 when there are no lanes of that orientation.
		diagram.setVerticalMaxLevel(vertical);
		diagram.setHorizontalMaxLevel(horizontal);
	}

	private static ISwimlanePresentation superLane(UActivityDiagram diagram, ISwimlanePresentation lane) {
		UPartition p = lane.getPartition();
		// Returns null for a lane without a partition, for a lane under a root partition, and when
		// the parent partition has no lane on this diagram.
		return p == null || p.getSuperPartition() == null ? null : getSwimlanePs(diagram, p.getSuperPartition());
	}

	/**
	 * presentations のモデルが、どちらかの向きで二つ以上のパーティションに分かれているか。
	 */
	public static boolean isElementsInDifferPartitions(List presentations, UActivityDiagram diagram) {
		// Pass h = 0 checks vertical lanes and h = 1 checks horizontal lanes. Models that are not
		// inside any lane of that orientation are ignored, so one element inside a lane and one
		// outside do not count as split.
		for (int h = 0; h < 2; h++) {
			Set partitions = new HashSet();
			for (Iterator it = presentations.iterator(); it.hasNext();) {
				Object o = it.next();
				if (!(o instanceof IUPresentation) || ((IUPresentation) o).getModel() == null) {
					continue;
				}
				UPartition p = getMyPartition(diagram, ((IUPresentation) o).getModel(), h == 1);
				if (p != null) {
					partitions.add(p);
				}
			}
			if (partitions.size() > 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * スイムレーンの中（名前の欄を除く）が始まる一番左の x。レーンが無ければ 0。
	 */
	public static double getLowestLaneStartX(UActivityDiagram diagram) {
		return getLowestLaneStart(diagram, false);
	}

	/**
	 * スイムレーンの中（名前の欄を除く）が始まる一番上の y。レーンが無ければ 0。
	 */
	public static double getLowestLaneStartY(UActivityDiagram diagram) {
		return getLowestLaneStart(diagram, true);
	}

	private static double getLowestLaneStart(UActivityDiagram diagram, boolean y) {
		List lanes = getSwimlanePs(diagram);
		if (lanes.isEmpty()) {
			return 0;
		}
		// Starts at positive infinity so that the first inner rectangle sets the minimum. The
		// empty case was already handled above.
		double min = Double.POSITIVE_INFINITY;
		for (Iterator it = lanes.iterator(); it.hasNext();) {
			Rectangle2d r = ((ISwimlanePresentation) it.next()).getInnerRect();
			min = Math.min(min, y ? r.getMinY() : r.getMinX());
		}
		return min;
	}

	/**
	 * 子のレーンを持たないスイムレーンをすべて中身に合わせて広げ、並びを整えます。
	 */
	public static void resizeAllPartitionPsHavingNoChild(UActivityDiagram diagram) {
		// Vertical lanes are handled first, then horizontal lanes.
		resizeAllPartitionPsHavingNoChild(diagram, false);
		resizeAllPartitionPsHavingNoChild(diagram, true);
	}

	/**
	 * 向きが isHorizontal の、子のレーンを持たないスイムレーンを中身に合わせて広げ、並びを整えます。
	 */
	public static void resizeAllPartitionPsHavingNoChild(UActivityDiagram diagram, boolean isHorizontal) {
		List lanes = getDeepestPartitionPs(diagram, isHorizontal);
		if (lanes.isEmpty()) {
			return;
		}
		for (Iterator it = lanes.iterator(); it.hasNext();) {
			((ISwimlanePresentation) it.next()).resize();
		}
		// The first of the innermost lanes in display order is the anchor, and its orientation
		// decides which cross lanes doAlign lengthens.
		doAlign(diagram, (ISwimlanePresentation) lanes.get(0), lanes);
	}

	/**
	 * スイムレーンを削除した後、図のスイムレーンの深さを記録し直し、残ったレーンの並びを
	 * すき間なく詰めます。iMax, jMax は削除前の縦・横のレーンの最大の深さです。
	 */
	public static void movePartitionAfetrDelete(UActivityDiagram diagram, int iMax, int jMax) {
		// Levels are refreshed first, so the stored maximums reflect the deletion before any later
		// level-based alignment reads them.
		updateMaxLevels(diagram);
		for (int h = 0; h < 2; h++) {
			// Every remaining lane in display order has its chain closed up, and the same chain
			// may be aligned more than once.
			for (Iterator it = getOrderedSwimlanePs(diagram, h == 1).iterator(); it.hasNext();) {
				alignChain((ISwimlanePresentation) it.next());
			}
		}
	}

	/**
	 * スイムレーンを削除して一番外側のレーンの幅の合計が減った分だけ、交わる向きのレーンの長さを
	 * 縮めます (最小の長さより短くはしません)。allSpanSumX, allSpanSumY は削除前の縦・横のレーンの
	 * 幅の合計です。
	 */
	public static void alignLengthOfSwimlanesBySpanAfterDelete(UActivityDiagram diagram,
			double allSpanSumX, double allSpanSumY) {
		// Each difference is the span lost by one orientation. It shrinks the lanes of the other
		// orientation.
		shrinkCrossLanes(diagram, false, allSpanSumX - getAllSpanSum(diagram, false));
		shrinkCrossLanes(diagram, true, allSpanSumY - getAllSpanSum(diagram, true));
	}

	/** 向きが isHorizontal のレーンの幅が diff 減ったとき、交わる向きのレーンを diff 縮めます。 */
	private static void shrinkCrossLanes(UActivityDiagram diagram, boolean isHorizontal, double diff) {
		// Nothing happens when the span did not shrink or when no lanes of this orientation
		// remain. For example, sums of 900 before and 700 after give a diff of 200, so a cross
		// lane of length 1000 becomes 800, but never less than its minimum length.
		if (diff <= 0 || getSwimlanePss(diagram, isHorizontal).isEmpty()) {
			return;
		}
		for (Iterator it = getSwimlanePss(diagram, !isHorizontal).iterator(); it.hasNext();) {
			ISwimlanePresentation cross = (ISwimlanePresentation) it.next();
			cross.setLength(Math.max(cross.getMinLength(), cross.getLength() - diff));
		}
	}

	/**
	 * スイムレーンを削除して最大の深さが削除前 (縦 iMax, 横 jMax) より浅くなった向きについて、
	 * 同じ向きのレーンの始まりと終わりを一番外側のレーンにそろえ直します。
	 */
	public static void alignLengthOfSwimlanesByLevelAfterDelete(UActivityDiagram diagram, int iMax, int jMax) {
		// Reads the levels stored on the diagram, so they must be refreshed, for example by
		// movePartitionAfetrDelete, before this is called.
		if (diagram.getVerticalMaxLevel() < iMax) {
			alignToTop(diagram, false);
		}
		if (diagram.getHorizontalMaxLevel() < jMax) {
			alignToTop(diagram, true);
		}
	}

	private static void alignToTop(UActivityDiagram diagram, boolean isHorizontal) {
		for (Iterator it = getOrderedSwimlanePs(diagram, isHorizontal).iterator(); it.hasNext();) {
			ISwimlanePresentation lane = (ISwimlanePresentation) it.next();
			// The first top lane in display order is the reference, and all lanes of that
			// orientation are aligned to it.
			if (lane.isTop()) {
				alignLengthOfSwimlanes(diagram, lane);
				return;
			}
		}
	}

	private static ISwimlanePresentation getSwimlanePs(UActivityDiagram diagram, UPartition p) {
		// A partition may have presentations on several diagrams, so the first lane that belongs
		// to this diagram is chosen.
		for (Iterator it = p.getPresentations().iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof ISwimlanePresentation
					&& ((ISwimlanePresentation) o).getDiagram() == diagram) {
				return (ISwimlanePresentation) o;
			}
		}
		return null;
	}
}
