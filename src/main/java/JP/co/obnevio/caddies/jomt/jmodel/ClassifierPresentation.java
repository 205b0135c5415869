/*
 * Diagram box for a classifier model: a name-and-stereotype compartment above attribute and
 * operation compartments. Their text, sizes and default dimensions are computed from the model's
 * features after three layers of hiding: a per-feature invisible list, whole-compartment switches
 * and visibility-kind filter keys. The class also manages nested sub-elements and interface
 * partners, which are other boxes for the same model joined by a dependency; partners are used to
 * pair ball and socket notations and keep relation ends centred. With auto-resize on, display
 * setters mark the change and resize from getDefaultWidth/getDefaultHeight, and all settings
 * round-trip through storeState/restoreState, clone, attributesEqual and attributesCopy.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateSignature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateableElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * 分類子（クラス・インターフェース・コンポーネント・ノードなど）の図要素。名前の区画の下に属性と
 * 操作の区画を持ち、区画・属性・操作ごとの表示の切り替えと、インターフェースの相手（パートナー）
 * の扱いを持ちます。
 */
public class ClassifierPresentation extends LabelPresentation implements IClassifierPresentation {

	static final long serialVersionUID = 5386117404658101257L;

	/** 区画の上下の余白 */
	public static final double COMPARTMENT_OFFSET = 4.0;

	/** 区画の左右の余白 */
	public static final double FEATURE_MARGIN = 5.0;

	/** 属性の可視性フィルタキー（可視性の名前の小文字 + "attribute"） */
	public static final String ATTRIBUTE_FILTER_SUFFIX = "attribute";

	/** 操作の可視性フィルタキー（可視性の名前の小文字 + "operation"） */
	public static final String OPERATION_FILTER_SUFFIX = "operation";

	/** 中に置かれた図要素 */
	protected List subElements = new ArrayList();

	/** 表示しない属性・操作 */
	protected List invisibleFeatures = new ArrayList();

	/** 表示しない可視性のキー（"publicattribute", "privateoperation" など） */
	protected List visibilityFilters = new ArrayList();

	protected boolean nameVisibility = true;

	protected boolean allAttributeVisibility = true;

	protected boolean allOperationVisibility = true;

	protected boolean visibilityKindVisibility = true;

	protected boolean attributeTypeVisibility = true;

	/**
	 * Unlike the other display flags, initial values start hidden.
	 */
	protected boolean attributeInitValueVisibility = false;

	protected boolean classNameItalic = false;

	/**
	 * Compared against REQUIREMENT and TESTCASE to decide whether the feature compartments take
	 * any space.
	 */
	protected int classType = NORMAL_CLASS;

	protected boolean templateParameterMultiline = false;

	protected boolean templateParameterVisibility = true;

	protected boolean boundClassTemplateParameterVisibility = true;

	protected boolean boundClassTemplateParameterNameVisibility = true;

	protected boolean interfaceNameVisibility = true;

	protected boolean partnerVisibility = true;

	public ClassifierPresentation() {
	}

	/**
	 * 分類子だけを表せます。
	 */
	@Override
	public boolean isValidModel(UModelElement model) {
		// Non-classifiers are rejected before the parent's rules are consulted.
		return model instanceof UClassifier && super.isValidModel(model);
	}

	// ---- name ----

	@Override
	public boolean isNameVisibility() {
		return nameVisibility;
	}

	@Override
	public void setNameVisibility(boolean visibility) {
		setChanged();
		nameVisibility = visibility;
	}

	public boolean getNameVisibility() {
		return isNameVisibility();
	}

	/**
	 * 属性・操作の区画と表示の設定を既定（すべて表示）に戻します。
	 */
	public void setVisibilities() {
		// Only these four switches are reset; attributeInitValueVisibility, the invisible list and
		// the filters keep their values.
		setChanged();
		allAttributeVisibility = true;
		allOperationVisibility = true;
		visibilityKindVisibility = true;
		attributeTypeVisibility = true;
		if (getAutoResize()) {
			resize();
		}
	}

	@Override
	public String getLabel() {
		// A hidden name gives an empty label, so getNameWidth and getNameHeight measure empty
		// text.
		if (!isNameVisibility()) {
			return "";
		}
		String name = getName();
		return name == null ? "" : name;
	}

	@Override
	public Font getNameFont() {
		Font f = getFont();
		// Italic is OR-ed into the current style bits, so a bold font stays bold.
		return isClassNameItalic() ? f.deriveFont(f.getStyle() | Font.ITALIC) : f;
	}

	@Override
	public void setClassNameItalic(boolean isItalic) {
		setChanged();
		classNameItalic = isItalic;
		if (getAutoResize()) {
			resize();
		}
	}

	@Override
	public boolean getClassNameItalic() {
		return classNameItalic;
	}

	@Override
	public boolean isClassNameItalic() {
		return classNameItalic;
	}

	@Override
	public double getNameWidth() {
		return getTextWidth(getNameFont(), getLabel());
	}

	@Override
	public double getNameHeight() {
		return getSingleLineHeight(getNameFont(), getLabel());
	}

	/**
	 * 名前とステレオタイプの区画の高さ。
	 */
	public double getNameAndStereotypeHeight() {
		// Example: a label height of 12 with stereotypes hidden gives 4 + 12 + 4 = 20.
		double h = COMPARTMENT_OFFSET + getLabelHeight() + COMPARTMENT_OFFSET;
		if (getStereotypeVisibility()) {
			h += getStereotypesHeight();
		}
		return h;
	}

	@Override
	public String getLabelForDBTest() {
		return getLabel();
	}

	@Override
	public void setInterfaceNameVisibility(boolean isVisibility) {
		setChanged();
		interfaceNameVisibility = isVisibility;
	}

	@Override
	public boolean isInterfaceNameVisible() {
		return interfaceNameVisibility;
	}

	// ---- active ----

	/**
	 * モデルのアクティブ・フラグを設定し、枠の大きさを合わせます。
	 */
	@Override
	public void setActive(boolean active) {
		// The active flag lives on the model, not on this box, so for a non-classifier model this
		// does nothing and isActive reports false.
		if (model instanceof UClassifier) {
			setChanged();
			((UClassifier) model).setActive(active);
			if (getAutoResize()) {
				resize();
			}
		}
	}

	@Override
	public boolean isActive() {
		return model instanceof UClassifier && ((UClassifier) model).isActive();
	}

