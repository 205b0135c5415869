/*
 * Reads and writes diagram styling as string values in the style map of an IStyleMapOwner, under
 * the key constants declared here. Plain getters read only the owner's own map. The WithAuto
 * getters delegate to the owner's getValueStringWithAuto, which supplies the fallback chain.
 * Colors are written with ColorValue.toConfigValue and read with AwtColorValue.parse. Fonts are
 * put together from separate name, style and size keys, and setters remove a key when given null.
 * Further helpers clear per-element sub-item colors and build font color targets from a selection.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.jomt.jutil.JFont;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramElementView;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AwtColorValue;
import unnamed.ColorValue;
import unnamed.DiagramElement;

/**
 * スタイルマップの値の読み書き。値は文字列で持ち、色は "#RRGGBBAA" の形です。
 * 図とモデルもスタイルマップを持ちます（IStyleMapOwner）。"WithAuto" の付く読み出しは、要素に値が無いか "auto" のとき図・プロジェクト・システムの既定値を
 * 使います。
 */
public class StyleSupport {

	public static final String LINE_COLOR = "line.color";

	public static final String FILL_COLOR = "fill.color";

	public static final String FONT_COLOR = "font.color";

	public static final String FONT_COLOR_SUBITEM = "font.color.subitem";

	public static final String LINE_TYPE = "line.type";

	public static final String LINE_SHAPE = "line.shape";

	public static final String LINE_WIDTH = "line.width";

	public static final String LINE_JUMP = "line.jump";

	public static final String LINE_ARROW_TYPE = "line.arrow.type";

	/** 文字・矩形の形（"border_none", "oval" など） */
	public static final String SHAPE = "shape";

	public static final String FONT = "font";

	public static final String FONT_NAME = "font.name";

	public static final String FONT_STYLE = "font.style";

	public static final String FONT_SIZE = "font.size";

	public static final String FONT_UNDERLINED = "font.underlined";

	public static final String FONT_STRUCKTHROUGH = "font.struckthrough";

	/** 操作・メッセージの引数の方向（in/out）を表示するか */
	public static final String OPERATION_PARAMETER_DIRECTION_VISIBILITY =
			"operation.parameter_direction_visibility";

	private StyleSupport() {
	}

	// ---- plain values ----

	/**
	 * 要素自身の値（無ければ null）。
	 */
	public static String getValueString(IStyleMapOwner owner, String key) {
		return owner.getStyleMapFromKey(key);
	}

	/**
	 * 要素・図・プロジェクト・システムの順に探した値。
	 */
	public static String getValueStringWithAuto(IStyleMapOwner owner, String key) {
		return owner.getValueStringWithAuto(key);
	}

	/**
	 * 値が "true" なら true（無ければ false）。
	 */
	public static boolean getValueBoolean(IStyleMapOwner owner, String key) {
		// Boolean.valueOf ignores case and is false for null or any other text, so "TRUE" gives
		// true and "yes" gives false.
		return Boolean.valueOf(owner.getStyleMapFromKey(key)).booleanValue();
	}

	/**
	 * 整数の値。無いか整数でなければ -1。
	 */
	public static int getValueInteger(IStyleMapOwner owner, String key) {
		return toInt(owner.getStyleMapFromKey(key));
	}

