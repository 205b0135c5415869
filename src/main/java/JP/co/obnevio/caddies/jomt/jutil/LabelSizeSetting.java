/*
 * Reads the per-kind default size preferences for a new diagram element and keeps whether that
 * size is fixed and which width and height to use. The constructor builds the preference key from
 * the element's class name through getKind, reads the three values once and stores the results in
 * final fields, so the getters only return what was computed then.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

/**
 * 新しく作る図要素の既定の大きさの設定 (ユーザ設定 "default_size.&lt;種類&gt;.default_use",
 * "default_size.&lt;種類&gt;.default_width", "default_size.&lt;種類&gt;.default_height")。
 * <p>
 * 種類は図要素のクラス名から "Presentation" を除き、単語を "_" でつないだ小文字の名前です
 * (NotePresentation なら "note"、StateInvariantPresentation なら "state_invariant")。
 * 設定が有効で幅と高さが正の値なら、その大きさに固定します。
 */
public class LabelSizeSetting {

	private static final String PREFIX = "default_size.";

	private final double width;

	private final double height;

	private final boolean fixedSize;

	/**
	 * 図要素の種類の設定を読みます。
	 *
	 * @param label 新しく作る図要素
	 */
	public LabelSizeSetting(ILabelPresentation label) {
		String kind = getKind(label);
		boolean use = false;
		double w = 0;
		double h = 0;
		// Without preferences, use stays false and both sizes stay 0, so the element is not fixed
		// and its minimum size is used.
		if (AppContext.preferences != null) {
			use = AppContext.preferences.getBoolean(PREFIX + kind + ".default_use");
			w = AppContext.preferences.getDouble(PREFIX + kind + ".default_width");
			h = AppContext.preferences.getDouble(PREFIX + kind + ".default_height");
		}
		// The size is fixed only when it is enabled and both sizes are positive; e.g. use true,
		// width 120 and height 0 gives not fixed.
		this.fixedSize = use && w > 0 && h > 0;
		// The size is clamped to the element's minimum even when it is not fixed; e.g. a
		// preference of 0 with a minimum of 40 gives 40.
		this.width = Math.max(w, label.getMinWidth());
		this.height = Math.max(h, label.getMinHeight());
	}

	/**
	 * 設定のキーに使う図要素の種類の名前。
	 *
	 * @param label 図要素
	 * @return 種類の名前 (例: "state_invariant")
	 */
	static String getKind(ILabelPresentation label) {
		String name = label.getClass().getSimpleName();
		if (name.endsWith("Presentation")) {
			name = name.substring(0, name.length() - "Presentation".length());
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// The i > 0 test keeps a leading capital from producing a leading underscore; every
			// later capital starts a new word, so consecutive capitals each get their own
			// underscore.
			if (Character.isUpperCase(c) && i > 0) {
				sb.append('_');
			}
			sb.append(Character.toLowerCase(c));
		}
		return sb.toString();
	}

	/**
	 * @return 既定の大きさに固定するなら true
	 */
	public boolean isFixedSize() {
		return fixedSize;
	}

	/**
	 * @return 既定の幅 (図要素の最小の幅を下回らない)
	 */
	public double getWidth() {
		return width;
	}

	/**
	 * @return 既定の高さ (図要素の最小の高さを下回らない)
	 */
	public double getHeight() {
		return height;
	}
}
