/*
 * Polyline presentation carrying one flag for presentation-only changes.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface ICompareTempLinePresentation extends IPolyLinePresentation {

	boolean isChangedOnlyPresentation();

	void setChangedOnlyPresentation(boolean b);
}
