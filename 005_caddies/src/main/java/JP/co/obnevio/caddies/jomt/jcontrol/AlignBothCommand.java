/*
 * Resizes every selected label presentation to one size picked in an AlignDialog, as the
 * alignPresentations step of a size-alignment command. Presentations that pass isAlignable are
 * scaled by one proportional zoom. For the rest, the target is raised to the label's minimums and
 * to a bound built from its per-side resize minimums, and the label's location may shift when it
 * shrinks. That size is then applied by a route chosen by diagram type, swimlane membership and
 * data-store status. Each changed label is finally recentred on its old rectangle, its attached
 * clients adjusted and the label resized.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.DataFlowUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRequirementPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PartitionUtil;
import JP.co.obnevio.caddies.jomt.jmodel.SwimlaneIndependentPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jview.AlignDialog;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.Collection;

import javax.swing.JFrame;

import unnamed.DiagramView;
import unnamed.WindowView;

public class AlignBothCommand extends AlignSizeCommand {
    
    /**
     * プレゼンテーションを整列し、そのサイズを整えます。
     *
     * @param col プレゼンテーションのコレクション
     */
    @Override
    protected void alignPresentations(Collection col) {
        
        //ダイアログでサイズを取得
        DiagramView vDiagram = (DiagramView) AppContext.applicationContext.getCurrentDiagramView();
        // The dialog is built from the whole collection with the diagram view's window as owner,
        // and the size is read after setVisible returns; a null size ends the command with nothing
        // changed.
        AlignDialog dialog = new AlignDialog(col, (JFrame)((WindowView) vDiagram).getWindow());
        dialog.setVisible(true);
        Pnt2d   pntSize = dialog.getSelectedSize();
        if (pntSize == null) {
            return;
        }
        // Only label presentations are resized; any other entries in the collection are passed
        // over.
        for (Object o : col) {
            if (o instanceof ILabelPresentation) {
                ILabelPresentation labelPre = (ILabelPresentation)o;
                Rectangle2d rect = labelPre.getRect();
                
                if (rect.getWidth() == pntSize.x &&
                        rect.getHeight() == pntSize.y) {
                    // サイズが同じなら何もしない。
                    continue;
                }
                
                //元のプレゼンテーション状態を保持する。
                double dWidth  = pntSize.x;
                double dHeight = pntSize.y;
                // oldRect is taken before any change so that keepCenter and adjustAttachedClients
                // at the end can compare the old and new rectangles.
                Rectangle2d oldRect = labelPre.getRect();
                labelPre.setAutoResize(false);
                // The chosen size is first raised to the label's own minimum width and height.
                if (dWidth < labelPre.getMinWidth()) {
                    dWidth = labelPre.getMinWidth();
                }
                if (dHeight < labelPre.getMinHeight()) {
                    dHeight = labelPre.getMinHeight();
                }
                
                // 最小値計算。
                double minWidth       = 0.0D;
                double minHeight      = 0.0D;
                double leftMinWidth   = minLeftWidth(labelPre);
                double rightMinWidth  = minRightWidth(labelPre);
                // The left and right minimums overlap by the current width, e.g. left 30 + right
                // 40 − width 50 gives 20; the larger of this and the clamped target is used, so a
                // target of 60 gives minWidth 60. Height is worked out the same way.
                minWidth = leftMinWidth + rightMinWidth - labelPre.getWidth();
                double upMinHeight    = minUpHeight(labelPre);
                double downMinHeight  = minDownHeight(labelPre);
                minHeight = upMinHeight + downMinHeight - labelPre.getRect().getHeight();
                if (dWidth > minWidth) {
                    minWidth = dWidth;
                }
                if (dHeight > minHeight) {
                    minHeight = dHeight;
                }
                
                // 座標補正。
                if (minWidth < labelPre.getWidth() && rightMinWidth > minWidth) {
                    double offsetX = labelPre.getLocation().x + rightMinWidth - minWidth;
                    labelPre.getLocation().set(offsetX, labelPre.getLocation().y);
                }
                // The same shift is applied to y using the down minimum when the label gets
                // shorter.
                if (minHeight < labelPre.getRect().getHeight() && downMinHeight > minHeight) {
                    double offsetY = labelPre.getLocation().y + downMinHeight - minHeight;
                    labelPre.getLocation().set(labelPre.getLocation().x, offsetY);
                }
                
                // サイズ変更。
                if (!isAlignable((IUPresentation) labelPre)) {
                    // Outside activity diagrams the body size is set; inside them state vertices
                    // go through swimlane-aware setSize, and other labels get width and height set
                    // separately.
                    if (!(labelPre.getDiagram() instanceof UActivityDiagram)) {
                        labelPre.setBodySize(minWidth, minHeight);
                    } else {
                        if (labelPre instanceof IStateVertexPresentation) {
                            IStateVertexPresentation sv = (IStateVertexPresentation)labelPre;
                            UActivityDiagram activityDiagram = (UActivityDiagram)labelPre.getDiagram();
                            // The partitions found with flag false and flag true are each checked
                            // on their own, so a vertex in both gets setSize once per partition.
                            UPartition partition = PartitionUtil.getMyPartition(
                                    activityDiagram, labelPre.getModel(), false);
                            UPartition partitionAlt = PartitionUtil.getMyPartition(
                                    activityDiagram, labelPre.getModel(), true);
                            if (partition != null) {
                                ISwimlanePresentation swimlanePre =
                                        (ISwimlanePresentation)partition.getPresentations().get(0);
                                // The partition's first presentation is taken as its swimlane; if
                                // the new right or bottom edge passes the swimlane's maximum x or
                                // y, a swimlane-dependent vertex gets a copy of its location set
                                // and setSize with true, otherwise setSize is called with false.
                                double xx = swimlanePre.getMaxX();
                                double ww = labelPre.getLocation().x + minWidth;
                                double yy = swimlanePre.getMaxY();
                                double hh = labelPre.getLocation().y + minHeight;
                                if (ww > xx || hh > yy) {
                                    if (labelPre instanceof SwimlaneIndependentPresentation && ((SwimlaneIndependentPresentation)labelPre).isSwimlaneIndependent()) {
                                        // スイムレーンに依存しない場合はそのままサイズ変更
                                        sv.setSize(minWidth, minHeight, false);
                                    } else {
                                        sv.setLocation((Pnt2d)labelPre.getLocation().clone());
                                        sv.setSize(minWidth, minHeight, true);
                                    }
                                } else {
                                    sv.setSize(minWidth, minHeight, false);
                                }
                            }
                            if (partitionAlt != null) {
                                ISwimlanePresentation swimlanePre =
                                        (ISwimlanePresentation)partitionAlt.getPresentations().get(0);
                                double xx = swimlanePre.getMaxX();
                                double ww = labelPre.getLocation().x + minWidth;
                                double yy = swimlanePre.getMaxY();
                                double hh = labelPre.getLocation().y + minHeight;
                                if (ww > xx || hh > yy) {
                                    if (labelPre instanceof SwimlaneIndependentPresentation && ((SwimlaneIndependentPresentation)labelPre).isSwimlaneIndependent()) {
                                        // スイムレーンに依存しない場合はそのままサイズ変更
                                        sv.setSize(minWidth, minHeight, false);
                                    } else {
                                        sv.setLocation((Pnt2d)labelPre.getLocation().clone());
                                        sv.setSize(minWidth, minHeight, true);
                                    }
                                } else {
                                    sv.setSize(minWidth, minHeight, false);
                                }
                            }
                            // With no partition, a data-store object flow state on a data flow
                            // diagram keeps at least its own minimum width; any other vertex takes
                            // the computed size.
                            if (partition == null && partitionAlt == null) {
                                if (sv instanceof IObjectFlowStatePresentation
                                        && DataFlowUtil.isDataFlowDiagram(sv.getDiagram())) {
                                    IObjectFlowStatePresentation os =
                                            (IObjectFlowStatePresentation)sv;
                                    if (os.getIDTaggedValueForDataStore() != null) {
                                        sv.setSize(Math.max(minWidth, sv.getMinWidth()), minHeight, false);
                                    } else {
                                        sv.setSize(minWidth, minHeight, false);
                                    }
                                } else {
                                    sv.setSize(minWidth, minHeight, false);
                                }
                            }
                        } else {
                            labelPre.setWidth(minWidth);
                            labelPre.setHeight(minHeight);
                        }
                    }
                } else {
                    // 倍率を計算してサイズを変更する。
                    double zoomXRate;
                    double zoomYRate;
                    double preWidth = labelPre.getWidth();
                    double preHeight = labelPre.getRect().getHeight();
                    // One rate, the larger of the two, is applied to both sides so the aspect
                    // ratio is kept: 100×50 to a chosen 150×60 gives rates 1.5 and 1.2, so the
                    // body becomes 150×75.
                    zoomXRate = pntSize.x / preWidth;
                    zoomYRate = pntSize.y / preHeight;
                    double zoomRate = Math.max(zoomXRate, zoomYRate);
                    labelPre.setBodySize(preWidth * zoomRate, preHeight * zoomRate);
                }
                // After sizing, the label is recentred on its old rectangle, attached clients are
                // adjusted from the old to the new rectangle, and the label is resized.
                labelPre.keepCenter(oldRect);
                labelPre.adjustAttachedClients(oldRect, labelPre.getRect());
                labelPre.resize();
            }
        }
    }
    
    /**
     * Width minimums come straight from the presentation's resize minimums.
     */
    private double minLeftWidth(ILabelPresentation presentation) {
        return presentation.getMinResizeLeftWidth();
    }
    
    private double minRightWidth(ILabelPresentation presentation) {
        return presentation.getMinResizeRightWidth();
    }
    
    /**
     * Requirement presentations supply an align-specific up height instead of the general resize
     * minimum; minDownHeight does the same for the bottom side.
     */
    private double minUpHeight(ILabelPresentation presentation) {
        if (presentation instanceof IRequirementPresentation) {
            return ((IRequirementPresentation)presentation).getMinAlignSizeUpHeight();
        } else {
            return presentation.getMinResizeUpHeight();
        }
    }
    
    private double minDownHeight(ILabelPresentation presentation) {
        if (presentation instanceof IRequirementPresentation) {
            return ((IRequirementPresentation)presentation).getMinAlignSizeDownHeight();
        } else {
            return presentation.getMinResizeDownHeight();
        }
    }
    
}