	// ---- class type ----

	@Override
	public void setClassType(int type) {
		setChanged();
		classType = type;
	}

	@Override
	public int getClassType() {
		return classType;
	}

	/**
	 * 要求・テストケースのように名前区画だけで描く特別なクラスかどうか。
	 */
	@Override
	public boolean isSpecialClass() {
		// For these types the feature compartments have zero height and their offsets sit at the
		// bottom of the box.
		return classType == REQUIREMENT || classType == TESTCASE;
	}

	@Override
	public int getInterfaceType() {
		// Only the required-interface notation maps to REQUIRED_INTERFACE; every other notation
		// gives NORMAL_INTERFACE.
		return getNotationType() == NOTATION_REQUIRED_INTERFACE ? REQUIRED_INTERFACE : NORMAL_INTERFACE;
	}

	@Override
	public void setNotationType(int notationType) {
		super.setNotationType(notationType);
	}

	/**
	 * インターフェースがアイコン（ボール・ソケット）で描かれているかどうか。
	 */
	@Override
	public boolean isInterfaceAndInIconStatus() {
		int n = getNotationType();
		// True only for interface models drawn with the icon or required-interface notation; any
		// other notation gives false.
		return StereotypeUtil.isInterface(getModel())
				&& (n == NOTATION_ICON || n == NOTATION_REQUIRED_INTERFACE);
	}

	// ---- features ----

	private List getStructuralFeatures() {
		// Returns a copy so callers iterate a snapshot; a non-classifier model gives an empty list
		// instead of failing.
		if (!(model instanceof UClassifier)) {
			return new ArrayList();
		}
		return new ArrayList(((UClassifier) model).getStructuralFeatures());
	}

	private List getBehavioralFeatures() {
		if (!(model instanceof UClassifier)) {
			return new ArrayList();
		}
		return new ArrayList(((UClassifier) model).getBehavioralFeatures());
	}

	/**
	 * The key is the kind's toString in lower case plus the suffix; keys passed to the public
	 * filter setters must have the same form to have any effect.
	 */
	private static String filterKey(UVisibilityKind kind, String suffix) {
		return kind.toString().toLowerCase() + suffix;
	}

	/**
	 * 属性・操作が見えるかどうか。不可視リストにあるもの、区画を隠したもの、可視性フィルタに
	 * 掛かるものは見えません。
	 */
	@Override
	public boolean isFeatureVisible(UFeature feature) {
		// Checks run from most to least specific: explicit hide, compartment switch, then
		// visibility filter. Example: with operations shown and the private-operation key
		// filtered, a private operation is hidden even though it is not in the invisible list.
		if (invisibleFeatures.contains(feature)) {
			return false;
		}
		// Anything that is not a structural feature uses the operation switch and the operation
		// suffix.
		boolean attr = feature instanceof UStructuralFeature;
		if (attr ? !allAttributeVisibility : !allOperationVisibility) {
			return false;
		}
		UVisibilityKind kind = feature.getVisibility();
		// A feature with a null visibility never matches a filter.
		if (kind != null && visibilityFilters.contains(
				filterKey(kind, attr ? ATTRIBUTE_FILTER_SUFFIX : OPERATION_FILTER_SUFFIX))) {
			return false;
		}
		return true;
	}

	@Override
	public void setFeatureVisibility(UFeature feature, boolean visibility) {
		// Does nothing when the list already matches the requested state, so no change is
		// signalled and no resize happens.
		if (visibility == !invisibleFeatures.contains(feature)) {
			return;
		}
		setChanged();
		if (visibility) {
			invisibleFeatures.remove(feature);
		} else {
			invisibleFeatures.add(feature);
		}
		if (getAutoResize()) {
			resize();
		}
	}

	@Override
	public void removeAllInvlisibleFeatures() {
		setChanged();
		invisibleFeatures.clear();
		if (getAutoResize()) {
			resize();
		}
	}

	@Override
	public List getInvisibleFeatures() {
		return invisibleFeatures;
	}

	@Override
	public void setInvisibleFeatures(List l) throws IllegalArgumentException {
		// Every element is checked before the list is replaced, so a bad element leaves the old
		// list intact; the list is stored as a copy.
		if (l == null) {
			throw new IllegalArgumentException("invisible features must not be null");
		}
		for (Iterator it = l.iterator(); it.hasNext();) {
			if (!(it.next() instanceof UFeature)) {
				throw new IllegalArgumentException("not a feature");
			}
		}
		setChanged();
		invisibleFeatures = new ArrayList(l);
		if (getAutoResize()) {
			resize();
		}
	}

	/**
	 * モデルから消えた属性・操作を不可視リストから取り除きます。
	 */
	@Override
	public void updateInvisibleFeatures() {
		// Keeps only entries that are still among the model's features; setChanged runs only when
		// something was dropped.
		List features = new ArrayList(getStructuralFeatures());
		features.addAll(getBehavioralFeatures());
		List kept = new ArrayList();
		for (Iterator it = invisibleFeatures.iterator(); it.hasNext();) {
			Object f = it.next();
			if (features.contains(f)) {
				kept.add(f);
			}
		}
		if (kept.size() != invisibleFeatures.size()) {
			setChanged();
			invisibleFeatures = kept;
		}
	}

	/**
	 * 見えている属性。
	 */
	@Override
	public List getAttributeInfos() {
		List result = new ArrayList();
		for (Iterator it = getStructuralFeatures().iterator(); it.hasNext();) {
			UFeature f = (UFeature) it.next();
			// Only UAttribute instances among the structural features, in model order, that pass
			// isFeatureVisible.
			if (f instanceof UAttribute && isFeatureVisible(f)) {
				result.add(f);
			}
		}
		return result;
	}

	/**
	 * 見えている操作。
	 */
	@Override
	public List getOperationInfos() {
		List result = new ArrayList();
		for (Iterator it = getBehavioralFeatures().iterator(); it.hasNext();) {
			UFeature f = (UFeature) it.next();
			if (f instanceof UOperation && isFeatureVisible(f)) {
				result.add(f);
			}
		}
		return result;
	}

	@Override
	public int getNumOfAttribute() {
		return getAttributeInfos().size();
	}

	@Override
	public int getNumOfMethod() {
		return getOperationInfos().size();
	}

	@Override
	public int getNumOfStaticAttr() {
		return countStatic(getAttributeInfos());
	}

