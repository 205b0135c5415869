/*
 * Draws an object-diagram instance box: the label, then one line per slot of the model instance,
 * written as the attribute name plus " = value". Four flags control what appears: slot values, the
 * whole slot section, slots without a value, and whether the object is active. Their setters call
 * setChanged before assigning. The slot list from getAttributeLinkInfos feeds both the widest-line
 * search that sets the default width and the sum of line heights that sets the default height.
 * storeState and restoreState carry the four flags alongside the superclass state.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * オブジェクト図のオブジェクト（インスタンスの箱）。名前と型の下に、属性の値（スロット）を
 * "属性名 = 値" の行で書きます。
 */
public class ObjectClassPresentation extends InstancePresentation implements IObjectClassPresentation {

	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable as long as the fields
	 * stay compatible.
	 */
	static final long serialVersionUID = -3706254612270317826L;

	/** 値を持つスロットの値を書くか */
	protected boolean valueVisibility = true;

	/** スロットの区画を書くか */
	protected boolean allAttributeVisibility = true;

	/** 値の無いスロットも書くか */
	protected boolean noValueAttributeVisibility = true;

	/** 能動オブジェクトか */
	protected boolean active = false;

	public ObjectClassPresentation() {
	}

	@Override
	public String getLabelForDBTest() {
		return getLabel();
	}

	// ---- name, type, notation ----

	@Override
	public boolean getClassifierVisibility() {
		// The classifier and name flags are aliases for the inherited instance-type and
		// instance-name flags, so both pairs of accessors read and write the same state.
		return getInstanceTypeVisibility();
	}

	@Override
	public void setClassifierVisibility(boolean visibility) {
		setInstanceTypeVisibility(visibility);
	}

	@Override
	public boolean getNameVisibility() {
		return getInstanceNameVisibility();
	}

	@Override
	public void setNameVisibility(boolean nameVisibility) {
		setInstanceNameVisibility(nameVisibility);
	}

	@Override
	public boolean isIconNotation() {
		// Any notation other than NOTATION_ICON counts as not icon, and setting false always
		// selects NOTATION_NORMAL.
		return getNotationType() == NOTATION_ICON;
	}

	@Override
	public void setIconNotation(boolean isIconNotation) {
		setNotationType(isIconNotation ? NOTATION_ICON : NOTATION_NORMAL);
	}

	@Override
	public boolean getActive() {
		return active;
	}

	@Override
	public void setActive(boolean activeExceptValue) {
		setChanged();
		active = activeExceptValue;
	}

	@Override
	public double getNameHeight() {
		return getSingleLineHeight(getFont(), getLabel());
	}

	@Override
	public double getObjectIconHeight() {
		return ICON_DEFAULT_HEIGHT;
	}

	@Override
	public double getMultiLineStringHeight(String swk) {
		return getMultiLineHeight(getFont(), swk, 0);
	}

	/** 改行で分けた行の数。 */
	@Override
	public int getLineCount(String strName) {
		// Limit -1 keeps trailing empty lines, so "a\nb\n" counts 3. A null string counts 0 and ""
		// counts 1.
		return strName == null ? 0 : strName.split("\n", -1).length;
	}

	// ---- slots ----

	@Override
	public boolean getValueVisibility() {
		return valueVisibility;
	}

	@Override
	public void setValueVisibility(boolean attributeValueVisibility) {
		setChanged();
		valueVisibility = attributeValueVisibility;
	}

	@Override
	public boolean getAllAttributeVisibility() {
		return allAttributeVisibility;
	}

	@Override
	public void setAllAttributeVisibility(boolean b) {
		setChanged();
		allAttributeVisibility = b;
	}

	@Override
	public boolean getNoValueAttributeVisibility() {
		return noValueAttributeVisibility;
	}

	@Override
	public void setNoValueAttributeVisibility(boolean b) {
		setChanged();
		noValueAttributeVisibility = b;
	}

	@Override
	public boolean getNoValueVisibility() {
		// An alias of getNoValueAttributeVisibility; both read the same flag.
		return noValueAttributeVisibility;
	}

	/** スロットの値（無ければ ""）。 */
	@Override
	public String getAttrLinkValueString(UAttributeLink link) {
		// A missing value expression and a missing body both give "", which the callers below
		// treat as having no value.
		if (link.getValue() == null || link.getValue().getBody() == null) {
			return "";
		}
		return link.getValue().getBody();
	}

