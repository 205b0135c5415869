/*
 * Declares what a package's diagram presentation must provide. It combines the label,
 * presentation-container and package-body-container roles, reports its layout sizes and
 * rectangles, and carries the depth settings for elements inside a rectangle selection.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.util.List;

public interface IPackagePresentation extends ILabelPresentation, PresentationContainer,IPackageBodyContainer {

    public String getLabelForDBTest();

    /**
     * Takes a String named fullPathVisibles, not a boolean, unlike the other visibility setters.
     */
    public void setPathVisibility(String fullPathVisibles);

    public double getNameAndStereotypeWidth();

    public double getNameAndStereotypeHeight();

    public double getResizeWidth();

    public double getResizeHeight();

    public Rectangle2d getResizeRect();

    /**
     * Returns the body area as a Rectangle2d, separate from the resize rectangle above.
     */
    public Rectangle2d getInternalBodyBlockRect();

    /**
     * Returns a raw List, so callers must cast its elements.
     */
    public List getAllSubSubElements();

    public boolean isWithinBodyName();

    public void setWithinBodyName(boolean isFourth);

    /**
     * 矩形選択内に含まれるパッケージ内の要素のＤｅｐｔｈを設定するメソッドです。<BR>
     */
    public void setRelationsDepth(IJomtPresentation presentation);

    /**
     * 矩形選択内に含まれるパッケージ内の要素について、その先にある要素(対象外)をグローバルリストに登録します。<BR>
     * また自分が最先端の場合はそれもグローバルに登録します。<BR>
     */
    void setIncomingsAndOutgoingsDepth(int depth,List presentations);
}
