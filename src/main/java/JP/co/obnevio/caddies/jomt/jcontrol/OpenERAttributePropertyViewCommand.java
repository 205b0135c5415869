/*
 * Narrows the inherited property-view command to ER attributes: the target element is the
 * attribute held by the current property target, or null when that target is not an
 * ERAttributeElement.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.ERAttributeElement;
import unnamed.PropertyTarget;

/**
 * ER線上の属性の属性項目リストを新しい窓で開くコマンド
 * 
 */
public class OpenERAttributePropertyViewCommand extends OpenNewPropertyViewCommand {

    /**
     * @return 属性を返す。
     */
    @Override
    protected UModelElement getTargetElement() {
        PropertyTarget target = getPropertyTarget();
        if (!(target instanceof ERAttributeElement)) {
            return null;
        }
        ERAttributeElement element = (ERAttributeElement) target;
        return element.getAttribute();
    }

}
