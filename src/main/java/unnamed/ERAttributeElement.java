package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * ER の属性を示すプロパティビューの対象です。
 */
public interface ERAttributeElement extends PropertyTarget {

    /**
     * @return ER の属性
     */
    UModelElement getAttribute();
}
