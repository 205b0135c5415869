/*
 * Makes the selected shapes as wide as the widest one. It is the width variant of the
 * size-alignment command, whose base class filters the selection, opens the transaction and then
 * calls alignElements. Outside activity diagrams the width is set directly. On activity diagrams
 * each state vertex is checked against the vertical and horizontal swimlane that holds it, and
 * gets a plain resize when it lies in neither. Each label handled is then resized, and its
 * attached elements are adjusted from the old bounds to the new ones.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.DataFlowUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PartitionUtil;
import JP.co.obnevio.caddies.jomt.jmodel.SwimlaneIndependentPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;

import java.util.Collection;
import java.util.Iterator;

/**
 * 要素の幅をそろえるコマンドです。
 */
public class AlignWidthCommand extends AlignSizeCommand {

    /**
     * 選択されている要素群の幅を揃えるアルゴリズムです。
     * @param list 幅を揃える要素群のコレクション
     */
    @Override
    protected void alignElements(Collection list) {
        // The target is the largest width among the rectangle shapes in the collection. With
        // widths 80 and 120, every label becomes 120 wide.
        double w = getMaxWidth(list);
        for (Iterator itr = list.iterator(); itr.hasNext();) {
            Object elem = itr.next();
            // Only labels can be resized, so any other element in the collection is skipped.
            if (!(elem instanceof ILabelPresentation)) {
                continue;
            }
            ILabelPresentation label = (ILabelPresentation) elem;
            // The bounds before any change are kept so that attached elements can be moved
            // relative to them after the resize.
            Rectangle2d oldBounds = label.getBoundsRect();

            // 手動でのleft, heightの変更のためautoResizeを無効にする。
            label.setAutoResize(false);

            // アクティビティ図以外の場合
            if (!(label.getDiagram() instanceof UActivityDiagram)) {
                // A fixed-size stereotype gets its height set to the new width, so it stays as
                // tall as it is wide.
                if (hasFixedSizeStereotype(label)) {
                    label.setHeight(w);
                }
                label.setWidth(w);
            } else if (label instanceof IStateVertexPresentation) {
                IStateVertexPresentation vertex = (IStateVertexPresentation) label;
                UActivityDiagram diagram = (UActivityDiagram) label.getDiagram();
                // 縦スイムレーン
                UPartition pns = PartitionUtil.getMyPartition(diagram, label.getModel(), false);
                // 横スイムレーン
                UPartition pew = PartitionUtil.getMyPartition(diagram, label.getModel(), true);

                // 縦スイムレーン内に含まれている場合
                if (pns != null) {
                    ISwimlanePresentation partition =
                            (ISwimlanePresentation) pns.getPresentations().get(0);
                    // The horizontal check uses the left edge plus the new width w, while the
                    // vertical check uses the current height, since only the width changes.
                    // Example: a left edge at 50 with w 120 against a lane right edge of 150 gives
                    // 170 > 150, so the vertex overflows.
                    double maxWidth = partition.getMaxX();
                    // 左端移動後のステートの右端のx座標
                    double lmaxWidth = label.getLocation().x + w;

                    double maxHeight = partition.getMaxY();
                    // 上端移動後のステートの下端のy座標
                    double lmaxHeight = label.getLocation().y + label.getHeight();

                    // リサイズ後のステートがスイムレーンからはみ出す場合
                    if (lmaxWidth > maxWidth || lmaxHeight > maxHeight) {
                        // SwimlaneIndependentPresentation系でスイムレーン独立設定を行うことが
                        // できる図形については、独立設定を行った場合に限り垂直方向にはみでていても
                        // サイズ変更処理を行う。
                        if (label instanceof SwimlaneIndependentPresentation &&
                            (((SwimlaneIndependentPresentation) label).isSwimlaneIndependent())) {
                            // A vertex marked independent of swimlanes is resized without the
                            // partition constraint even when it sticks out of the lane.
                            resizeVertex(vertex, w, false);
                        } else {
                            // 左端をパーティション内に強制回帰
                            vertex.setLocation((Pnt2d) label.getLocation().clone());
                            // Otherwise the vertex is given a copy of its own location and then
                            // resized with forceInPartition set to true, which is passed on to
                            // setSize.
                            resizeVertex(vertex, w, true);
                        }
                    } else {
                        // No overflow, so the vertex is resized without the partition constraint.
                        resizeVertex(vertex, w, false);
                    }
                }

                // 横スイムレーン内に含まれている場合
                if (pew != null) {
                    // The same check is repeated against the horizontal lane. A vertex inside both
                    // a vertical and a horizontal lane is therefore resized once for each.
                    ISwimlanePresentation partition =
                            (ISwimlanePresentation) pew.getPresentations().get(0);
                    double maxWidth = partition.getMaxX();
                    // 左端移動後のステートの右端のx座標
                    double lmaxWidth = label.getLocation().x + w;

                    double maxHeight = partition.getMaxY();
                    // 上端移動後のステートの下端のy座標
                    double lmaxHeight = label.getLocation().y + label.getHeight();

                    // リサイズ後のステートがスイムレーンからはみ出す場合
                    if (lmaxWidth > maxWidth || lmaxHeight > maxHeight) {
                        // SwimlaneIndependentPresentation系でスイムレーン独立設定を行うことが
                        // できる図形については、独立設定を行った場合に限り水平方向にはみでていても
                        // サイズ変更処理を行う。
                        if (label instanceof SwimlaneIndependentPresentation &&
                           (((SwimlaneIndependentPresentation) label).isSwimlaneIndependent())) {
                            resizeVertex(vertex, w, false);
                        } else {
                            // 左端をパーティション内に強制回帰
                            vertex.setLocation((Pnt2d) label.getLocation().clone());
                            resizeVertex(vertex, w, true);
                        }
                    } else {
                        resizeVertex(vertex, w, false);
                    }
                }

                // スイムレーン内に含まれていない場合
                if (pns == null && pew == null) {
                    // ステートのリサイズ
                    if (vertex instanceof IObjectFlowStatePresentation &&
                        DataFlowUtil.isDataFlowDiagram(vertex.getDiagram())) {
                        // Data stores on a data-flow diagram are resized through resizeVertex like
                        // every other vertex outside a lane.
                        if ((((IObjectFlowStatePresentation) vertex).getIDTaggedValueForDataStore()) != null) {
                            //データストア
                            resizeVertex(vertex, w, false);
                        } else
                        {
                            resizeVertex(vertex, w, false);
                        }
                    } else {
                        resizeVertex(vertex, w, false);
                    }
                }
            } else {
                // Labels on an activity diagram that are not state vertices get the new width, and
                // their height is set again to its current value.
                label.setWidth(w);
                label.setHeight(label.getHeight());
            }

            // Runs after every branch so that each handled label recomputes itself from the new
            // size before its attached elements are adjusted.
            label.resize();

            // アタッチされている要素を新しい範囲に合わせて調整する
            label.adjustAttachedClients(oldBounds, label.getBoundsRect());
        }
    }

    /**
     * ステートのサイズを変更します。固定サイズのステレオタイプの場合は縦横比を保ちます。
     */
    private void resizeVertex(IStateVertexPresentation vertex, double w, boolean forceInPartition) {
        // The height is only rescaled for a fixed-size stereotype, which keeps the aspect ratio.
        // An 80 by 40 vertex aligned to width 120 becomes 120 by 60, while any other vertex keeps
        // height 40.
        double h = vertex.getHeight();
        if (hasFixedSizeStereotype(vertex)) {
            h *= (w / vertex.getWidth());
        }
        vertex.setSize(w, h, forceInPartition);
    }
}
