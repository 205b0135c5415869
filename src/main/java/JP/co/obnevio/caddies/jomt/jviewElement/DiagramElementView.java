package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import unnamed.DiagramElement;

/**
 * 図のキャンバス上で一つのプレゼンテーションを表すビュー。
 * プレゼンテーションの深さ (奥行き) に従って重ねて描かれます。
 */
public class DiagramElementView extends DiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public DiagramElementView(IUPresentation presentation) {
        super(presentation);
    }

    /**
     * @return プレゼンテーションの深さ。大きいほど奥に描かれます。図要素でなければ 0
     */
    public int getDepth() {
        IUPresentation presentation = getPresentation();
        return presentation instanceof IJomtPresentation ? ((IJomtPresentation) presentation).getDepth() : 0;
    }
}
