package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * ステートチャート図上の位置から、それを囲むコンポジット状態を探すユーティリティ。
 */
public class CompositeStateLocator {

    private CompositeStateLocator() {
    }

    /**
     * 位置を囲むコンポジット状態の表示のうち最も内側 (面積の最も小さいもの) のモデルを返します。
     *
     * @param diagram ステートチャート図
     * @param location 図上の位置
     * @return 囲むコンポジット状態。無ければ null
     */
    public static UCompositeState findCompositeState(UStateChartDiagram diagram, Pnt2d location) {
        if (diagram == null || location == null) {
            return null;
        }
        UCompositeState found = null;
        double foundArea = Double.MAX_VALUE;
        List presentations = diagram.getPresentations();
        for (int i = 0; i < presentations.size(); i++) {
            Object p = presentations.get(i);
            if (!(p instanceof ICompositeStatePresentation)) {
                continue;
            }
            ICompositeStatePresentation ps = (ICompositeStatePresentation) p;
            UModelElement model = ps.getModel();
            Rectangle2d rect = ps.getRect();
            if (!(model instanceof UCompositeState) || rect == null
                    || !rect.contains(location.getX(), location.getY())) {
                continue;
            }
            double area = rect.getWidth() * rect.getHeight();
            if (area < foundArea) {
                found = (UCompositeState) model;
                foundArea = area;
            }
        }
        return found;
    }
}
