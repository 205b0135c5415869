package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCompositeState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePartition;

import java.util.List;

/**
 * 図の上で動かした状態頂点のモデルを、移動先のコンポジット状態とパーティションに移します。
 */
public class StateMoveUtil {

	private StateMoveUtil() {
	}

	/**
	 * 状態頂点を今のコンポジット状態から外し、target の中に入れます。
	 *
	 * @param store エンティティストア
	 * @param target 移動先のコンポジット状態
	 * @param vertex 動かした状態頂点
	 */
	public static void moveToContainer(EntityStore store, UCompositeState target, UStateVertex vertex) {
		if (target == null || vertex == null || vertex.getContainer() == target) {
			return;
		}
		UCompositeState old = vertex.getContainer();
		if (old != null) {
			new SimpleCompositeState(store, old).removeSubvertex(vertex);
		}
		new SimpleCompositeState(store, target).addSubvertex(vertex);
	}

	/**
	 * 状態頂点を移動前のパーティション (縦と横) から外し、移動後のパーティションに入れます。
	 * 変わらない側はそのままです。null はその側にレーンが無いことを表します。
	 *
	 * @param store エンティティストア
	 * @param presentations 動かした図要素
	 * @param oldTop 移動前の上 (縦) のパーティション
	 * @param oldBottom 移動前の下 (横) のパーティション
	 * @param newTop 移動後の上 (縦) のパーティション
	 * @param newBottom 移動後の下 (横) のパーティション
	 * @param vertex 状態頂点
	 * @param delta 移動量
	 */
	public static void changePartitions(EntityStore store, List presentations, UPartition oldTop,
			UPartition oldBottom, UPartition newTop, UPartition newBottom, UStateVertex vertex, Vec2d delta) {
		if (vertex == null) {
			return;
		}
		change(store, oldTop, newTop, vertex);
		change(store, oldBottom, newBottom, vertex);
	}

	private static void change(EntityStore store, UPartition oldPartition, UPartition newPartition,
			UStateVertex vertex) {
		if (oldPartition == newPartition) {
			return;
		}
		if (oldPartition != null) {
			new SimplePartition(store, oldPartition).getPartition().removeContent(vertex);
		}
		if (newPartition != null) {
			new SimplePartition(store, newPartition).addContent(vertex);
		}
	}
}