	@Override
	public int getNumOfStaticOp() {
		return countStatic(getOperationInfos());
	}

	private static int countStatic(List features) {
		int n = 0;
		for (Iterator it = features.iterator(); it.hasNext();) {
			// Static means owner scope CLASSIFIER; only visible features are counted.
			if (((UFeature) it.next()).getOwnerScope() == UScopeKind.CLASSIFIER) {
				n++;
			}
		}
		return n;
	}

	private static String visibilityMark(UVisibilityKind kind) {
		if (kind == null) {
			return "";
		}
		// public gives +, protected #, private -, any other kind ~, and a null kind no mark.
		switch (kind) {
		case PUBLIC:
			return "+";
		case PROTECTED:
			return "#";
		case PRIVATE:
			return "-";
		default:
			return "~";
		}
	}

	/**
	 * 属性区画に描く一行（可視性・名前・型・初期値は表示の設定に従う）。
	 */
	public String getAttributeString(UAttribute attr) {
		// Example: with all flags on, a private attribute count of type int with initial value 0
		// gives "-count : int = 0". A type with a null name is dropped, and an empty initial value
		// body is skipped.
		StringBuilder sb = new StringBuilder();
		if (visibilityKindVisibility) {
			sb.append(visibilityMark(attr.getVisibility()));
		}
		sb.append(attr.getNameString() == null ? "" : attr.getNameString());
		if (attributeTypeVisibility && attr.getType() != null && attr.getType().getNameString() != null) {
			sb.append(" : ").append(attr.getType().getNameString());
		}
		if (attributeInitValueVisibility && attr.getInitialValue() != null
				&& attr.getInitialValue().getBody() != null
				&& attr.getInitialValue().getBody().length() > 0) {
			sb.append(" = ").append(attr.getInitialValue().getBody());
		}
		return sb.toString();
	}

	/**
	 * 操作区画に描く一行（可視性・名前・引数・戻り値の型）。
	 */
	public String getOperationString(UOperation op) {
		StringBuilder sb = new StringBuilder();
		if (visibilityKindVisibility) {
			sb.append(visibilityMark(op.getVisibility()));
		}
		sb.append(op.getNameString() == null ? "" : op.getNameString()).append('(');
		String ret = null;
		boolean first = true;
		for (Iterator it = op.getParameters().iterator(); it.hasNext();) {
			UParameter p = (UParameter) it.next();
			// A parameter whose kind prints as RETURN supplies the return type and is left out of
			// the argument list; if there are several, the last wins. Example: a public add(a :
			// int, b : int) returning int gives "+add(a : int, b : int) : int".
			if (p.getKind() != null && "RETURN".equals(p.getKind().toString())) {
				ret = p.getType() == null ? null : p.getType().getNameString();
				continue;
			}
			if (!first) {
				sb.append(", ");
			}
			first = false;
			sb.append(p.getNameString() == null ? "" : p.getNameString());
			if (p.getType() != null && p.getType().getNameString() != null) {
				sb.append(" : ").append(p.getType().getNameString());
			}
		}
		sb.append(')');
		if (ret != null) {
			sb.append(" : ").append(ret);
		}
		return sb.toString();
	}

	/**
	 * Starting from -1 makes the first string win over an empty-width start; ties keep the earlier
	 * string, and an empty list gives "".
	 */
	private String widest(List strings) {
		String best = "";
		double bestWidth = -1;
		Font font = getFont();
		for (Iterator it = strings.iterator(); it.hasNext();) {
			String s = (String) it.next();
			double w = getTextWidth(font, s);
			if (w > bestWidth) {
				bestWidth = w;
				best = s;
			}
		}
		return best;
	}

	/**
	 * 属性区画の幅を決める一番長い文字列。与えた文字列があればそれも候補にします。
	 */
	@Override
	public String getDummyDrawingAttrStr(String[] longerAlignStrings) {
		// Extra non-null strings compete with the attribute lines, so the result is at least as
		// wide as the widest of them.
		List strings = new ArrayList();
		for (Iterator it = getAttributeInfos().iterator(); it.hasNext();) {
			strings.add(getAttributeString((UAttribute) it.next()));
		}
		if (longerAlignStrings != null) {
			for (int i = 0; i < longerAlignStrings.length; i++) {
				if (longerAlignStrings[i] != null) {
					strings.add(longerAlignStrings[i]);
				}
			}
		}
		return widest(strings);
	}

	@Override
	public double getAttrMaxWidth() {
		// A hidden attribute compartment adds no width.
		if (!allAttributeVisibility) {
			return 0;
		}
		return getTextWidth(getFont(), getDummyDrawingAttrStr(null));
	}

	/**
	 * 与えた操作の中で一番長く描かれる文字列。
	 */
	@Override
	public String getDummyDrawingMethodStr(List ops) {
		List strings = new ArrayList();
		if (ops != null) {
			for (Iterator it = ops.iterator(); it.hasNext();) {
				Object o = it.next();
				if (o instanceof UOperation) {
					strings.add(getOperationString((UOperation) o));
				}
			}
		}
		return widest(strings);
	}

	@Override
	public double getMethodMaxWidth() {
		if (!allOperationVisibility) {
			return 0;
		}
		return getTextWidth(getFont(), getDummyDrawingMethodStr(getOperationInfos()));
	}

	@Override
	public double getFeatureHeight(UFeature attr) {
		// Features that are neither attributes nor operations are measured by their bare name, and
		// a null name is measured as empty.
		String s = attr instanceof UAttribute ? getAttributeString((UAttribute) attr)
				: attr instanceof UOperation ? getOperationString((UOperation) attr) : attr.getNameString();
		return getSingleLineHeight(getFont(), s == null ? "" : s);
	}

	private double getFeaturesHeight(List features) {
		double h = 0;
		for (Iterator it = features.iterator(); it.hasNext();) {
			h += getFeatureHeight((UFeature) it.next());
		}
		return h;
	}

	/**
	 * 属性区画の高さ（隠したとき、特別なクラスでは 0）。
	 */
	@Override
	public double getAttrbuteBlockHeight() {
		// Example: two visible attributes 12 high each give 4 + 24 + 4 = 32; a shown compartment
		// with no visible attributes still takes 8.
		if (!allAttributeVisibility || isSpecialClass()) {
			return 0;
		}
		return COMPARTMENT_OFFSET + getFeaturesHeight(getAttributeInfos()) + COMPARTMENT_OFFSET;
	}

