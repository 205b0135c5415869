package JP.co.obnevio.caddies.golf.util;

/**
 * 描画の全体設定.
 */
public final class DrawingFlags {

	/** 論理フォント (Dialog など) で描画してよいか. 画像の書き出し中は false にする. */
	public static boolean canDrawLogicalFont = true;

	private DrawingFlags() {
	}
}
