/*
 * Rectangle element that carries a text label and sizes itself from it. The font comes from style
 * keys resolved through getValueStringWithAuto, with system defaults supplied here, and text is
 * measured with the base class's shared metrics. The default size is the label and stereotype text
 * plus a margin on each side, floored at the minimum size. resize applies that size, optionally
 * keeping the centre, and then moves clients that sat on the old edges by as far as each edge
 * moved. The same default size is the lower bound for manual resizing.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * 文字（ラベル）を持つ矩形の図要素。自動リサイズが有効なら、文字が変わると大きさが文字に合わせて
 * 変わります。
 */
public class LabelPresentation extends RectPresentation implements ILabelPresentation {

	static final long serialVersionUID = -4171957301322585410L;

	/** 文字の周りの余白 */
	public static final double LABEL_MARGIN = 5.0;

	/** フォント名のスタイルキー */
	public static final String FONT_NAME = "font.name";

	/** フォントスタイルのスタイルキー */
	public static final String FONT_STYLE = "font.style";

	/** フォントサイズのスタイルキー */
	public static final String FONT_SIZE = "font.size";

	/** システムの既定フォントサイズ */
	public static final int DEFAULT_FONT_SIZE = 12;

	/**
	 * setLabel maps null to "", so a label set through it is never null.
	 */
	protected String label = "";

	/** 文字に合わせて大きさを変えるかどうか */
	protected boolean doAutoResize = true;

	protected boolean visibility = true;

	/** パス名の表示種別（0: 名前だけ, 1: 名前空間付き, 2: フルパス） */
	protected int pathVisibility = 0;

	/** 文字一行の高さ（フォントから求めた値の記録） */
	protected double labelFontHeight = 0;

	public LabelPresentation() {
	}

	// ---- label ----

	@Override
	public String getLabel() {
		return label;
	}

	/**
	 * 文字を設定します。自動リサイズが有効なら大きさを文字に合わせます。
	 */
	@Override
	public void setLabel(String str) {
		setChanged();
		// Assigned before resize, because resize measures the current label.
		label = str == null ? "" : str;
		if (getAutoResize()) {
			resize();
		}
	}

	/**
	 * 改行を "\n" に揃えて文字を設定します。
	 */
	@Override
	public void setEncodeLabel(String str) {
		// CRLF is replaced first so it becomes one newline rather than two; "a\r\nb\rc" becomes
		// "a\nb\nc".
		setLabel(str == null ? null : str.replace("\r\n", "\n").replace('\r', '\n'));
	}

	/**
	 * 大きさを求めるときに使う文字。
	 */
	public String getLabelForSize() {
		return getLabel();
	}

	public int getPathVisibility() {
		return pathVisibility;
	}

	public void setPathVisibility(int pathVisibility) {
		setChanged();
		this.pathVisibility = pathVisibility;
	}

	// ---- font ----

	/**
	 * スタイル（要素→図→プロジェクト→システム）から求めたフォント。
	 */
	@Override
	public Font getFont() {
		// Each key is resolved through the style chain. A size that does not parse falls back to
		// 12, and a missing name falls back to the dialog font.
		String name = getValueStringWithAuto(FONT_NAME);
		int style = parseFontStyle(getValueStringWithAuto(FONT_STYLE));
		int size = DEFAULT_FONT_SIZE;
		String s = getValueStringWithAuto(FONT_SIZE);
		if (s != null) {
			try {
				size = Integer.parseInt(s.trim());
			} catch (NumberFormatException e) {
				size = DEFAULT_FONT_SIZE;
			}
		}
		return new Font(name == null ? Font.DIALOG : name, style, size);
	}

	private static int parseFontStyle(String s) {
		if (s == null) {
			return Font.PLAIN;
		}
		String v = s.trim().toLowerCase();
		try {
			// A number is used directly as the style bits. Otherwise words are matched, so "Bold
			// Italic" gives BOLD|ITALIC and an unknown word gives PLAIN.
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			int style = Font.PLAIN;
			if (v.contains("bold")) {
				style |= Font.BOLD;
			}
			if (v.contains("italic")) {
				style |= Font.ITALIC;
			}
			return style;
		}
	}

	@Override
	public String getDefaultStyleFromSystem(String styleKey) {
		// These defaults match the fallbacks in getFont, so an unresolved key and a missing one
		// produce the same font.
		if (FONT_NAME.equals(styleKey)) {
			return Font.DIALOG;
		}
		if (FONT_STYLE.equals(styleKey)) {
			return String.valueOf(Font.PLAIN);
		}
		if (FONT_SIZE.equals(styleKey)) {
			return String.valueOf(DEFAULT_FONT_SIZE);
		}
		return super.getDefaultStyleFromSystem(styleKey);
	}

