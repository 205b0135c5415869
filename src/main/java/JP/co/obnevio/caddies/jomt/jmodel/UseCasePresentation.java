/*
 * Use-case oval whose default size comes from its text. With the name inside, the widest text and
 * the stacked height are padded and scaled by √2 so the text rectangle fits in the ellipse; with
 * the name outside, a fixed 30×20 oval is used. A valid custom icon overrides both. The two layout
 * flags resize the oval under auto-resize and are kept in the undo state.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtensionPoint;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * ユースケースの楕円。名前（とステレオタイプ、拡張点）を楕円の中か下に書きます。
 */
public class UseCasePresentation extends ClassifierPresentation implements IUseCasePresentation {

	static final long serialVersionUID = 8722039904557610391L;

	/** 拡張点の区画の見出し */
	public static final String EXTENSION_POINTS_TITLE = "extension points";

	/** 名前を楕円の外に書くときの楕円の大きさ */
	public static final double ICON_WIDTH = 30;

	public static final double ICON_HEIGHT = 20;

	/** 中の矩形を囲む楕円の、矩形に対する大きさの比 */
	private static final double OVAL_RATIO = Math.sqrt(2);

	protected boolean withinOvalName = true;

	protected boolean stereotypeAboveOval = false;

	public UseCasePresentation() {
	}

	private UUseCase getUseCase() {
		return getModel() instanceof UUseCase ? (UUseCase) getModel() : null;
	}

	// ---- extension points ----

	@Override
	public List getExtensionPoints() {
		UUseCase uc = getUseCase();
		// A model that is not a use case yields an empty list, so every extension-point count and
		// size below becomes zero.
		return uc == null ? new ArrayList() : uc.getExtensionPoints();
	}

	/** 拡張点の表示名。 */
	@Override
	public List getExtensionPointsAlias() {
		List names = new ArrayList();
		for (Iterator it = getExtensionPoints().iterator(); it.hasNext();) {
			UExtensionPoint ep = (UExtensionPoint) it.next();
			// Unnamed points show as empty strings, so width measurement never receives null.
			names.add(ep.getNameString() == null ? "" : ep.getNameString());
		}
		return names;
	}

	@Override
	public int getExtensionPointNum() {
		return getExtensionPoints().size();
	}

	@Override
	public boolean hasExtensionPoint() {
		return getExtensionPointNum() > 0;
	}

	/** 見出しと拡張点の名前のうち一番広い幅。拡張点が無ければ 0。 */
	@Override
	public double getExtensionPointsWidth() {
		if (!hasExtensionPoint()) {
			return 0;
		}
		// The title line is measured too, because it can be wider than every point name.
		double w = getTextWidth(getFont(), EXTENSION_POINTS_TITLE);
		for (Iterator it = getExtensionPointsAlias().iterator(); it.hasNext();) {
			w = Math.max(w, getTextWidth(getFont(), (String) it.next()));
		}
		return w;
	}

	/** 拡張点一行の高さ。 */
	@Override
	public double getExtensionPointHeight() {
		// Row height is measured from a one-line "m" in the current font, so it follows font
		// changes.
		return getSingleLineHeight(getFont(), "m");
	}

	/** 拡張点の区画（見出しと各行）の高さ。拡張点が無ければ 0。 */
	@Override
	public double getExtendPointsBodyHeight() {
		// One extra row holds the title: 2 points with a row height of 12 give (2+1)×12 = 36.
		return hasExtensionPoint() ? (getExtensionPointNum() + 1) * getExtensionPointHeight() : 0;
	}

	// ---- name and stereotype placement ----

	@Override
	public boolean isWithinOvalName() {
		return withinOvalName;
	}

	@Override
	public void setWithinOvalName(boolean value) {
		setChanged();
		withinOvalName = value;
		// Resizes only under auto-resize, so a manually sized oval keeps its size when the
		// placement changes.
		if (getAutoResize()) {
			resize();
		}
	}

	@Override
	public boolean isStereotypeAboveOval() {
		return stereotypeAboveOval;
	}

	@Override
	public void setStereotypeAboveOval(boolean value) {
		setChanged();
		stereotypeAboveOval = value;
		if (getAutoResize()) {
			resize();
		}
	}

	@Override
	public boolean isStereptypeAboveOvalForDBTest() {
		return isStereotypeAboveOval();
	}

	@Override
	public double getStereotypeWidth() {
		return getStereotypeVisibility() ? getStereotypesWidth() : 0;
	}

	// ---- size ----

	/**
	 * 名前を中に書くなら、名前・ステレオタイプ・拡張点の矩形を囲む楕円の幅。外に書くなら小さな楕円の幅。
	 */
	@Override
	public double getDefaultWidth() {
		// The custom icon size applies only when that notation is chosen and the icon is valid;
		// otherwise the oval rules below apply.
		if (getNotationType() == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
			return getCustomIconWidth();
		}
		if (!withinOvalName) {
			return ICON_WIDTH;
		}
		// A stereotype drawn above the oval does not widen it.
		double w = Math.max(getNameWidth(), stereotypeAboveOval ? 0 : getStereotypeWidth());
		w = Math.max(w, getExtensionPointsWidth());
		// A widest text of 60 gives 60×1.414 ≈ 84.9, plus about 2.83 for each unit of
		// LABEL_MARGIN, unless the minimum width is larger.
		return Math.max((w + 2 * LABEL_MARGIN) * OVAL_RATIO, getMinWidth());
	}

	@Override
	public double getDefaultHeight() {
		if (getNotationType() == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
			return getCustomIconHeight();
		}
		if (!withinOvalName) {
			return ICON_HEIGHT;
		}
		// Stacks the name and the extension-point compartment, adding stereotypes only when they
		// are visible and drawn inside.
		double h = getNameHeight() + getExtendPointsBodyHeight();
		if (!stereotypeAboveOval && getStereotypeVisibility()) {
			h += getStereotypesHeight();
		}
		return Math.max((h + 2 * LABEL_MARGIN) * OVAL_RATIO, getMinHeight());
	}

	@Override
	public double getInitialWidth() {
		return getDefaultWidth();
	}

	@Override
	public double getInitialHeight() {
		return getDefaultHeight();
	}

	// ---- StateEditable ----

	@Override
	public void storeState(Hashtable state) {
		super.storeState(state);
		state.put("withinOvalName", Boolean.valueOf(withinOvalName));
		state.put("stereotypeAboveOval", Boolean.valueOf(stereotypeAboveOval));
	}

	@Override
	public void restoreState(Hashtable state) {
		super.restoreState(state);
		Object v;
		// Missing keys keep the current values.
		if ((v = state.get("withinOvalName")) != null) {
			withinOvalName = ((Boolean) v).booleanValue();
		}
		if ((v = state.get("stereotypeAboveOval")) != null) {
			stereotypeAboveOval = ((Boolean) v).booleanValue();
		}
	}
}
