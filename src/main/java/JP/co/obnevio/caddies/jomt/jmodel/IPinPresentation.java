/*
 * Labelled presentation that can report the presentation it is attached to.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface IPinPresentation extends ILabelPresentation {

	/** @return ピンが付いている図要素 */
	ILabelPresentation getParentPresentation();
}