	private double getOperationBlockHeight() {
		if (!allOperationVisibility || isSpecialClass()) {
			return 0;
		}
		return COMPARTMENT_OFFSET + getFeaturesHeight(getOperationInfos()) + COMPARTMENT_OFFSET;
	}

	/**
	 * 属性区画の上端の、図要素の上端からの距離。
	 */
	@Override
	public double getAttributeOffset(int clsType) {
		// For special types the offset is the full height, so the compartment starts at the bottom
		// edge; the argument decides this, not this box's classType.
		if (clsType == REQUIREMENT || clsType == TESTCASE) {
			return getHeight();
		}
		return getNameAndStereotypeHeight();
	}

	/**
	 * 操作区画の上端の、図要素の上端からの距離。
	 */
	@Override
	public double getOperationOffset(int clsType) {
		if (clsType == REQUIREMENT || clsType == TESTCASE) {
			return getHeight();
		}
		// Operations start right after the attribute compartment; with attributes hidden that
		// block is 0, so they follow the name compartment directly.
		return getAttributeOffset(clsType) + getAttrbuteBlockHeight();
	}

	@Override
	public Rectangle2d getOperationRect() {
		Pnt2d p = getLocation();
		double top = getOperationOffset(classType);
		// The height is floored at 0 when the offset reaches past the box, as for special classes
		// where the offset equals the height.
		return new Rectangle2d(p.x, p.y + top, getWidth(), Math.max(0, getHeight() - top));
	}

	/**
	 * 構造クラスの内部構造の領域（名前区画の下、余白なし）。
	 */
	@Override
	public Rectangle2d getInternalStructureRectWithoutPadding() {
		Pnt2d p = getLocation();
		double top = getNameAndStereotypeHeight();
		return new Rectangle2d(p.x, p.y + top, getWidth(), Math.max(0, getHeight() - top));
	}

	// ---- compartment and feature display flags ----

	@Override
	public void setAllAttributeVisibility(boolean vis) {
		setChanged();
		allAttributeVisibility = vis;
		if (getAutoResize()) {
			resize();
		}
	}

	@Override
	public boolean getAllAttributeVisibility() {
		return allAttributeVisibility;
	}

	@Override
	public void setAllOperationVisibility(boolean vis) {
		setChanged();
		allOperationVisibility = vis;
		if (getAutoResize()) {
			resize();
		}
	}

	@Override
	public boolean getAllOperationVisibility() {
		return allOperationVisibility;
	}

	@Override
	public void setVisibilityKindVisibility(boolean vis) {
		setChanged();
		visibilityKindVisibility = vis;
		if (getAutoResize()) {
			resize();
		}
	}

	@Override
	public boolean getVisibilityKindVisibility() {
		return visibilityKindVisibility;
	}

	@Override
	public void setAttributeTypeVisibility(boolean vis) {
		setChanged();
		attributeTypeVisibility = vis;
		if (getAutoResize()) {
			resize();
		}
	}

	@Override
	public boolean getAttributeTypeVisibility() {
		return attributeTypeVisibility;
	}

	@Override
	public void setAttributeInitValueVisibility(boolean initValueVisibility) {
		setChanged();
		attributeInitValueVisibility = initValueVisibility;
		if (getAutoResize()) {
			resize();
		}
	}

	@Override
	public boolean getAttributeInitValueVisibility() {
		return attributeInitValueVisibility;
	}

	/**
	 * パス表示の種別を数字の文字列で設定します。
	 */
	@Override
	public void setPathVisibility(String vis) {
		// The string is trimmed and parsed first, so a non-numeric value throws
		// NumberFormatException before anything changes.
		setPathVisibility(Integer.parseInt(vis.trim()));
		if (getAutoResize()) {
			resize();
		}
	}

	@Override
	public boolean getPrimaryKeyVisibility() {
		return false;
	}

	// ---- visibility-kind filters ----

	private void addFilter(String key) {
		// Null and duplicate keys are ignored, so keys added here appear at most once.
		if (key == null || visibilityFilters.contains(key)) {
			return;
		}
		setChanged();
		visibilityFilters.add(key);
		if (getAutoResize()) {
			resize();
		}
	}

	private void removeFilter(String key) {
		if (!visibilityFilters.contains(key)) {
			return;
		}
		setChanged();
		visibilityFilters.remove(key);
		if (getAutoResize()) {
			resize();
		}
	}

	@Override
	public void setAttributeVisibilityFilter(String key) {
		// Attribute and operation filters share one list; the key's suffix, not the method called,
		// decides which kind of feature it hides.
		addFilter(key);
	}

	@Override
	public void removeAttributeVisibilityFilter(String key) {
		removeFilter(key);
	}

	@Override
	public void setOperationVisibilityFilter(String key) {
		addFilter(key);
	}

	@Override
	public void removeOperationVisibilityFilter(String key) {
		removeFilter(key);
	}

	private boolean isFiltered(UVisibilityKind kind, String suffix) {
		return visibilityFilters.contains(filterKey(kind, suffix));
	}

	@Override
	public boolean isPrivateAttributeVisibility() {
		// These eight methods report true when that visibility kind is filtered out (hidden), not
		// when it is shown.
		return isFiltered(UVisibilityKind.PRIVATE, ATTRIBUTE_FILTER_SUFFIX);
	}

	@Override
	public boolean isPrivateOperationVisibility() {
		return isFiltered(UVisibilityKind.PRIVATE, OPERATION_FILTER_SUFFIX);
	}

	@Override
	public boolean isProtectedAttributeVisibility() {
		return isFiltered(UVisibilityKind.PROTECTED, ATTRIBUTE_FILTER_SUFFIX);
	}

	@Override
	public boolean isProtectedOperationVisibility() {
		return isFiltered(UVisibilityKind.PROTECTED, OPERATION_FILTER_SUFFIX);
	}

	@Override
	public boolean isPublicAttributeVisibility() {
		return isFiltered(UVisibilityKind.PUBLIC, ATTRIBUTE_FILTER_SUFFIX);
	}

	@Override
	public boolean isPublicOperationVisibility() {
		return isFiltered(UVisibilityKind.PUBLIC, OPERATION_FILTER_SUFFIX);
	}

	@Override
	public boolean isPackageAttributeVisibility() {
		return isFiltered(UVisibilityKind.PACKAGE, ATTRIBUTE_FILTER_SUFFIX);
	}

