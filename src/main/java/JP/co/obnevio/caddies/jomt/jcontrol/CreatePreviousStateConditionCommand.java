/*
 * Adds an instance state before the base one by reordering the classifier role's constraint list.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;

import java.util.List;

/**
 * 基準のインスタンス状態の前 (左) にインスタンス状態を追加するコマンド。
 */
public class CreatePreviousStateConditionCommand extends CreateBrotherStateConditionCommand {

    /**
     * 末尾にある新しいインスタンス状態を、基準のインスタンス状態の直前に移します。基準が見つからなければ先頭に置きます。
     */
    @Override
    protected void insertConstraint(UClassifierRole classifierRole, UConstraint created, UConstraint constraint) {
        List<UConstraint> list = classifierRole.getConstraints();
        list.remove(created);
        int cindex = list.indexOf(constraint);
        // Example: [A, B, N] with base B becomes [A, B] after the removal; B is at 1, so N goes to
        // 1, giving [A, N, B].
        list.add(cindex < 0 ? 0 : cindex, created);
    }
}
