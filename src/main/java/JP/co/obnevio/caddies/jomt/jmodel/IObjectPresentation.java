/*
 * Declares a label presentation tied to a UClassifierRole. It has icon notation, active, base,
 * base stereotype and name visibility flags, plus size queries for the object icon and the name.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;

import java.util.List;

public interface IObjectPresentation extends ILabelPresentation{

	public UClassifierRole getClassifierRole();

    public boolean isIconNotation();

	public void setIconNotation(boolean iconNotation);

    /**
     * TEST用
     */
    public String getLabelForDBTest();

	public double getObjectIconWidth();

	public double getObjectIconHeight();

	public boolean getBaseVisibility();

	public void setBaseVisibility(boolean baseVisibility);

	public boolean getBaseStereotypeVisibility();

	public void setBaseStereotypeVisibility(boolean baseStereotypeVisibility);

	public boolean getNameVisibility();

	public void setNameVisibility(boolean visible);

	public boolean getActive();

	/**
     * @param activeExceptValue active を設定します。
     */
	public void setActive(boolean activeExceptValue);

    /**
     * 基底クラススタリオタイプ文字列リストを返します。
     *
     * @return スタリオタイプ文字列リスト
     */
	public List getBaseStereotypes();

	/**
	 * Takes no arguments and returns nothing, so its effect on the related model is left wholly to
	 * the implementer.
	 */
	public void notifyRelatedModel();

	public double getNameHeight();

	/**
	 * Takes only the text, with no width argument.
	 */
	public int getLineCount(String strName);

}