	@Override
	public boolean isPackageOperationVisibility() {
		return isFiltered(UVisibilityKind.PACKAGE, OPERATION_FILTER_SUFFIX);
	}

	/**
	 * ハイパーリンクを持つ属性・操作が見えているかどうか。
	 */
	@Override
	public boolean isFeatureOwnHyperlinkAndVisble() {
		List features = new ArrayList(getAttributeInfos());
		features.addAll(getOperationInfos());
		for (Iterator it = features.iterator(); it.hasNext();) {
			UModelElement f = (UModelElement) it.next();
			// Only currently visible attributes and operations are checked; the first one that has
			// the hyperlink tagged value ends the search.
			if (f.getTaggedValue("jude.hyperlink") != null) {
				return true;
			}
		}
		return false;
	}

	// ---- template parameters ----

	@Override
	public boolean isTemplateParameterMultiline() {
		return templateParameterMultiline;
	}

	@Override
	public void setTemplateParameterMultiline(boolean bln) {
		setChanged();
		templateParameterMultiline = bln;
	}

	@Override
	public boolean isTemplateParameterVisibility() {
		return templateParameterVisibility;
	}

	@Override
	public void setTemplateParameterVisibility(boolean vis) {
		setChanged();
		templateParameterVisibility = vis;
	}

	@Override
	public boolean isBoundClassTemplateParameterVisibility() {
		return boundClassTemplateParameterVisibility;
	}

	@Override
	public void setBoundClassTemplateParameterVisibility(boolean vis) {
		setChanged();
		boundClassTemplateParameterVisibility = vis;
	}

	@Override
	public boolean isBoundClassTemplateParameterNameVisibility() {
		return boundClassTemplateParameterNameVisibility;
	}

	@Override
	public void setBoundClassTemplateParameterNameVisibility(boolean vis) {
		setChanged();
		boundClassTemplateParameterNameVisibility = vis;
	}

	/**
	 * テンプレートパラメータの枠（右上に重ねて描く）。表示しないなら大きさ 0。
	 */
	@Override
	public Rectangle2d getTemplateParameterRect() {
		Pnt2d p = getLocation();
		List names = getTemplateParameterNames();
		// With the box hidden or no named parameters, a zero-size rectangle at the top-right
		// corner is returned.
		if (!templateParameterVisibility || names.isEmpty()) {
			return new Rectangle2d(p.x + getWidth(), p.y, 0, 0);
		}
		Font font = getFont();
		double w = 0;
		double h = 0;
		// Multiline mode stacks the names, taking the widest name's width and summing the heights;
		// single-line mode joins them with ", ".
		if (templateParameterMultiline) {
			for (Iterator it = names.iterator(); it.hasNext();) {
				String n = (String) it.next();
				w = Math.max(w, getTextWidth(font, n));
				h += getSingleLineHeight(font, n);
			}
		} else {
			String line = String.join(", ", names);
			w = getTextWidth(font, line);
			h = getSingleLineHeight(font, line);
		}
		// Example: names T, U on one line measuring 20 wide and 12 high give w = 30 and h = 20, a
		// box centred on the top-right corner at (x+width-15, y-10).
		w += 2 * FEATURE_MARGIN;
		h += 2 * COMPARTMENT_OFFSET;
		return new Rectangle2d(p.x + getWidth() - w / 2, p.y - h / 2, w, h);
	}

	private List getTemplateParameterNames() {
		List names = new ArrayList();
		if (!(model instanceof UTemplateableElement)) {
			return names;
		}
		UTemplateSignature sig = ((UTemplateableElement) model).getOwnedTemplateSignature();
		if (sig == null) {
			return names;
		}
		for (Iterator it = sig.getOwnedParameters().iterator(); it.hasNext();) {
			Object o = it.next();
			// Parameters may be wrapped in UTemplateParameter or be bare elements; unnamed ones
			// are skipped.
			Object e = o instanceof UTemplateParameter ? ((UTemplateParameter) o).getOwnedParameteredElement() : o;
			if (e instanceof UModelElement && ((UModelElement) e).getNameString() != null) {
				names.add(((UModelElement) e).getNameString());
			}
		}
		return names;
	}

	@Override
	public Rectangle2d getBoundsRectWithParameter() {
		Rectangle2d r = getBoundsRect();
		Rectangle2d t = getTemplateParameterRect();
		// The template box is merged only when it has area, so a hidden one does not stretch the
		// bounds out to the corner point.
		if (t.width > 0 && t.height > 0) {
			r.add(t);
		}
		return r;
	}

	// ---- size ----

	/**
	 * 名前・ステレオタイプ・属性・操作が入る幅。
	 */
	@Override
	public double getDefaultWidth() {
		// A valid custom icon fixes the size and skips all text measurement.
		if (getNotationType() == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
			return getCustomIconWidth();
		}
		// Stereotypes affect the width only when they are shown.
		double w = Math.max(getNameWidth(), getStereotypeVisibility() ? getStereotypesWidth() : 0);
		w = Math.max(w, getAttrMaxWidth());
		w = Math.max(w, getMethodMaxWidth());
		// Example: widest text 90 gives 100 after the two 5-unit margins, unless the minimum width
		// is larger.
		return Math.max(w + 2 * FEATURE_MARGIN, getMinWidth());
	}

	/**
	 * 名前区画と、見えている属性・操作区画が入る高さ。
	 */
	@Override
	public double getDefaultHeight() {
		if (getNotationType() == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
			return getCustomIconHeight();
		}
		// Name block plus both feature blocks, each of which is zero when hidden or for special
		// classes, floored at the minimum height.
		double h = getNameAndStereotypeHeight() + getAttrbuteBlockHeight() + getOperationBlockHeight();
		return Math.max(h, getMinHeight());
	}

	/**
	 * アイコンとその下の名前を合わせた高さ。
	 */
	@Override
	public double getHeightAsIconWithLabel() {
		return getHeight() + getIconLabelHeight(getFont());
	}

	@Override
	public void resetToDefaultSize() {
		// The old rectangle is captured before resizing so attached clients can be adjusted from
		// the old bounds to the new ones.
		Rectangle2d oldRect = getRect();
		setSize(getDefaultWidth(), getDefaultHeight());
		adjustAttachedClients(oldRect, getRect());
	}

	// ---- sub elements ----

	@Override
	public List getAllSubElements() {
		return subElements;
	}

