/*
 * Declares an object flow state presentation that wraps a UObjectFlowState. It adds visibility
 * flags for base, base stereotype, name and id, along with icon notation and in-state sizing. It
 * holds six sub-presentations: upper bound, ordering, stream, effect and control as labels, and
 * exception as a rectangle. Each of the six is paired with a UTaggedValue getter of the same name.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

public interface IObjectFlowStatePresentation extends ISimpleStatePresentation {

    public UObjectFlowState getObjectFlowState();

    public double getObjectIconWidth();

    public double getObjectIconHeight();

    public boolean getBaseVisibility();

    public void setBaseVisibility(boolean baseVisibility);

    public boolean getBaseStereotypeVisibility();

    public void setBaseStereotypeVisibility(boolean baseStereotypeVisibility);

    public boolean getNameVisibility();

    public void setNameVisibility(boolean visible);

	public double getNameHeight();

	/**
	 * Unlike the object presentations, this line count takes a width w as well as the text.
	 */
	public int getLineCount(String strName,double w);

	/**
	 * テキストの幅を取得します。
	 */
	public double getInStateWidth();

	/**
	 * 状態の高さを取得します。
	 */
	public double getInStateHeight();

	public boolean isIconNotation();

	/**
     * 状態ＩＤの文字列を取得します。
     */
	public String getIDForDataStore();

	/**
	 * The data store id is exposed three ways: as a string, as a width in double, and as a
	 * UTaggedValue.
	 */
	public double getIDWidthForDataStore();

	public UTaggedValue getIDTaggedValueForDataStore();

	public boolean getIdVisibility();

	/**
     * @param idVisibility
     *            idVisibility を設定します。
     */
	public void setIdVisibility(boolean idVisibility);

	/**
	 * The name is used as it stands and returns a double.
	 */
	public double getW_OFFSET();

	public void setUpperBoundPresentation(ILabelPresentation upperBound);

	public ILabelPresentation getUpperBoundPresentation();

	public void setOrderingPresentation(ILabelPresentation ordering);

	public ILabelPresentation getOrderingPresentation();

	public void setStreamPresentation(ILabelPresentation stream);

	public ILabelPresentation getStreamPresentation();

	public void setEffectPresentation(ILabelPresentation effect);

	public ILabelPresentation getEffectPresentation();

	public void setControlPresentation(ILabelPresentation control);

	public ILabelPresentation getControlPresentation();

	/**
	 * Exception is the only slot typed IRectPresentation rather than ILabelPresentation, so code
	 * handling all six slots cannot treat them as one type.
	 */
	public void setExceptionPresentation(IRectPresentation exception);

	public IRectPresentation getExceptionPresentation();

	public UTaggedValue getUpperBound();

	public UTaggedValue getOrdering();

	public UTaggedValue getStream();

	public UTaggedValue getException();

	public UTaggedValue getEffect();

	public UTaggedValue getControl();
}
