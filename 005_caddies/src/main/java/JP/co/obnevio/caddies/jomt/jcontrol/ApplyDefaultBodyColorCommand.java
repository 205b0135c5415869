/*
 * Copies the check state of the body-color menu item into ColorUtil and into the view settings
 * under the body-color key. When the base class allows it, the state is also saved to the
 * preference "apply_default_body_color".
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ColorUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingManagementViewPeer;

/**
 * 本体初期色適用コマンド
 *
 */
public class ApplyDefaultBodyColorCommand extends ApplyDefaultColorCommand {

	/**
	 * @see JP.co.obnevio.caddies.jomt.jcontrol.ApplyDefaultColorCommand#applyColor()
	 */
	@Override
	protected void applyColor() {
		// execute calls this before storePreference, so the value storePreference reads back from
		// ColorUtil equals this check state.
		ColorUtil.setApplyDefaultBodyColor(menuItem.getState());
	}

	/**
	 * @see JP.co.obnevio.caddies.jomt.jcontrol.ApplyDefaultColorCommand#persistColorState()
	 */
	@Override
	protected void persistColorState() {
		// Any exception from the view-settings put is caught and dropped, so execute still goes on
		// to the preference step.
		try {
			AppContext.applicationContext
					.getViewSettings().put(
							SwingManagementViewPeer.APPLY_DEFAULT_BODY_COLOR_KEY,
							menuItem.getState());
		} catch (Exception e) {
		}
	}

	/**
	 * @see JP.co.obnevio.caddies.jomt.jcontrol.ApplyDefaultColorCommand#storePreference()
	 */
	@Override
	protected void storePreference() {
		// 環境設定に保存
		settings.setBoolean("apply_default_body_color", ColorUtil.shouldApplyDefaultBodyColor());
	}
}
