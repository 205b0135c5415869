/*
 * Moves a state-condition constraint within the constraint list of the classifier role it
 * constrains, so that it sits right after previousConstraint. Callers set both constraints before
 * execute. execute returns early when the constraint is null, equals previousConstraint or already
 * follows it. Otherwise, inside a transaction, it removes the constraint, inserts it after
 * previousConstraint and asks the role's first lifeline presentation to lay out its state lines
 * again.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ILifelinePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;

import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * ライフライン上の状態条件の順序を移動するコマンドクラスです.
 *
 *
 */
public class MoveStateConditionCommand extends BaseCommand {

    /**
     * コンストラクタです.
     */
    public MoveStateConditionCommand() {

    }

    /**
     * 制約です.
     */
    protected UConstraint constraint;

    /**
     * 以前の制約です.
     */
    private UConstraint previousConstraint;

    /**
     * 現在の制約を設定します.
     * @param c 現在の制約
     */
    public void setConstraint(UConstraint c) {
        constraint = c;
    }

    /**
     * 以前の制約を設定します.
     * @param pc 以前の制約
     */
    public void setPreviousConstraint(UConstraint pc) {
        previousConstraint = pc;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {
        EntityStore store =
            AppContext.projectManager.getCurrentProject().doc;

        // 自分と前の制約が同じなら動かす必要なし
        if (constraint == null) {
            return;
        }
        if (constraint == previousConstraint) {
            return;
        }

        // The first constrained element is taken as the owning role and cast to UClassifierRole.
        UClassifierRole role =
            (UClassifierRole) constraint.getConstrainedElements().get(0);
        List cList = role.getConstraints();
        int index = cList.indexOf(constraint);
        // Handles a constraint that is already in place. Example: with list [a, b], constraint b
        // and previous a, index 1 becomes 0, cList.get(0) is a, and nothing changes.
        if (index > 0) {
            index--;
            if (cList.get(index) == previousConstraint) {
                return;
            }
        }

        // トランザクション開始
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            EntityStore.recordChange(role);
            // Removing first keeps the insert index right. Example: with [a, b, c], moving a after
            // c leaves [b, c], indexOf(c) is 1, and a goes in at 2, giving [b, c, a]. When
            // previousConstraint is null or not in the list, indexOf gives -1 and the constraint
            // moves to the front.
            cList.remove(constraint);
            // 以前の制約の位置
            int zBIndex = cList.indexOf(previousConstraint);
            // 直後に追加
            cList.add(zBIndex + 1, constraint);

            // クライアントのステートラインを再配置
            ILifelinePresentation cp =
                JomtUtilities.getFirst(
                    ILifelinePresentation.class, role.getPresentations());
            // Only the first lifeline presentation of the role is told to rearrange; a role with
            // none skips this step.
            if (cp != null) {
                cp.notifyStateLines();
            }

            if (useTransaction) {
                store.commitTransaction();
            }
        } catch (BadTransactionException e) {
            ErrorReporter.showException(e);
            // トランザクション、ロールバック
            if (useTransaction) {
                // The abort is done only when this command opened the transaction.
                store.abortTransaction();
            }
        } catch (Exception e) {
            // トランザクション、ロールバック
            if (useTransaction) {
                store.abortTransaction();
            }
            ErrorReporter.showException(e);
        }
    }

}
