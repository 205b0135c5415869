/*
 * Labelled presentation whose content is a single editable text string.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface ITextPresentation extends ILabelPresentation {

	String getText();

	void setText(String text);
}
