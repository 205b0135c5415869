/*
 * Presentation type that carries a single editable text label.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface ICellPresentation extends IJomtPresentation {

	String getLabel();

	void setLabel(String label);
}
