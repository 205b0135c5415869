/*
 * Inserts a newly created instance state directly after a base state in a classifier role's
 * constraint list. It does this by overriding the insertion step of the brother-state command,
 * changing the list in place.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;

import java.util.List;

/**
 * インスタンス状態を兄弟追加するコマンド。<br>
 *
 */
public class CreateNextStateConditionCommand
	extends CreateBrotherStateConditionCommand {

	/**
	 * インスタンス状態を追加する。<br>
	 *
	 * @param created 新たに作成されたインスタンス状態
	 * @param constraint 基準となるインスタンス状態
	 * @param classifierRole 分類子ロール
	 */
	@Override
	protected void insertConstraint(
		UClassifierRole classifierRole,
		UConstraint created,
		UConstraint constraint) {

		List<UConstraint> list = classifierRole.getConstraints();

		// 基準のインスタンス状態の右に追加
		int cindex = list.indexOf(constraint);
		// Entries shift right from the end, and set never grows the list, so its last entry is
		// overwritten. For example, [a, b, c, new] with base a becomes [a, new, b, c].
		for (int i = list.size() - 1; i > cindex + 1; --i) {
			list.set(i, list.get(i - 1));
		}
		list.set(cindex + 1, created);
	}
}
