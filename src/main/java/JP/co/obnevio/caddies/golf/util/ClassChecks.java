/*
 * Static helpers for shallow list copies, splitting strings into token lists, null-tolerant
 * instance checks and text measurement with a Font. The measuring methods use a Graphics2D's
 * render context when one is given, and otherwise a shared anti-aliased, fractional-metrics
 * context.
 */
package JP.co.obnevio.caddies.golf.util;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * リストの複製, 文字列の分割, 型の判定, 文字列の大きさの計測などの小さな道具.
 */
public final class ClassChecks {

	/** 描画先のないときに使う計測の文脈 (アンチエイリアスと小数の幅). */
	private static final FontRenderContext DEFAULT_FRC = new FontRenderContext(null, true, true);

	private ClassChecks() {
	}

	/**
	 * リストの浅い複製 (ArrayList). null なら null.
	 */
	public static List copyList(List list) {
		return list == null ? null : new ArrayList(list);
	}

	/**
	 * 区切り文字で分けた語のリスト. 空の語は含まない.
	 */
	public static List<String> splitToList(String text, String delimiters) {
		List<String> result = new ArrayList<String>();
		// Each character of delimiters is a separator and runs of separators are skipped, so
		// "a,,b" with "," gives [a, b].
		StringTokenizer tokenizer = new StringTokenizer(text, delimiters);
		while (tokenizer.hasMoreTokens()) {
			result.add(tokenizer.nextToken());
		}
		return result;
	}

	/**
	 * obj が type のインスタンスか (null なら false).
	 */
	public static boolean isInstance(Object obj, Class type) {
		// Class.isInstance already returns false for null, so no separate null check is needed.
		return type.isInstance(obj);
	}

	/**
	 * 描画先によらない文字列の幅 (画素).
	 */
	public static double getStringWidth(Font font, String str) {
		// The width comes only from the font and the shared context, so it may differ slightly
		// from what a given Graphics2D measures.
		return font.getStringBounds(str, DEFAULT_FRC).getWidth();
	}

	/**
	 * 描画先での文字列の幅 (画素).
	 */
	public static double getStringWidthOn(Graphics2D graphics, Font font, String str) {
		return font.getStringBounds(str, graphics.getFontRenderContext()).getWidth();
	}

	/**
	 * 文字列の行の高さ (画素). graphics が null なら描画先によらない値.
	 */
	public static double getStringHeight(Graphics2D graphics, Font font, String str) {
		FontRenderContext frc = graphics != null ? graphics.getFontRenderContext() : DEFAULT_FRC;
		return font.getLineMetrics(str, frc).getHeight();
	}
}
