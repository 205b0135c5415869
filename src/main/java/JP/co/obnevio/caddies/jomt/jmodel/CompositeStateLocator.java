/*
 * Finds which composite state lies under a point on a statechart diagram. Each search walks every
 * presentation of the diagram and keeps the composite-state presentations whose rectangle contains
 * the point. It then picks the one with the smallest area as the innermost. The form that takes
 * within also drops states not nested in that state, by walking each candidate's container chain.
 * collectModels gathers the distinct models of composite-state presentations in list order.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.List;

/**
 * ステートチャート図上の位置から、それを囲むコンポジット状態を探すユーティリティ。
 */
public class CompositeStateLocator {

    /**
     * Only static methods; the private constructor keeps the class from being instantiated.
     */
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
        // Null inputs give null rather than throwing.
        if (diagram == null || location == null) {
            return null;
        }
        UCompositeState found = null;
        // Starts above any real area, so the first match always replaces it.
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
            // Presentations with another model type, no rectangle, or a rectangle missing the
            // point are skipped.
            if (!(model instanceof UCompositeState) || rect == null
                    || !rect.contains(location.getX(), location.getY())) {
                continue;
            }
            // Example: rectangles of 200x100 and 80x60 both contain the point; their areas are
            // 20000 and 4800, so the 80x60 one wins. Ties keep the earlier presentation because of
            // the strict comparison.
            double area = rect.getWidth() * rect.getHeight();
            if (area < foundArea) {
                found = (UCompositeState) model;
                foundArea = area;
            }
        }
        return found;
    }

    /**
     * 位置を囲むコンポジット状態のうち最も内側のモデルを返します。
     *
     * @param diagram ステートチャート図 (アクティビティ図を含む)
     * @param location 図上の位置
     * @return 囲むコンポジット状態。無ければ null
     */
    public static UCompositeState findCompositeStateAt(UStateChartDiagram diagram, Pnt2d location) {
        // Delegates unchanged to the two-argument search.
        return findCompositeState(diagram, location);
    }

    /**
     * 位置を囲むコンポジット状態のうち最も内側のモデルを返します。
     * within が null でなければ、within 自身かその中に入れ子になった状態だけを対象にします。
     *
     * @param diagram ステートチャート図
     * @param within 探す範囲のコンポジット状態。null なら図全体
     * @param location 図上の位置
     * @return 囲むコンポジット状態。無ければ null
     */
    public static UCompositeState findCompositeState(UStateChartDiagram diagram, UCompositeState within,
            Pnt2d location) {
        // Same search as the two-argument form, with the isWithin filter added.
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
                    || !rect.contains(location.getX(), location.getY())
                    || !isWithin((UCompositeState) model, within)) {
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

    /**
     * 位置を囲むコンポジット状態のうち最も内側のモデルを返します。
     *
     * @param diagram ステートチャート図
     * @param within 探す範囲のコンポジット状態。null なら図全体
     * @param location 図上の位置
     * @return 囲むコンポジット状態。無ければ null
     */
    public static UCompositeState findContainingCompositeState(UStateChartDiagram diagram,
            UCompositeState within, Pnt2d location) {
        // Delegates unchanged to the three-argument search.
        return findCompositeState(diagram, within, location);
    }

    /**
     * プレゼンテーションのリストから、コンポジット状態の表示のモデルを重複なく順に集めます。
     *
     * @param presentations プレゼンテーションのリスト
     * @return コンポジット状態のモデルのリスト
     */
    public static List collectModels(List presentations) {
        List models = new ArrayList();
        // A null list gives an empty list rather than null.
        if (presentations == null) {
            return models;
        }
        for (int i = 0; i < presentations.size(); i++) {
            Object p = presentations.get(i);
            if (!(p instanceof ICompositeStatePresentation)) {
                continue;
            }
            UModelElement model = ((ICompositeStatePresentation) p).getModel();
            // Null models are skipped, and a model drawn more than once appears only at its first
            // position.
            if (model != null && !models.contains(model)) {
                models.add(model);
            }
        }
        return models;
    }

    private static boolean isWithin(UCompositeState state, UCompositeState within) {
        // With no limit every state passes.
        if (within == null) {
            return true;
        }
        // Walks up through getContainer until it reaches within or runs out; a state not nested
        // under within gives false.
        for (UCompositeState s = state; s != null; s = s.getContainer()) {
            if (s == within) {
                return true;
            }
        }
        return false;
    }
}
