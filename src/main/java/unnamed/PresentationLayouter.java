/*
 * Runs automatic layout over a given list of presentations, and can reset relation lines to
 * straight ones. layout takes the diagram from the first element that is a presentation and passes
 * the whole list to the layout engine once. straightenRelations clears the points of each binary
 * relation in the list and asks it to recompute its points.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.extension.layout.JomtLayout;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.List;

/**
 * プレゼンテーションのリストの自動レイアウト (部分的な自動レイアウトで使います)。
 * 箱の並べ方は {@link JomtLayout} (Eclipse ELK の階層レイアウト) に任せます。
 */
public class PresentationLayouter {

    private final List presentations;

    /**
     * @param presentations 並べるプレゼンテーション (箱と、その間の関係線)
     */
    public PresentationLayouter(List presentations) {
        this.presentations = presentations;
    }

    /**
     * リストの箱を、その間の関係線に沿って並べます。
     */
    public void layout() {
        // Only one layout call is made, because the loop returns after the first presentation it
        // finds; a list with no presentation does nothing.
        for (Object p : presentations) {
            if (p instanceof IJomtPresentation) {
                UDiagram diagram = ((IJomtPresentation) p).getDiagram();
                new JomtLayout().layout(null, diagram, presentations, presentations);
                return;
            }
        }
    }

    /**
     * 箱の中の図要素を並べます。{@link #layout()} が中身を箱と一緒に動かすので、ここで残っているものはありません。
     */
    public void layoutRemainingChildren() {
    }

    /**
     * リストの関係線の経由点を除き、両端を結ぶまっすぐな線にします。
     */
    public void straightenRelations() {
        for (Object p : presentations) {
            if (p instanceof IBinaryRelationPresentation) {
                ((IBinaryRelationPresentation) p).setPoints(new Pnt2d[0]);
                ((IBinaryRelationPresentation) p).updatePoints();
            }
        }
    }
}