	@Override
	public void addSubElement(IJomtPresentation presentation) {
		// Duplicates are ignored here; removeSubElement and removeAllSubElements signal a change
		// even when nothing is removed.
		if (subElements.contains(presentation)) {
			return;
		}
		setChanged();
		subElements.add(presentation);
	}

	@Override
	public void removeSubElement(IJomtPresentation presentation) {
		setChanged();
		subElements.remove(presentation);
	}

	@Override
	public void removeAllSubElements() {
		setChanged();
		subElements.clear();
	}

	/**
	 * 中の図要素と、さらにその中の図要素を list に足して返します。
	 */
	@Override
	public List getAllSubSubElements(List list) {
		// Depth-first preorder: each child is added before its own children, and the given list is
		// appended to and returned.
		for (Iterator it = subElements.iterator(); it.hasNext();) {
			Object o = it.next();
			list.add(o);
			if (o instanceof IClassifierPresentation) {
				((IClassifierPresentation) o).getAllSubSubElements(list);
			}
		}
		return list;
	}

	// ---- properties of the same type ----

	/**
	 * 型が modelEle である属性（プロパティ）。
	 */
	@Override
	public List getSameTypeProperty(UModelElement modelEle) {
		List result = new ArrayList();
		for (Iterator it = getStructuralFeatures().iterator(); it.hasNext();) {
			Object f = it.next();
			// Types are compared by identity.
			if (f instanceof UStructuralFeature && ((UStructuralFeature) f).getType() == modelEle) {
				result.add(f);
			}
		}
		return result;
	}

	private static boolean isComposite(Object prop) {
		if (!(prop instanceof UAttribute)) {
			return false;
		}
		UAssociationEnd end = ((UAttribute) prop).getAssociationEnd();
		// Composite means an attribute whose association end has COMPOSITE aggregation; attributes
		// without an end count as non-composite.
		return end != null && end.getAggregation() == UAggregationKind.COMPOSITE;
	}

	@Override
	public List getSameTypeCompositeProp(UModelElement modelEele) {
		List result = new ArrayList();
		for (Iterator it = getSameTypeProperty(modelEele).iterator(); it.hasNext();) {
			Object p = it.next();
			if (isComposite(p)) {
				result.add(p);
			}
		}
		return result;
	}

	@Override
	public List getSameTypeNonCompositeProp(UModelElement modelEle) {
		List result = new ArrayList();
		for (Iterator it = getSameTypeProperty(modelEle).iterator(); it.hasNext();) {
			Object p = it.next();
			if (!isComposite(p)) {
				result.add(p);
			}
		}
		return result;
	}

	// ---- dependencies, usages and interface partners ----

	private static IUPresentation otherEnd(IBinaryRelationPresentation rel, IUPresentation self) {
		// Returns the target when self is the source, and the source otherwise, including when
		// self is neither end.
		return rel.getSourcePresentation() == self ? rel.getTargetPresentation()
				: rel.getSourcePresentation();
	}

	/**
	 * 自分と相手を結ぶ依存関係のうち、同じモデルの分類子どうしを結ぶもの（パートナーの絆）。
	 */
	private boolean isPartnerLink(Object o) {
		if (!(o instanceof IDependencyPresentation)) {
			return false;
		}
		IUPresentation other = otherEnd((IDependencyPresentation) o, this);
		// A self-loop does not count; both boxes must show the same non-null model, and that is
		// what makes a dependency a partner link rather than an ordinary relation.
		return other != this && other instanceof IClassifierPresentation
				&& other.getModel() != null && other.getModel() == getModel();
	}

	/**
	 * 同じモデルを表し、依存関係で結ばれたほかの図要素（インターフェースのボールとソケット）。
	 */
	@Override
	public List getPartner() {
		List result = new ArrayList();
		// Iterates a copy of the clients; each partner is listed once even when several
		// dependencies link it.
		for (Iterator it = new ArrayList(getClients()).iterator(); it.hasNext();) {
			Object o = it.next();
			if (isPartnerLink(o)) {
				IUPresentation other = otherEnd((IDependencyPresentation) o, this);
				if (!result.contains(other)) {
					result.add(other);
				}
			}
		}
		return result;
	}

	/**
	 * パートナーの位置。関係の端点の中点から DISTANCE_TO_PARTNER だけずらした点。
	 */
	@Override
	public Pnt2d getPartnerLoc(Pnt2d[] endPoints) {
		if (endPoints == null || endPoints.length == 0) {
			Pnt2d p = getLocation();
			// Without end points, the partner goes to the right of this box at its top edge,
			// DISTANCE_TO_PARTNER away.
			return new Pnt2d(p.x + getWidth() + DISTANCE_TO_PARTNER, p.y);
		}
		Pnt2d a = endPoints[0];
		Pnt2d b = endPoints[endPoints.length - 1];
		// Midpoint of the first and last points, shifted diagonally; e.g. (0,0) and (100,40) give
		// (50+d, 20+d), where d is DISTANCE_TO_PARTNER.
		return new Pnt2d((a.x + b.x) / 2 + DISTANCE_TO_PARTNER, (a.y + b.y) / 2 + DISTANCE_TO_PARTNER);
	}

	private List getRelations(boolean usage, boolean realization) {
		List result = new ArrayList();
		for (Iterator it = new ArrayList(getClients()).iterator(); it.hasNext();) {
			Object o = it.next();
			// Partner links are never counted as dependencies, usages or realizations.
			if (!(o instanceof IDependencyPresentation) || isPartnerLink(o)) {
				continue;
			}
			UModelElement m = ((IUPresentation) o).getModel();
			boolean isUsage = o instanceof IUsagePresentation || StereotypeUtil.isUsage(m);
			boolean isReal = StereotypeUtil.isRealization(m);
			// Usage mode takes usages, realization mode takes realizations, and with both false
			// only dependencies that are neither; a dependency that is both a usage and a
			// realization appears in both modes.
			if (usage && isUsage || realization && isReal || !usage && !realization && !isUsage && !isReal) {
				result.add(o);
			}
		}
		return result;
	}

	@Override
	public IDependencyPresentation getFirstDependency() {
		List l = getRelations(false, false);
		return l.isEmpty() ? null : (IDependencyPresentation) l.get(0);
	}