	@Override
	public boolean isSupportedStyleKey(String key) {
		// A bare "font" key is accepted as well as the three sub-keys.
		return "font".equals(key) || FONT_NAME.equals(key) || FONT_STYLE.equals(key) || FONT_SIZE.equals(key)
				|| super.isSupportedStyleKey(key);
	}

	/**
	 * フォントが変わったとき、一行の高さの記録を取り直します。
	 */
	@Override
	public void updateLabelFontHeight() {
		setChanged();
		// The recorded height is the one-line height of "m" in the current font.
		labelFontHeight = getDefaultLabelHeight();
	}

	// ---- label metrics ----

	@Override
	public double getLabelWidth() {
		return getTextWidth(getFont(), getLabelForSize());
	}

	public double getDefaultLabelWidth() {
		return getLabelWidth();
	}

	/**
	 * 文字の高さ。自動リサイズでなく複数行を許すなら今の幅で折り返した高さ。
	 */
	@Override
	public double getLabelHeight() {
		// A fixed-size box that allows several lines wraps at its current inner width. Otherwise
		// width 0 turns wrapping off, so only explicit newlines add lines.
		if (!getAutoResize() && isAllowedMultiLineLabel()) {
			return getMultiLineHeight(getLabelForSize());
		}
		return getMultiLineHeight(getFont(), getLabelForSize(), 0);
	}

	@Override
	public double getDefaultLabelHeight() {
		return getSingleLineHeight(getFont(), "m");
	}

	/**
	 * 今の幅（余白を除く）で折り返したときの高さ。
	 */
	@Override
	public double getMultiLineHeight(String str) {
		// The inner width is the box width minus the margin on both sides, so width 100 wraps at
		// 90. At 0 or less, no wrapping happens.
		return getMultiLineHeight(getFont(), str, getWidth() - 2 * LABEL_MARGIN);
	}

	@Override
	public double getStereotypesWidth() {
		// With no visible stereotypes this takes no width, and the label alone decides.
		String s = getStereotypeString();
		if (s.length() == 0) {
			return 0;
		}
		return getTextWidth(getFont(), s);
	}

	@Override
	public double getStereotypesHeight() {
		String s = getStereotypeString();
		if (s.length() == 0) {
			return 0;
		}
		return getSingleLineHeight(getFont(), s);
	}

	/**
	 * ID（モデルの ID）を表示する場合の幅。表示しないなら 0。
	 */
	@Override
	public double getIDWidth() {
		return 0;
	}

	@Override
	public double getIDHeight() {
		return 0;
	}

	/**
	 * アイコン記法の下に出す名前の高さ。
	 */
	@Override
	public double getIconLabelHeight(Font font) {
		return getSingleLineHeight(font, getLabelForSize());
	}

	// ---- default size ----

	/**
	 * 文字とステレオタイプが余白付きで入る幅（最小幅以上）。
	 */
	@Override
	public double getDefaultWidth() {
		// Example: a label 62 wide and stereotypes 48 wide give 62 + 10 = 72, then raised to at
		// least getMinWidth.
		double w = Math.max(getDefaultLabelWidth(), getStereotypesWidth()) + 2 * LABEL_MARGIN;
		return Math.max(w, getMinWidth());
	}

	/**
	 * 文字とステレオタイプが余白付きで入る高さ（最小高さ以上）。
	 */
	@Override
	public double getDefaultHeight() {
		// The heights stack as label, then the stereotype line, then the two margins; for example
		// 15 + 15 + 10 = 40.
		double h = getLabelHeight() + getStereotypesHeight() + 2 * LABEL_MARGIN;
		return Math.max(h, getMinHeight());
	}

	public double getInitialWidth() {
		return getDefaultWidth();
	}

	public double getInitialHeight() {
		return getDefaultHeight();
	}

	@Override
	public void setDefaultInitialSize() {
		setSize(getInitialWidth(), getInitialHeight());
	}

	// ---- resize ----

	@Override
	public boolean getAutoResize() {
		return doAutoResize;
	}

	/**
	 * 自動リサイズを切り替えます。有効にしたときは大きさを文字に合わせます。
	 */
	@Override
	public void setAutoResize(boolean b) {
		setChanged();
		// Only a switch from off to on resizes; turning it off, or setting it on again, keeps the
		// current size.
		boolean turnedOn = b && !doAutoResize;
		doAutoResize = b;
		if (turnedOn) {
			resize();
		}
	}

