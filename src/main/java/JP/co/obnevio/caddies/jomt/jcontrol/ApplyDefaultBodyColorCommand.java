/*
 * Body-colour version of the default-colour checkbox command. It applies the checkbox state to
 * ColorUtil, mirrors it on the menu manager's body-colour item, and, when the parent allows
 * storing, saves the value under "apply_default_body_color".
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ColorUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingManagementViewPeer;

/**
 * JCheckBoxMenuItemからデフォルトのボディカラーの適用を設定するコマンド
 * 
 */
public class ApplyDefaultBodyColorCommand extends ApplyDefaultColorCommand {

    /**
     * デフォルトのボディカラーを適用します。
     */
    @Override
    protected void applyDefault() {
        ColorUtil.setApplyDefaultBodyColor(menuItem.getState());
    }

    /**
     * デフォルトのボディカラーの適用の可否を設定します。
     */
    @Override
    protected void persistState() {
        try {
            // Any exception from the menu manager is caught, so execute still reaches the storing
            // step.
            AppContext.applicationContext.getMenuManager()
                    .setItemState(
                            SwingManagementViewPeer.APPLY_DEFAULT_BODY_COLOR, menuItem
                                    .getState());
        } catch (Exception e) {
        }
    }

    /**
     * デフォルトのボディカラーの適用の可否を保存します。
     */
    @Override
    protected void storeSetting() {
        // Saves the flag as read back from ColorUtil rather than the checkbox state.
        settings.setBoolean("apply_default_body_color", ColorUtil
                .shouldApplyDefaultBodyColor());
    }

}
