/*
 * Base for commands that switch a default-color option from a checkbox menu item. execute keeps
 * the item, then calls the three hooks in a fixed order. The last hook runs only when ColorUtil
 * reports that the choice should be kept.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ColorUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;

import javax.swing.JCheckBoxMenuItem;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 初期色適用コマンド
 *
 */
public abstract class ApplyDefaultColorCommand extends BaseCommand {

	protected PreferenceStore settings = AppContext.preferences;

	/**
	 * Set by execute from the event source before any hook runs; each hook reads the item's state
	 * from here.
	 */
	protected JCheckBoxMenuItem menuItem;

	/**
	 * 設定変更
	 */
	@Override
	public void execute() {
		// Events from any other kind of source are ignored, and no hook runs.
		if (!(event.getSource() instanceof JCheckBoxMenuItem)) {
			return;
		}
		menuItem = (JCheckBoxMenuItem) event.getSource();

		// 表示状態を変更
		applyColor();

		// 表示状態を保存する
		persistColorState();

		// 保持しない場合は何もしない
		if (!ColorUtil.shouldStoreApplyDefaultColor()) {
			return;
		}

		// 環境設定に保存
		storePreference();
	}

	/**
	 * Applies color.
	 */
	protected abstract void applyColor();

	/**
	 * 表示状態を保存する。
	 */
	protected abstract void persistColorState();

	/**
	 * 状態を環境設定に保持する。
	 */
	protected abstract void storePreference();
}
