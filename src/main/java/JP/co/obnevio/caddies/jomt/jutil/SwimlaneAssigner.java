/*
 * Puts a model element into the partitions of the swimlanes that surround its shape on the
 * diagram. The public assign starts from the shape's center and looks up the swimlane to move into
 * for each of two orientations. The private assign then adds the element to that lane's partition,
 * and it records the partition as changed on the entity store before adding.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PartitionUtil;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePartition;

/**
 * アクティビティ図に置く要素を、その位置にあるスイムレーンのパーティションに入れます。
 */
public class SwimlaneAssigner {

	private SwimlaneAssigner() {
	}

	/**
	 * 図要素の中心がある一番内側のスイムレーン (縦と横のそれぞれ) のパーティションに要素を入れます。
	 * どのスイムレーンの中にも無ければ何もしません。
	 *
	 * @param store エンティティストア
	 * @param diagram アクティビティ図
	 * @param element パーティションに入れる要素
	 * @param presentation 要素の図要素 (位置と大きさが決まっているもの)
	 */
	public static void assign(EntityStore store, UActivityDiagram diagram, UModelElement element,
			IUPresentation presentation) {
		// Only rectangle presentations have a center point to look up, so any other presentation
		// is ignored.
		if (diagram == null || element == null || !(presentation instanceof IRectPresentation)) {
			return;
		}
		Pnt2d center = ((IRectPresentation) presentation).getCenterPoint();
		// The boolean selects one of the two orientations per lookup. The two results are
		// independent, so the element can join two partitions, one or none.
		assign(store, PartitionUtil.getReferedSwimlanePsToMoveIn(diagram, center, true), element);
		assign(store, PartitionUtil.getReferedSwimlanePsToMoveIn(diagram, center, false), element);
	}

	private static void assign(EntityStore store, ISwimlanePresentation lane, UModelElement element) {
		if (lane == null) {
			return;
		}
		UPartition partition = lane.getPartition();
		// An element that is already in the partition is left alone, so repeated calls never add
		// it twice.
		if (partition == null || partition.getContents().contains(element)) {
			return;
		}
		// The change is recorded before the partition is modified through SimplePartition.
		EntityStore.recordChange(partition);
		new SimplePartition(store, partition).addContent(element);
	}
}
