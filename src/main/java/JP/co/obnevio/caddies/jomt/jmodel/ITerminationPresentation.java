/*
 * Rectangle presentation linked to one activation presentation through a setter.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface ITerminationPresentation extends IRectPresentation {

	IActivationPresentation getRelatedAp();

	void setRelatedAp(IActivationPresentation ap);
}
