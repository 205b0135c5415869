/*
 * Creates the top partition of an activity diagram. createTopPartition builds a SimplePartition on
 * the given store and asks it for a sub partition of the diagram's activity graph, with null as
 * the second argument.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePartition;

/**
 * アクティビティ図のパーティションを作ります。
 */
public class PartitionCreator {

	private PartitionCreator() {
	}

	/**
	 * 図のアクティビティグラフに、向きが isHorizontal のスイムレーンをまとめる一番上のパーティション
	 * （図要素を持たない）を作ります。スイムレーンはその子のパーティションになります。
	 *
	 * @return 作ったパーティション
	 */
	public static UPartition createTopPartition(Project project, EntityStore doc, UActivityDiagram diagram,
			boolean isHorizontal) {
		return new SimplePartition(doc).createSubPartition(diagram.getActivityGraph(), null);
	}
}
