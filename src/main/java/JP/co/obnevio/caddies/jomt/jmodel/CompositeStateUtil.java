/*
 * Picks the composite state that a new state placed at a diagram point should belong to. It first
 * asks CompositeStateLocator for the innermost enclosing composite state, and otherwise falls back
 * to the top state of the diagram's state machine.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;

/**
 * 新しい状態を入れるコンポジット状態を図上の位置から決めるユーティリティ。
 */
public class CompositeStateUtil {

	private CompositeStateUtil() {
	}

	/**
	 * 図上の位置に置く状態の親になるコンポジット状態を返します。位置を囲むコンポジット状態の
	 * 表示のうち最も内側のもののモデルです。
	 *
	 * @param diagram ステートチャート図 (アクティビティ図を含む)
	 * @param location 図上の位置
	 * @param onlyEnclosing true なら囲むコンポジット状態が無いとき null を、false なら状態機械の
	 *            最上位の状態を返します
	 * @return 親になるコンポジット状態
	 */
	public static UCompositeState create(UStateChartDiagram diagram, Pnt2d location, boolean onlyEnclosing) {
		UCompositeState state = CompositeStateLocator.findCompositeState(diagram, location);
		// A found state is returned at once. With onlyEnclosing set, or with no diagram, there is
		// no fallback, so null can come back.
		if (state != null || onlyEnclosing || diagram == null) {
			return state;
		}
		UStateMachine machine = diagram.getStateMachine();
		// The top state is returned only when it is a composite state; no machine, or a top of
		// another kind, yields null.
		if (machine != null && machine.getTop() instanceof UCompositeState) {
			return machine.getTop();
		}
		return null;
	}
}
