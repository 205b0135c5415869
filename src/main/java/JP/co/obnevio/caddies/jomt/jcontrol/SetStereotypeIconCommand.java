/*
 * Supplies the model root as the target element and 2 as the editor type to
 * OpenNewPropertyViewCommand.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * ステレオタイプアイコンボタン押下時のイベントに対処する
 * コントローラクラスです。
 *
 */
public class SetStereotypeIconCommand extends OpenNewPropertyViewCommand {

    /**
     * 対象要素の取得
     *
     * @return 対象要素
     */
    @Override
    protected UModelElement getTargetElement() {
        // The target is always the model root, regardless of the current selection.
        return ModelUtil.getModel();
    }
    /**
     * 表示するエディタの種別を返します。
     *
     * @return エディタの種別
     */
    @Override
    protected int getEditorType() {
        return 2;
    }
}