	/**
	 * 自動リサイズで使う大きさ（位置は今の位置）。自動リサイズでなければ今の大きさを文字の大きさまで広げたもの。
	 */
	public Rectangle2d getResizeRect() {
		Pnt2d p = getLocation();
		return new Rectangle2d(p.x, p.y, getResizeWidth(), getResizeHeight());
	}

	public double getResizeWidth() {
		// With auto-resize the width fits the text exactly and may shrink; without it the box only
		// grows. A default width of 72 with a current width of 100 gives 72 with auto-resize and
		// 100 without.
		return getAutoResize() ? getDefaultWidth() : Math.max(getDefaultWidth(), getWidth());
	}

	public double getResizeHeight() {
		return getAutoResize() ? getDefaultHeight() : Math.max(getDefaultHeight(), getHeight());
	}

	/**
	 * 大きさを文字に合わせます。中心を保つ図要素は中心を保ち、付いているクライアントを動かします。
	 */
	@Override
	public void resize() {
		// When suppressResize is set, neither the size nor the clients change.
		if (suppressResize) {
			return;
		}
		// The old rectangle is taken before the size changes, so keepCenter and
		// adjustAttachedClients can compare against it.
		Rectangle2d oldRect = getRect();
		Rectangle2d r = getResizeRect();
		setSize(r.width, r.height);
		if (shouldKeepCenter()) {
			keepCenter(oldRect);
		}
		adjustAttachedClients(oldRect, getRect());
	}

	/**
	 * 幅は今のまま、高さだけ文字に合わせます。
	 */
	@Override
	public void resizeWithAutoHeight() {
		Rectangle2d oldRect = getRect();
		setHeight(Math.max(getDefaultHeight(), getMinHeight()));
		adjustAttachedClients(oldRect, getRect());
	}

	/**
	 * 高さは今のまま、幅だけ文字に合わせます。
	 */
	@Override
	public void resizeWithAutoWidth() {
		Rectangle2d oldRect = getRect();
		setWidth(Math.max(getDefaultWidth(), getMinWidth()));
		adjustAttachedClients(oldRect, getRect());
	}

	/**
	 * 今の大きさのまま oldRect と中心が同じになる位置に移します。
	 */
	@Override
	public void keepCenter(Rectangle2d oldRect) {
		setLocation(getKeepCenterLocation(oldRect));
	}

	/**
	 * 辺の上に付いているクライアント（ポートなど矩形の図要素）を、辺の移動に合わせて動かします。
	 */
	@Override
	public void adjustAttachedClients(Rectangle2d oldRect, Rectangle2d newRect) {
		// If the rectangle did not change, no client needs to move.
		if (oldRect.equals(newRect)) {
			return;
		}
		for (Iterator it = new ArrayList(getClients()).iterator(); it.hasNext();) {
			Object o = it.next();
			// Relation lines, elements that are not rectangles and elements placed inside this one
			// are skipped; only elements sitting on an edge follow it.
			if (!(o instanceof IRectPresentation) || o instanceof IBinaryRelationPresentation) {
				continue;
			}
			IRectPresentation c = (IRectPresentation) o;
			if (c.getContainer() == this) {
				continue;
			}
			Rectangle2d cr = c.getRect();
			double dx = 0;
			double dy = 0;
			// A client counts as on an edge when its centre lies within LINE_TOLERANCE of that
			// edge. Example: a box at x 0..100 grown to 0..130 moves a port centred at x 100 by
			// 30, and a port at x 0 by 0.
			if (onEdge(cr.getCenterX(), oldRect.getMaxX())) {
				dx = newRect.getMaxX() - oldRect.getMaxX();
			} else if (onEdge(cr.getCenterX(), oldRect.getMinX())) {
				dx = newRect.getMinX() - oldRect.getMinX();
			}
			if (onEdge(cr.getCenterY(), oldRect.getMaxY())) {
				dy = newRect.getMaxY() - oldRect.getMaxY();
			} else if (onEdge(cr.getCenterY(), oldRect.getMinY())) {
				dy = newRect.getMinY() - oldRect.getMinY();
			}
			if (dx != 0 || dy != 0) {
				c.move(new Vec2d(dx, dy));
			}
		}
	}

	private static boolean onEdge(double v, double edge) {
		return Math.abs(v - edge) <= LINE_TOLERANCE;
	}

	// ---- limits for manual resize ----

	@Override
	public double getMaxResizeRightWidth() {
		// No upper limit is placed on manual growth in any direction.
		return Double.MAX_VALUE;
	}

