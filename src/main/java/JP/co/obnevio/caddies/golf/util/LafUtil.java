/*
 * Answers look-and-feel questions by inspecting UIManager's current look and feel. It checks for
 * FlatLaf and IntelliJ theme look and feels and reads FlatLaf's own dark flag. It treats explicit
 * button and panel backgrounds as needed whenever FlatLaf is active.
 */
package JP.co.obnevio.caddies.golf.util;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.IntelliJTheme;

/**
 * 現在のルックアンドフィールについての判定.
 */
public final class LafUtil {

	private LafUtil() {
	}

	/**
	 * FlatLaf (テーマを含む) を使っているか.
	 */
	public static boolean isFlatLaf() {
		return UIManager.getLookAndFeel() instanceof FlatLaf;
	}

	/**
	 * 利用者が選んだテーマ (IntelliJ テーマ) を使っているか.
	 */
	public static boolean isCustomTheme() {
		return UIManager.getLookAndFeel() instanceof IntelliJTheme.ThemeLaf;
	}

	/**
	 * 暗い色のテーマを使っているか.
	 */
	public static boolean isDarkTheme() {
		LookAndFeel laf = UIManager.getLookAndFeel();
		// A look and feel that is not FlatLaf always counts as light.
		return laf instanceof FlatLaf && ((FlatLaf) laf).isDark();
	}

	/**
	 * ボタンに UIManager のボタン背景色を明示する必要があるか (フラットな表示のとき).
	 */
	public static boolean isButtonBackgroundNeeded() {
		return isFlatLaf();
	}

	/**
	 * パネルに UIManager のパネル背景色を明示する必要があるか (フラットな表示のとき).
	 */
	public static boolean isPanelBackgroundNeeded() {
		return isFlatLaf();
	}
}
