/*
 * Classifier presentation with three show-or-hide switches for the requirement text and ID blocks,
 * and two minimum heights used for alignment.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface IRequirementPresentation extends IClassifierPresentation {

	double getMinAlignSizeUpHeight();

	double getMinAlignSizeDownHeight();

	boolean isRequirementTextIDBlockVisible();

	void setRequirementTextIDBlockVisibility(boolean show);

	boolean isRequirementTextVisible();

	void setRequirementTextVisibility(boolean show);

	boolean isRequirementIdVisible();

	void setRequirementIdVisibility(boolean show);
}
