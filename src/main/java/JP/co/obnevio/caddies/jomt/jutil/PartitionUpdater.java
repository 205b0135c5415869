/*
 * Assigns state models to partitions by where their presentations sit on the diagram. The public
 * update walks the partition's swimlane presentations. For each lane without sub lanes, it adds to
 * the partition every state vertex model whose center lies inside the lane's inner rectangle,
 * after removing that model from the partitions of other lanes with the same orientation. Each
 * partition is passed to recordChange before its contents change.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.SwimlaneIndependentPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.Iterator;

/**
 * スイムレーンの中身を、図の上の位置に合わせます。
 */
public class PartitionUpdater {

	private PartitionUpdater() {
	}

	/**
	 * partition のスイムレーン（子のレーンを持たないもの）の中にある状態の図要素のモデルを partition の中身にし、
	 * 同じ向きの他のパーティションの中身から外します。スイムレーンに属さない図要素は対象外です。
	 */
	public static void update(UPartition partition) {
		if (partition == null) {
			return;
		}
		for (Iterator it = partition.getPresentations().iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof ISwimlanePresentation) {
				update(partition, (ISwimlanePresentation) o);
			}
		}
	}

	private static void update(UPartition partition, ISwimlanePresentation lane) {
		UDiagram diagram = lane.getDiagram();
		// Lanes that have sub lanes are skipped, so only the innermost lanes claim states.
		if (diagram == null || lane.getFirstSubSwimlane() != null) {
			return;
		}
		for (Iterator it = diagram.getPresentations().iterator(); it.hasNext();) {
			Object o = it.next();
			if (!(o instanceof IStateVertexPresentation)) {
				continue;
			}
			if (o instanceof SwimlaneIndependentPresentation
					&& ((SwimlaneIndependentPresentation) o).isSwimlaneIndependent()) {
				continue;
			}
			IStateVertexPresentation p = (IStateVertexPresentation) o;
			UModelElement model = p.getModel();
			// Models already in the partition are left alone, so no change is recorded for them.
			if (model == null || partition.getContents().contains(model)
					|| !lane.getInnerRect().contains(p.getCenterPoint())) {
				continue;
			}
			// Only lanes of the same orientation compete, so one state can belong to a horizontal
			// partition and a vertical partition at the same time.
			for (Iterator ls = diagram.getPresentations(ISwimlanePresentation.class::isInstance).iterator(); ls.hasNext();) {
				ISwimlanePresentation other = (ISwimlanePresentation) ls.next();
				UPartition op = other.getPartition();
				if (other != lane && other.isHorizontal() == lane.isHorizontal() && op != null
						&& op.getContents().contains(model)) {
					EntityStore.recordChange(op);
					op.removeContent(model);
				}
			}
			EntityStore.recordChange(partition);
			partition.addContent(model);
		}
	}
}
