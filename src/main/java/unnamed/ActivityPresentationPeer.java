package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * アクティビティ図のプレゼンテーションを見せる部品です。
 */
public interface ActivityPresentationPeer extends PresentationPeer {

    /**
     * @return プレゼンテーションのモデル要素
     */
    UModelElement getModelElement();
}
