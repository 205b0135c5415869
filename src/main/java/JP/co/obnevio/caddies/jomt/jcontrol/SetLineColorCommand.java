/*
 * Line-color variant of SetColorCommand. It switches on lineColorMode and overrides the color
 * hooks, so the chosen color is applied through the management view peer and, when storing is
 * allowed, saved as the default line color. Presentation filtering is turned off. Both view
 * updates ignore any exception from the view lookup or the peer call.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ColorUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingManagementViewPeer;

import unnamed.ColorActionListener;
import unnamed.ColorValue;

/**
 * 直線・矢印の線の色を変更するコマンドです。
 */
public class SetLineColorCommand extends SetColorCommand {

	/**
	 * 直線・矢印の線の色を変更するコマンドを生成します。
	 */
	public SetLineColorCommand() {
		// lineColorMode is an inherited field, set here before any method of the command can run.
		lineColorMode = true;
	}

	//===============================================================
	// Template Method Implimentations.
	//===============================================================

	/**
	 * superclassのSetColorCommand#filterPresentationsの処理をスキップします。
	 */
	@Override
	protected void filterPresentations() {
		// Nothing to do.
	}

	/**
	 * superclassのSetColorCommand#applyColorActionに対して、直線・矢印の線の色を指定する
	 * ColorActionListenerを引数に設定します。
	 *
	 * @param lineColorActionListener ColorActionListenerを継承した直線・矢印の線の色を
	 * 変更するための要素を渡します。
	 */
	@Override
	protected void applyColorAction(final ColorActionListener lineColorActionListener) {
		try {
			 // The listener is passed to the peer together with
			 // ColorUtil.shouldApplyDefaultLineColor. Any exception from the lookup chain or from
			 // the call is ignored.
			 AppContext.applicationContext.getManagementView().getPeer().applyColor(
					 lineColorActionListener,ColorUtil.shouldApplyDefaultLineColor());
		}
		catch (final Exception ignore) {
		}
	}

	/**
	 * superclassのSetColorCommand#applyBodyColorToViewに対して、SwingManagementViewPeer
	 * クラスのリスナーを渡します。
	 */
	@Override
	protected void applyBodyColorToView() {
		try {
			 // Only the button named by SwingManagementViewPeer.setLineColorButtonName is updated,
			 // and the same ColorUtil flag decides its opaque state.
			 AppContext.applicationContext.getManagementView().getPeer().setButtonOpaqueByName(
					 SwingManagementViewPeer.setLineColorButtonName,ColorUtil.shouldApplyDefaultLineColor());
		}
		catch (final Exception ignore) {
		}
	}

	/**
	 * superclassのSetColorCommand#applyDefaultBodyColorに対して、ColorUtilクラスの
	 * setDefaultLineColorメソッドを経由して直線・矢印の線の色を設定します。
	 * また、ColorUtilクラスの設定をもとにConfigReaderクラスインスタンスのsetColorメソッド
	 * を経由して線の色を保存します。(default_line_color)
	 *
	 * @param color 直線・矢印に設定する色を渡します。
	 */
	@Override
	protected void applyDefaultBodyColor(final ColorValue color) {
		ColorUtil.setDefaultLineColor(color);
		// The in-memory default is always updated. The preference key default_line_color is
		// written only when ColorUtil.shouldStoreDefaultColor returns true.
		if (ColorUtil.shouldStoreDefaultColor()) {
			AppContext.preferences.setColor(
					"default_line_color", color.toConfigValue());
		}
	}
}
