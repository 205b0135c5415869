package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramViewElement;

/**
 * 格子を持つ図エディタの要素 (図全体の要素)。
 */
public interface GridDiagramElement {

    /** @return 図の要素をまとめる要素 (格子の設定を持つ) */
    DiagramViewElement getViewElement();

    /** @return 図とカメラ (格子点モードを持つ) */
    DiagramViewInfo getDiagramViewInfo();
}
