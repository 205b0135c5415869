/*
 * Resolves the model element that the inherited property view command opens, taking it only from a
 * component selection target.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.ComponentTarget;
import JP.co.obnevio.caddies.jomt.jview.SelectionTarget;

/**
 * コンポーネントの選択対象からOpenNewPropertyViewCommandを開くハンドラクラス
 */
public class OpenComponentPropertyViewCommand extends OpenNewPropertyViewCommand {

    /**
     * 現在選択しているモデル要素を取得します。
     * @return UModelElement 対象のモデル要素
     */
    @Override
    protected UModelElement getTargetElement() {

        SelectionTarget st = getSelectionTarget();
        // Any selection that is not a component target, including null, falls through to the null
        // return.
        if (st instanceof ComponentTarget) {
            ComponentTarget target = (ComponentTarget) st;
            return target.getModelElement();
        }

        return null;
    }
}
