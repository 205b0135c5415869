/*
 * Declares an instance presentation with visibility switches for name, classifier, values, all
 * attributes and attributes without values, plus icon notation and active flags. Attribute link
 * text is produced for each UAttributeLink as a value string or an info array. Width, multi-line
 * height and line count queries measure that text for sizing.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLink;

import java.util.List;

public interface IObjectClassPresentation extends IInstancePresentation {

	/**
     * TEST用
     */
    public String getLabelForDBTest();

    /**
     * getNoValueVisibility sits beside getNoValueAttributeVisibility further down, and only the
     * latter has a setter here.
     */
    public boolean getNoValueVisibility();

	public boolean isIconNotation();

    /**
     * @param isIconNotation
     *            isIconNotation を設定します。
     */
    public void setIconNotation(boolean isIconNotation);

    public boolean getClassifierVisibility();

    public void setClassifierVisibility(boolean visibility);

    public boolean getNameVisibility();

    /**
     * @param nameVisibility
     *            nameVisibility を設定します。
     */
    public void setNameVisibility(boolean nameVisibility);

    public boolean getActive();

    /**
     * @param activeExceptValue
     *            active を設定します。
     */
    public void setActive(boolean activeExceptValue);

    public boolean getValueVisibility();

    public void setValueVisibility(boolean attributeValueVisibility);

    public double getMultiLineStringHeight(String swk);

    /**
     * 線の引き直しの際に、JMTdependencyLinkに見せかけるためのdummy文字列を返す。属性の表示非表示でwidthを判断するため。
     */
    public String getDummyDrawingAttrLinkStr(String[] values);

    /**
     * AttributeLinkの値の絶対パスをすべて消去した文字列を返す。Linkの表示非表示に使う。
     */
    public String getFullSignatureString(String[] values);

    public double getAttrLinkMaxWidth();

    public String getAttrLinkValueString(UAttributeLink link);

    public String[] getAttributeLinkInfo(UAttributeLink link);

	/**
	 * Returns a raw List of entries, while getAttributeLinkInfo returns a String array for one
	 * link.
	 */
	public List getAttributeLinkInfos();

	public boolean getAllAttributeVisibility();

    public void setAllAttributeVisibility(boolean b);

    public boolean getNoValueAttributeVisibility();

    public void setNoValueAttributeVisibility(boolean b);

	public double getNameHeight();

	public double getObjectIconHeight();

	/**
	 * Takes only the text, whereas the object flow state variant also takes a width.
	 */
	public int getLineCount(String strName);
}