	@Override
	public IUsagePresentation getFirstUsage() {
		for (Iterator it = getRelations(true, false).iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof IUsagePresentation) {
				return (IUsagePresentation) o;
			}
		}
		return null;
	}

	@Override
	public IUsagePresentation getFirstRealization() {
		// Among realizations, only one that is also an IUsagePresentation is returned.
		for (Iterator it = getRelations(false, true).iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof IUsagePresentation) {
				return (IUsagePresentation) o;
			}
		}
		return null;
	}

	@Override
	public List getUsages() {
		return getRelations(true, false);
	}

	@Override
	public boolean containsUsage() {
		return !getRelations(true, false).isEmpty();
	}

	@Override
	public boolean containsRealization() {
		return !getRelations(false, true).isEmpty();
	}

	@Override
	public boolean containsDependency() {
		return !getRelations(false, false).isEmpty();
	}

	@Override
	public void setPartnerVisibility(boolean visibility) {
		setChanged();
		partnerVisibility = visibility;
		// The flag is stored here and pushed at once to every current partner.
		for (Iterator it = getPartner().iterator(); it.hasNext();) {
			((IClassifierPresentation) it.next()).setVisibility(visibility);
		}
	}

	/**
	 * パートナーを自分のそばに寄せ、記法を自分と対になるもの（1 と 3）に揃えます。
	 */
	@Override
	public void updatePartner() {
		for (Iterator it = getPartner().iterator(); it.hasNext();) {
			IClassifierPresentation p = (IClassifierPresentation) it.next();
			// Pairs the notations: an icon here makes partners required-interface, and a required
			// interface here makes them icons; other notations leave partners as they are.
			// Relation ends are then recentred.
			if (getNotationType() == NOTATION_ICON && p.getNotationType() != NOTATION_REQUIRED_INTERFACE) {
				p.setNotationType(NOTATION_REQUIRED_INTERFACE);
			} else if (getNotationType() == NOTATION_REQUIRED_INTERFACE && p.getNotationType() != NOTATION_ICON) {
				p.setNotationType(NOTATION_ICON);
			}
		}
		changeEndPointForIF();
	}

	/**
	 * パートナーがいるとき、一番近い中心を持つパートナー。
	 */
	@Override
	public IClassifierPresentation getCenterPartner() {
		List partners = getPartner();
		IClassifierPresentation best = null;
		double bestDist = Double.MAX_VALUE;
		Rectangle2d r = getRect();
		for (Iterator it = partners.iterator(); it.hasNext();) {
			IClassifierPresentation p = (IClassifierPresentation) it.next();
			Rectangle2d pr = p.getRect();
			// Distance between centres; ties keep the earlier partner, and no partners gives null.
			double d = Math.hypot(pr.getCenterX() - r.getCenterX(), pr.getCenterY() - r.getCenterY());
			if (d < bestDist) {
				bestDist = d;
				best = p;
			}
		}
		return best;
	}

	@Override
	public int getCenterPartnerCount() {
		return getPartner().size();
	}

	/**
	 * インターフェースのアイコン表示のとき、つながる関係の端を図形の中心に寄せます。
	 */
	@Override
	public void changeEndPointForIF() {
		// Only interfaces in icon notation get centred ends; the loop runs over a copy so changes
		// to the client list during the end updates do not affect it.
		if (!isInterfaceAndInIconStatus()) {
			return;
		}
		for (Iterator it = new ArrayList(getClients()).iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof IBinaryRelationPresentation) {
				changeEndPoint((IBinaryRelationPresentation) o);
			}
		}
	}

	@Override
	public void changeEndPoint(IBinaryRelationPresentation path) {
		// Both checks run, so a self-relation gets both ends centred.
		if (path.getSourcePresentation() == this) {
			path.setSourceEnd(0.5, 0.5);
		}
		if (path.getTargetPresentation() == this) {
			path.setTargetEnd(0.5, 0.5);
		}
	}

	/**
	 * インターフェースの関係の端をそろえ直し、パートナーも合わせます。
	 */
	@Override
	public void dispatchRelationsForInterface() {
		changeEndPointForIF();
		for (Iterator it = getPartner().iterator(); it.hasNext();) {
			((IClassifierPresentation) it.next()).changeEndPointForIF();
		}
	}

	/**
	 * rel がパートナーとの絆を除いた唯一の関係（この図要素がその関係のためだけにあるパートナー）
	 * かどうか。
	 */
	@Override
	public boolean isPartnerWithRelationOnly(IBinaryRelationPresentation rel) {
		// A box without partners qualifies only when it is itself drawn as a required interface.
		if (getPartner().isEmpty() && getNotationType() != NOTATION_REQUIRED_INTERFACE) {
			return false;
		}
		boolean found = false;
		for (Iterator it = getClients().iterator(); it.hasNext();) {
			Object o = it.next();
			if (!(o instanceof IBinaryRelationPresentation) || isPartnerLink(o)) {
				continue;
			}
			// Any other non-partner relation means the box is not there only for rel; found stays
			// false when rel is not attached at all.
			if (o != rel) {
				return false;
			}
			found = true;
		}
		return found;
	}

	/**
	 * 使用依存を持つ要求インターフェースでパートナーがまだないとき true。
	 */
	@Override
	public boolean needCreatePartner() {
		// True for a required interface that has a usage but no partner yet.
		return getNotationType() == NOTATION_REQUIRED_INTERFACE && containsUsage() && getPartner().isEmpty();
	}

	/**
	 * 自分とパートナーを合わせた領域。
	 */
	@Override
	public Rectangle2d getCombinedInterfaceBound() {
		// Starts from this box's rectangle and extends it with each partner's rectangle.
		Rectangle2d r = getRect();
		for (Iterator it = getPartner().iterator(); it.hasNext();) {
			r.add(((IRectPresentation) it.next()).getRect());
		}
		return r;
	}

	/**
	 * パートナーの絆を残したまま自分だけを消します。
	 */
	@Override
	public void removeSelfOnly() {
		super.remove();
	}

	/**
	 * パートナーを動かさず自分だけを動かします。
	 */
	@Override
	public void moveSelfOnly(Vec2d moveVal) {
		super.move(moveVal);
	}

	// ---- resize ----

	/**
	 * 名前や区画が変わったときに呼ばれます。自動リサイズなら大きさを合わせます。
	 */
	@Override
	public void update(java.util.Observable o, Object arg) {
		// The parent handles the notification first; then, unless updates are suppressed,
		// auto-resize fits the box to the new content.
		super.update(o, arg);
		if (getAutoResize() && !isSuppressUpdate()) {
			resize();
		}
	}

	// ---- StateEditable, clone, attributes ----

	@Override
	public void storeState(Hashtable state) {
		super.storeState(state);
		// Lists are copied so later edits do not alter the saved snapshot.
		state.put("subElements", new ArrayList(subElements));
		state.put("invisibleFeatures", new ArrayList(invisibleFeatures));
		state.put("visibilityFilters", new ArrayList(visibilityFilters));
		state.put("nameVisibility", Boolean.valueOf(nameVisibility));
		state.put("allAttributeVisibility", Boolean.valueOf(allAttributeVisibility));
		state.put("allOperationVisibility", Boolean.valueOf(allOperationVisibility));
		state.put("visibilityKindVisibility", Boolean.valueOf(visibilityKindVisibility));
		state.put("attributeTypeVisibility", Boolean.valueOf(attributeTypeVisibility));
		state.put("attributeInitValueVisibility", Boolean.valueOf(attributeInitValueVisibility));
		state.put("classNameItalic", Boolean.valueOf(classNameItalic));
		state.put("classType", Integer.valueOf(classType));
		state.put("templateParameterMultiline", Boolean.valueOf(templateParameterMultiline));
		state.put("templateParameterVisibility", Boolean.valueOf(templateParameterVisibility));
		state.put("boundClassTemplateParameterVisibility", Boolean.valueOf(boundClassTemplateParameterVisibility));
		state.put("boundClassTemplateParameterNameVisibility",
				Boolean.valueOf(boundClassTemplateParameterNameVisibility));
		state.put("interfaceNameVisibility", Boolean.valueOf(interfaceNameVisibility));
		state.put("partnerVisibility", Boolean.valueOf(partnerVisibility));
	}

	/**
	 * A missing key keeps the current value.
	 */
	private static boolean bool(Hashtable state, String key, boolean current) {
		Object v = state.get(key);
		return v == null ? current : ((Boolean) v).booleanValue();
	}

	@Override
	public void restoreState(Hashtable state) {
		super.restoreState(state);
		Object v;
		// Restored lists are copied so later edits do not write back into the state table.
		if ((v = state.get("subElements")) != null) {
			subElements = new ArrayList((List) v);
		}
		if ((v = state.get("invisibleFeatures")) != null) {
			invisibleFeatures = new ArrayList((List) v);
		}
		if ((v = state.get("visibilityFilters")) != null) {
			visibilityFilters = new ArrayList((List) v);
		}
		if ((v = state.get("classType")) != null) {
			classType = ((Integer) v).intValue();
		}
		nameVisibility = bool(state, "nameVisibility", nameVisibility);
		allAttributeVisibility = bool(state, "allAttributeVisibility", allAttributeVisibility);
		allOperationVisibility = bool(state, "allOperationVisibility", allOperationVisibility);
		visibilityKindVisibility = bool(state, "visibilityKindVisibility", visibilityKindVisibility);
		attributeTypeVisibility = bool(state, "attributeTypeVisibility", attributeTypeVisibility);
		attributeInitValueVisibility = bool(state, "attributeInitValueVisibility", attributeInitValueVisibility);
		classNameItalic = bool(state, "classNameItalic", classNameItalic);
		templateParameterMultiline = bool(state, "templateParameterMultiline", templateParameterMultiline);
		templateParameterVisibility = bool(state, "templateParameterVisibility", templateParameterVisibility);
		boundClassTemplateParameterVisibility = bool(state, "boundClassTemplateParameterVisibility",
				boundClassTemplateParameterVisibility);
		boundClassTemplateParameterNameVisibility = bool(state, "boundClassTemplateParameterNameVisibility",
				boundClassTemplateParameterNameVisibility);
		interfaceNameVisibility = bool(state, "interfaceNameVisibility", interfaceNameVisibility);
		partnerVisibility = bool(state, "partnerVisibility", partnerVisibility);
	}

	@Override
	public Object clone() {
		ClassifierPresentation c = (ClassifierPresentation) super.clone();
		// The clone starts with no sub-elements, which are neither shared nor copied, while the
		// hide list and filters are copied.
		c.subElements = new ArrayList();
		c.invisibleFeatures = new ArrayList(invisibleFeatures);
		c.visibilityFilters = new ArrayList(visibilityFilters);
		return c;
	}

	@Override
	public boolean attributesEqual(UPresentation p) {
		if (!(p instanceof ClassifierPresentation)) {
			return false;
		}
		ClassifierPresentation o = (ClassifierPresentation) p;
		// The bound-class template flags, interface-name and partner visibility and the
		// sub-elements are not part of equality. List comparison depends on order, so the same
		// hidden features in a different order count as different.
		if (nameVisibility != o.nameVisibility || allAttributeVisibility != o.allAttributeVisibility
				|| allOperationVisibility != o.allOperationVisibility
				|| visibilityKindVisibility != o.visibilityKindVisibility
				|| attributeTypeVisibility != o.attributeTypeVisibility
				|| attributeInitValueVisibility != o.attributeInitValueVisibility
				|| classNameItalic != o.classNameItalic || classType != o.classType
				|| templateParameterMultiline != o.templateParameterMultiline
				|| templateParameterVisibility != o.templateParameterVisibility
				|| !invisibleFeatures.equals(o.invisibleFeatures)
				|| !visibilityFilters.equals(o.visibilityFilters)) {
			return false;
		}
		return super.attributesEqual(p);
	}

	@Override
	public void attributesCopy(UPresentation p) {
		super.attributesCopy(p);
		// Copies the same subset that attributesEqual compares; from a presentation that is not a
		// ClassifierPresentation only the parent's attributes are copied.
		if (p instanceof ClassifierPresentation) {
			ClassifierPresentation o = (ClassifierPresentation) p;
			nameVisibility = o.nameVisibility;
			allAttributeVisibility = o.allAttributeVisibility;
			allOperationVisibility = o.allOperationVisibility;
			visibilityKindVisibility = o.visibilityKindVisibility;
			attributeTypeVisibility = o.attributeTypeVisibility;
			attributeInitValueVisibility = o.attributeInitValueVisibility;
			classNameItalic = o.classNameItalic;
			classType = o.classType;
			templateParameterMultiline = o.templateParameterMultiline;
			templateParameterVisibility = o.templateParameterVisibility;
			invisibleFeatures = new ArrayList(o.invisibleFeatures);
			visibilityFilters = new ArrayList(o.visibilityFilters);
		}
	}
}