	/**
	 * Shared by the integer readers. The text is trimmed first, so " 3 " gives 3, while "3.5" or
	 * null gives -1. A stored -1 cannot be told apart from a missing value.
	 */
	private static int toInt(String v) {
		if (v == null) {
			return -1;
		}
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * 値を設定します（変更を記録し、変更ありの印を付けます）。value が null なら値を消します。
	 */
	public static void setValueWithSetChanged(IStyleMapOwner owner, String key, String value) {
		// Removing the key, rather than storing an empty value, lets WithAuto reads fall back to
		// the diagram, project or system default again.
		if (value == null) {
			owner.removeStyleMap(key);
		} else {
			owner.addStyleMap(key, value);
		}
	}

	// ---- colors ----

	public static void setLineColor(IStyleMapOwner owner, ColorValue color) {
		setValueWithSetChanged(owner, LINE_COLOR, color == null ? null : color.toConfigValue());
	}

	/**
	 * キー key の色を設定します。color が null なら値を消します。
	 */
	public static void setValueCColor(IStyleMapOwner owner, ColorValue color, String key) {
		setValueWithSetChanged(owner, key, color == null ? null : color.toConfigValue());
	}

	public static ColorValue getLineColor(IStyleMapOwner owner) {
		return AwtColorValue.parse(owner.getStyleMapFromKey(LINE_COLOR));
	}

	public static ColorValue getLineColorWithAuto(IStyleMapOwner owner) {
		return AwtColorValue.parse(owner.getValueStringWithAuto(LINE_COLOR));
	}

	public static void setBodyColor(IStyleMapOwner owner, ColorValue color) {
		setValueWithSetChanged(owner, FILL_COLOR, color == null ? null : color.toConfigValue());
	}

	public static ColorValue getBodyColor(IStyleMapOwner owner) {
		return AwtColorValue.parse(owner.getStyleMapFromKey(FILL_COLOR));
	}

	public static ColorValue getBodyColorWithAuto(IStyleMapOwner owner) {
		return AwtColorValue.parse(owner.getValueStringWithAuto(FILL_COLOR));
	}

	public static ColorValue getFontColorWithAuto(IStyleMapOwner owner) {
		return AwtColorValue.parse(owner.getValueStringWithAuto(FONT_COLOR));
	}

	/**
	 * サブ項目 element のフォント色。element 別の値、サブ項目全体の値、名前のフォント色の順に探します。
	 */
	public static ColorValue getSubItemFontColorWithAuto(IStyleMapOwner owner, UElement element) {
		// Lookup order: first "font.color.subitem.<id>" for this element, then the plain
		// "font.color.subitem" key, both on the owner only, and last the auto-resolved name font
		// color. A null element skips the first step.
		String v = element == null ? null
				: owner.getStyleMapFromKey(FONT_COLOR_SUBITEM + "." + element.getId());
		if (v == null) {
			v = owner.getStyleMapFromKey(FONT_COLOR_SUBITEM);
		}
		if (v == null) {
			v = owner.getValueStringWithAuto(FONT_COLOR);
		}
		return AwtColorValue.parse(v);
	}

	/**
	 * 削除される要素 element のサブ項目別の値を、element を持つ要素（属性・操作ならその分類子、
	 * それ以外は名前空間）とその上の要素の図要素から消します。
	 */
	public static void clearSubItemIdInStyleMap(Object element) {
		if (!(element instanceof UModelElement)) {
			return;
		}
		UModelElement e = (UModelElement) element;
		// This is the same key form that getSubItemFontColorWithAuto reads for a single element.
		String key = FONT_COLOR_SUBITEM + "." + e.getId();
		UModelElement owner = e instanceof UFeature ? ((UFeature) e).getOwner() : e.getNamespace();
		// Climbs through each enclosing namespace until null, so presentations of outer packages
		// lose the key as well.
		for (; owner != null; owner = owner.getNamespace()) {
			// Iterates over a copy of the presentation list, so changes made to that list during
			// removal do not affect the loop.
			for (Iterator it = new ArrayList(owner.getPresentations()).iterator(); it.hasNext();) {
				Object p = it.next();
				if (p instanceof IUPresentation) {
					((IUPresentation) p).removeStyleMap(key);
				}
			}
		}
	}

	/**
	 * 文字色を変える対象を、選択されたもの (プレゼンテーション、モデルとプレゼンテーションの組) から作ります。
	 * 図要素の中の項目 (属性など) は項目だけを、図要素そのものは名前と項目を変える対象になります。
	 *
	 * @param selection 図の選択
	 * @return 項目は DiagramElementView、図要素は DiagramElement (ユーザオブジェクトは組) の一覧
	 */
	public static List getTargetsForFontColor(Object[] selection) {
		List targets = new ArrayList();
		for (int i = 0; i < selection.length; i++) {
			// The sub-item test must come before the plain PresentationHolder branch, which would
			// also match a sub-item. The holder is kept as the view's user object.
			if (selection[i] instanceof PresentationHolder
					&& JomtUtilities.isSubItem((PresentationHolder) selection[i])) {
				DiagramElement item = new DiagramElementView(((PresentationHolder) selection[i]).getPresentation());
				item.setUserObject(selection[i]);
				targets.add(item);
			} else if (selection[i] instanceof PresentationHolder) {
				targets.add(new DiagramElement(((PresentationHolder) selection[i]).getPresentation()));
			} else if (selection[i] instanceof IUPresentation) {
				// Selected objects of any other type are skipped.
				targets.add(new DiagramElement((IUPresentation) selection[i]));
			}
		}
		return targets;
	}

	// ---- lines ----

	public static String getLineTypeWithAuto(IStyleMapOwner owner) {
		return owner.getValueStringWithAuto(LINE_TYPE);
	}

	public static String getLineShapeWithAuto(IStyleMapOwner owner) {
		return owner.getValueStringWithAuto(LINE_SHAPE);
	}

	/**
	 * 線の太さ。無いか整数でなければ -1。
	 */
	public static int getLineWidthWithAuto(IStyleMapOwner owner) {
		return toInt(owner.getValueStringWithAuto(LINE_WIDTH));
	}

	public static String getLineJumpValue(IStyleMapOwner owner) {
		return owner.getValueStringWithAuto(LINE_JUMP);
	}

	public static String getLineArrowTypeWithAuto(IStyleMapOwner owner) {
		return owner.getValueStringWithAuto(LINE_ARROW_TYPE);
	}

	public static void setLineArrowStyle(IStyleMapOwner owner, String value) {
		setValueWithSetChanged(owner, LINE_ARROW_TYPE, value);
	}

	/**
	 * 要素自身の値を見ずに、図・プロジェクト・システムの順に探した既定値。
	 */
	public static String getDefaultStyleFromDiagramOrProjectOrSystem(IStyleMapOwner owner, String key) {
		// Follows the same chain as getValueStringWithAuto but without the element's own value.
		// "auto" at the diagram or project level counts as unset. The system value is returned as
		// it is.
		String v = owner.getDefaultStyleFromDiagram(key);
		if (v != null && !JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation.AUTO.equals(v)) {
			return v;
		}
		v = owner.getDefaultStyleFromProject(owner.getProject(), key);
		if (v != null && !JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation.AUTO.equals(v)) {
			return v;
		}
		return owner.getDefaultStyleFromSystem(key);
	}

	// ---- fonts ----

	/**
	 * 要素・図・プロジェクト・システムの順に探したフォント。名前・スタイル・大きさが無ければ
	 * "Dialog"、"PLAIN"、12 を使います。
	 */
	public static JFont getJFontWithAuto(IStyleMapOwner owner) {
		// Each part falls back on its own. A null or empty name gives "Dialog". A missing or
		// non-positive size, including the -1 from toInt, gives 12. Underline and strike-through
		// are off unless the value reads as "true".
		String name = owner.getValueStringWithAuto(FONT_NAME);
		String style = toFontStyleName(owner.getValueStringWithAuto(FONT_STYLE));
		int size = toInt(owner.getValueStringWithAuto(FONT_SIZE));
		JFont font = new JFont(name == null || name.length() == 0 ? "Dialog" : name, style,
				size <= 0 ? 12 : size);
		font.setUnderlined(Boolean.valueOf(owner.getValueStringWithAuto(FONT_UNDERLINED)).booleanValue());
		font.setStruckThrough(
				Boolean.valueOf(owner.getValueStringWithAuto(FONT_STRUCKTHROUGH)).booleanValue());
		return font;
	}

	/**
	 * フォントのスタイルを名前（PLAIN, BOLD, ITALIC, BOLDITALIC）にします。数なら java.awt.Font の値として読みます。
	 */
	private static String toFontStyleName(String v) {
		if (v == null || v.trim().length() == 0) {
			return "PLAIN";
		}
		// A name such as "bold" parses to -1 and comes back trimmed and upper-cased, as "BOLD".
		int n = toInt(v);
		if (n < 0) {
			return v.trim().toUpperCase();
		}
		// Numbers are read as AWT style bits: 3 (BOLD|ITALIC) gives "BOLDITALIC", 1 gives "BOLD",
		// 2 gives "ITALIC" and 0 gives "PLAIN".
		boolean bold = (n & java.awt.Font.BOLD) != 0;
		boolean italic = (n & java.awt.Font.ITALIC) != 0;
		return bold && italic ? "BOLDITALIC" : bold ? "BOLD" : italic ? "ITALIC" : "PLAIN";
	}

	/**
	 * プロジェクトの既定のフォントを "名前,スタイル,大きさ" の形でプロジェクト（ルートモデル）に持たせます。
	 */
	public static void setJFontAsProjectDefault(UModel project, JFont font) {
		if (project == null) {
			return;
		}
		// The stored text is whatever font.toString gives. A null font removes the project's font
		// key.
		setValueWithSetChanged(project, FONT, font == null ? null : font.toString());
	}

	// ---- shapes ----

	/**
	 * 文字・矩形の形（要素・図・プロジェクト・システムの順に探した値）。
	 */
	public static String getShapeWithAuto(IStyleMapOwner owner) {
		return owner.getValueStringWithAuto(SHAPE);
	}

	/**
	 * 矩形の図要素の形（"oval" なら楕円で描きます）。
	 */
	public static String getRectTypeWithAuto(IRectPresentation rect) {
		// Rectangles use the same shape key as text elements, with the same fallback chain.
		return getShapeWithAuto(rect);
	}

	/**
	 * 塗りつぶすかどうかの印を持つ矩形（比較用の矩形）に印を付けます。塗り色は setBodyColor で付けます。
	 */
	public static void setFilledColor(IRectPresentation rect, boolean filled) {
		// Rectangles of any other type are left as they are.
		if (rect instanceof ICompareTempRectPresentation) {
			((ICompareTempRectPresentation) rect).setFilled(filled);
		}
	}

	// ---- operations ----

	/**
	 * 引数の方向を表示するか（値が無ければ表示しない）。
	 */
	public static boolean getOperationParameterDirectionVisibility(IStyleMapOwner owner) {
		return getValueBoolean(owner, OPERATION_PARAMETER_DIRECTION_VISIBILITY);
	}

	public static void setOperationParameterDirectionVisibility(IStyleMapOwner owner,
			boolean visibility) {
		// Stored as "true" or "false", which getValueBoolean reads back.
		setValueWithSetChanged(owner, OPERATION_PARAMETER_DIRECTION_VISIBILITY,
				String.valueOf(visibility));
	}
}
