package unnamed;

import JP.co.obnevio.caddies.jomt.jview.SelectionTarget;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * モデル要素を示す選択対象です。
 */
public interface ModelElementTarget extends SelectionTarget {

    /**
     * @return 示しているモデル要素
     */
    UModelElement getModelElement();
}
