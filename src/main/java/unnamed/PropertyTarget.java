package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * プロパティビューのページが表示している対象です。
 */
public interface PropertyTarget {

    /**
     * @return 対象のモデル要素
     */
    UModelElement getElement();
}
