/*
 * Presentation contract for a composite state, extending IStatePresentation, that describes the
 * shape's header, body and resize geometry, its action entries, and its depth. It also manages two
 * parallel families of regions, horizontal and vertical. Each family is addressed by index and has
 * its own offset array, add and remove calls, and divider-line bounds.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;

import java.util.List;

/**
 * CompositeState のプレゼンテーション
 *
 * @see IStatePresentation
 */
public interface ICompositeStatePresentation extends IStatePresentation {



    /**
     * Returns the UCompositeState model element that this presentation draws.
     */
    public UCompositeState getCompositeState();

    /**
     * アクティビティリストの先頭座標を取得します。
     * @return アクティビティリストの先頭座標
     */


    public Pnt2d getDefaultLocation();

    /**
     * リサイズ可能な矩形を取得します。
     * @return リサイズ可能な矩形
     */
    public Rectangle2d getInternalBodyBlockRect();


    /**
     * Rectangle used when resizing. It is separate from getInternalBodyBlockRect, so the two areas
     * need not match.
     */
    public Rectangle2d getResizeRect();

    /**
     * 許容可能なリサイズ幅を取得します。
     * @return 許容可能なリサイズ幅
     */

    public double getResizeWidth();

    /**
     * 許容可能なリサイズ高さを取得します。
     * @return 許容可能なリサイズ高さ
     */

    public double getResizeHeight();


    public double getActionMaxWidth();

    /**
     * Raw List, so the element type is left to implementations. getNumOfAction gives a separate
     * int count.
     */
    public List getAllActionInfos();

    public int getNumOfAction();

    /**
     * Two ways to set depth: a plain int here, or one derived from a state vertex in
     * setTransitionDepth.
     */
    public void setDepthDirectly(int depth);

    public void setTransitionDepth(UStateVertex vertex);

    /**
     * Takes a depth together with the list of related transitions.
     */
    public void setIncomingsAndOutgoingsDepth(int depth, List relatedTransitions);

    public boolean hasHorizontalRegion();

    public boolean hasVerticalRegion();

    public int getHorizontalRegionSize();

    public int getVerticalRegionSize();

    /**
     * Index ranges follow getHorizontalRegionSize and getVerticalRegionSize respectively.
     */
    public UCompositeState getHorizontalRegion(int index);

    public UCompositeState getVerticalRegion(int index);

    public Rectangle2d getRegionBoundsRect(int index);

    /**
     * Offsets are passed as double arrays. Both the horizontal and vertical sets have getters and
     * per-index removers.
     */
    public void setHorizontalRegionOffsets(double[] offsets);

    public void setVerticalRegionOffsets(double[] offsets);

    public void updateRegionOffsets(double[] hors);

    public double[] getRegionOffsets();

    public double[] getHorizontalRegionOffsets();

    public double[] getVerticalRegionOffsets();

    public void removeHorizontalRegionOffset(int index);

    public void removeVerticalRegionOffset(int index);

    /**
     * Horizontal-region lines are bounded by minimum and maximum Y, and vertical-region lines by
     * X, each per index.
     */
    public double getHorizontalRegionLineMinY(int index);

    public double getHorizontalRegionLineMaxY(int index);

    public double getVerticalRegionLineMinX(int index);

    public double getVerticalRegionLineMaxX(int index);

    public void addHorizontalRegion();

    public void addVerticalRegion();

    public void addRegion(int startIndex);

    public void moveRegion(int fromIndex, int toIndex);

    /**
     * String forms of the offset arrays. Their format is set by implementations.
     */
    public String getHorizontalOffsetString();

    public String getVerticalOffsetString();

    public boolean isSettingDepth();

    public double getDefaultHeaderWidth();

    public double getDefaultHeaderHeight();

    public double getHeaderHeight();

    public int getMinDepth();
}
