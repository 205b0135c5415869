/*
 * Declares a line presentation held as a Pnt2d array, with a bounding rectangle set from width,
 * height, minimum x and maximum y, and a highlighter flag.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

public interface IPolyLinePresentation extends ILinePresentation{

   public void setPoints(Pnt2d[] point);

   /**
    * 保持しているポイント配列を返します。
    */
   public Pnt2d[] getPoints();

   public void setBoundRect(double width,double height,double minX,double maxY);

   public boolean isHighlighter();
}
