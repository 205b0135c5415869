/*
 * Rectangle presentation carrying a presentation-only change flag plus alpha, fill and rim width
 * settings.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface ICompareTempRectPresentation extends IRectPresentation {

	boolean isChangedOnlyPresentation();

	void setChangedOnlyPresentation(boolean b);

	float getAlpha();

	void setAlpha(float alpha);

	boolean isFilled();

	void setFilled(boolean filled);

	int getRimWidth();

	void setRimWidth(int rimWidth);
}
