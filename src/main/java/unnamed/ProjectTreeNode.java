package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * プロジェクトビューの木で選択されている節。
 */
public interface ProjectTreeNode {

    /**
     * @return 節が表すモデル要素。モデル要素でなければ null
     */
    UModelElement getModelElement();
}
