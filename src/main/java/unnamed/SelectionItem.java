package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * プロパティビューで選択されている項目です。
 */
public interface SelectionItem {

    /**
     * @return 項目が示すモデル要素
     */
    UModelElement getModelElement();
}