	@Override
	public double getMaxResizeDownHeight() {
		return Double.MAX_VALUE;
	}

	@Override
	public double getMaxResizeLeftWidth() {
		return Double.MAX_VALUE;
	}

	@Override
	public double getMaxResizeUpHeight() {
		return Double.MAX_VALUE;
	}

	/**
	 * 右へ縮めるときの最小幅（文字が入る幅）。
	 */
	@Override
	public double getMinResizeRightWidth() {
		// Manual shrinking stops at the size the text needs.
		return getDefaultWidth();
	}

	@Override
	public double getMinResizeLeftWidth() {
		return getDefaultWidth();
	}

	@Override
	public double getMinResizeDownHeight() {
		return getDefaultHeight();
	}

	@Override
	public double getMinResizeUpHeight() {
		return getDefaultHeight();
	}

	// ---- visibility and notation ----

	@Override
	public void setVisibility(boolean visibility) {
		setChanged();
		this.visibility = visibility;
	}

	@Override
	public boolean getVisibility() {
		return visibility;
	}

	@Override
	public boolean isVisible() {
		return visibility;
	}

	@Override
	public boolean isNormalIconDisp() {
		return getNotationType() == NOTATION_ICON;
	}

	@Override
	public boolean isCustomIconDisp() {
		return getNotationType() == NOTATION_CUSTOMIZED_ICON && isValidIcon();
	}

	@Override
	public boolean isIconDisp() {
		return isNormalIconDisp() || isCustomIconDisp();
	}

	/**
	 * 名前をアイコンの外に出す記法かどうか（カスタムアイコン）。
	 */
	@Override
	public boolean isOuterNameIconDisp() {
		return isCustomIconDisp();
	}

	/**
	 * 中にある図要素（サブ要素）を自分より前面にします。
	 */
	public void updateSubElementDepth() {
		// Only elements that also act as containers have sub-elements to reorder.
		if (!(this instanceof PresentationContainer)) {
			return;
		}
		List subs = ((PresentationContainer) this).getAllSubElements();
		for (Iterator it = new ArrayList(subs).iterator(); it.hasNext();) {
			Object o = it.next();
			// Same rule as updateClientDepth: a sub-element at this depth or behind it goes to
			// depth - 1, and its own setDepth then cascades to its clients.
			if (o instanceof IJomtPresentation && ((IJomtPresentation) o).getDepth() >= getDepth()) {
				((IJomtPresentation) o).setDepth(getDepth() - 1);
			}
		}
	}

	// ---- StateEditable, clone, attributes ----

	@Override
	public void storeState(Hashtable state) {
		super.storeState(state);
		if (label != null) {
			state.put("label", label);
		}
		state.put("doAutoResize", Boolean.valueOf(doAutoResize));
		state.put("visibility", Boolean.valueOf(visibility));
		state.put("pathVisibility", Integer.valueOf(pathVisibility));
		state.put("labelFontHeight", Double.valueOf(labelFontHeight));
	}

	@Override
	public void restoreState(Hashtable state) {
		super.restoreState(state);
		Object v;
		// A missing key leaves the current value in place, unlike the container links in the base
		// class, which are cleared.
		if ((v = state.get("label")) != null) {
			label = (String) v;
		}
		if ((v = state.get("doAutoResize")) != null) {
			doAutoResize = ((Boolean) v).booleanValue();
		}
		if ((v = state.get("visibility")) != null) {
			visibility = ((Boolean) v).booleanValue();
		}
		if ((v = state.get("pathVisibility")) != null) {
			pathVisibility = ((Integer) v).intValue();
		}
		if ((v = state.get("labelFontHeight")) != null) {
			labelFontHeight = ((Double) v).doubleValue();
		}
	}

	@Override
	public boolean attributesEqual(UPresentation p) {
		if (!(p instanceof LabelPresentation)) {
			return false;
		}
		LabelPresentation o = (LabelPresentation) p;
		// Label text and labelFontHeight are not compared; only the resize, visibility and path
		// settings are, plus the base attributes.
		if (doAutoResize != o.doAutoResize || visibility != o.visibility
				|| pathVisibility != o.pathVisibility) {
			return false;
		}
		return super.attributesEqual(p);
	}

	@Override
	public void attributesCopy(UPresentation p) {
		super.attributesCopy(p);
		if (p instanceof LabelPresentation) {
			LabelPresentation o = (LabelPresentation) p;
			// The label text itself is not copied.
			doAutoResize = o.doAutoResize;
			visibility = o.visibility;
			pathVisibility = o.pathVisibility;
		}
	}
}
