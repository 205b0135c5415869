/*
 * Finds the model element behind the current selection target for the inherited property-view
 * command. Four target kinds are checked in turn, and each gives its own model element. Any other
 * target, including null, yields null.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.ClassifierTarget;
import unnamed.KindTarget;
import unnamed.MemberTarget;
import unnamed.ModelElementTarget;
import JP.co.obnevio.caddies.jomt.jview.SelectionTarget;

/**
 * 選択対象のモデル要素についてOpenNewPropertyViewCommandを開くハンドラクラス
 */
public class OpenClassifierPropertyViewCommand extends
        OpenNewPropertyViewCommand {

    /**
     * 現在選択しているモデル要素を取得します。
     * @return UModelElement 対象のモデル要素
     */
    @Override
    protected UModelElement getTargetElement() {

        SelectionTarget target = getSelectionTarget();

        // Tests run in this order, so a target that is an instance of several of these types is
        // read through the first matching branch.
        if (target instanceof ClassifierTarget) {
            ClassifierTarget ct = (ClassifierTarget) target;
            return ct.getModelElement();
        } else if (target instanceof KindTarget) {
            KindTarget kt = (KindTarget) target;
            return kt.getModelElement();
        } else if (target instanceof MemberTarget) {
            MemberTarget mt = (MemberTarget) target;
            return mt.getModelElement();
        } else if (target instanceof ModelElementTarget) {
            ModelElementTarget met = (ModelElementTarget) target;
            return met.getModelElement();
        } else {
            return null;
        }
    }
}