	/** スロットの行の部品（属性名と、値を書くなら " = 値"）。 */
	@Override
	public String[] getAttributeLinkInfo(UAttributeLink link) {
		UAttribute attr = link.getAttribute();
		String name = attr == null || attr.getNameString() == null ? "" : attr.getNameString();
		String value = getAttrLinkValueString(link);
		// For example, attribute "x" with body "3" gives {"x", " = 3"}. It gives {"x", ""} when
		// valueVisibility is false or the value is empty.
		return new String[] {name, valueVisibility && value.length() > 0 ? " = " + value : ""};
	}

	@Override
	public String getFullSignatureString(String[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			// Null parts are skipped rather than appended as "null".
			if (values[i] != null) {
				sb.append(values[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * 書くスロット。区画を隠していれば無し、値の無いスロットは設定で隠します。
	 */
	@Override
	public List getAttributeLinkInfos() {
		List result = new ArrayList();
		// Also empty when the model is not a UInstance, including null. The kept slots stay in
		// getAllSlots order.
		if (!allAttributeVisibility || !(getModel() instanceof UInstance)) {
			return result;
		}
		for (Iterator it = ((UInstance) getModel()).getAllSlots().iterator(); it.hasNext();) {
			UAttributeLink link = (UAttributeLink) it.next();
			// When noValueAttributeVisibility is false, a slot is kept only if its value string is
			// non-empty.
			if (noValueAttributeVisibility || getAttrLinkValueString(link).length() > 0) {
				result.add(link);
			}
		}
		return result;
	}

	/** 与えた行と書くスロットの行のうち一番広いもの。 */
	@Override
	public String getDummyDrawingAttrLinkStr(String[] values) {
		String best = "";
		// Starting at -1 lets the first candidate win even at zero width. The comparison is
		// strict, so on a tie the earlier candidate stays. With no candidates the result is "".
		double bestWidth = -1;
		List candidates = new ArrayList();
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (values[i] != null) {
					candidates.add(values[i]);
				}
			}
		}
		for (Iterator it = getAttributeLinkInfos().iterator(); it.hasNext();) {
			candidates.add(getFullSignatureString(getAttributeLinkInfo((UAttributeLink) it.next())));
		}
		for (Iterator it = candidates.iterator(); it.hasNext();) {
			String s = (String) it.next();
			double w = getTextWidth(getFont(), s);
			if (w > bestWidth) {
				bestWidth = w;
				best = s;
			}
		}
		return best;
	}

	@Override
	public double getAttrLinkMaxWidth() {
		// Passing null means only the slot lines are measured.
		return getTextWidth(getFont(), getDummyDrawingAttrLinkStr(null));
	}

	// ---- size ----

	/** 名前と、一番広いスロットの行が入る幅。 */
	@Override
	public double getDefaultWidth() {
		// For example, an inherited width of 80 with a widest slot line of 100 gives 100 + 2 *
		// LABEL_MARGIN.
		return Math.max(super.getDefaultWidth(), getAttrLinkMaxWidth() + 2 * LABEL_MARGIN);
	}

	/** 名前の下にスロットの行を並べた高さ。 */
	@Override
	public double getDefaultHeight() {
		double h = 0;
		for (Iterator it = getAttributeLinkInfos().iterator(); it.hasNext();) {
			h += getSingleLineHeight(getFont(),
					getFullSignatureString(getAttributeLinkInfo((UAttributeLink) it.next())));
		}
		// The pair of margins is added only when the slot lines have a total height above zero, so
		// a box with no visible slots keeps the inherited height.
		return super.getDefaultHeight() + (h > 0 ? h + 2 * LABEL_MARGIN : 0);
	}

	// ---- StateEditable ----

	@Override
	public void storeState(Hashtable state) {
		// The superclass writes its entries first, and these four keys go into the same table.
		super.storeState(state);
		state.put("valueVisibility", Boolean.valueOf(valueVisibility));
		state.put("allAttributeVisibility", Boolean.valueOf(allAttributeVisibility));
		state.put("noValueAttributeVisibility", Boolean.valueOf(noValueAttributeVisibility));
		state.put("active", Boolean.valueOf(active));
	}

	@Override
	public void restoreState(Hashtable state) {
		super.restoreState(state);
		Object v;
		// A missing key leaves the current value as it is, so a table saved without these keys
		// restores without resetting the flags.
		if ((v = state.get("valueVisibility")) != null) {
			valueVisibility = ((Boolean) v).booleanValue();
		}
		if ((v = state.get("allAttributeVisibility")) != null) {
			allAttributeVisibility = ((Boolean) v).booleanValue();
		}
		if ((v = state.get("noValueAttributeVisibility")) != null) {
			noValueAttributeVisibility = ((Boolean) v).booleanValue();
		}
		if ((v = state.get("active")) != null) {
			active = ((Boolean) v).booleanValue();
		}
	}
}
