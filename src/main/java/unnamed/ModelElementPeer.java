package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * 一つのモデル要素を見せる部品です。
 */
public interface ModelElementPeer extends PresentationPeer {

    /**
     * @return 見せているモデル要素 (選択があれば選択しているもの)
     */
    UModelElement getElement();
}
