/*
 * Line-colour version of the default-colour checkbox command. It applies the checkbox state to
 * ColorUtil, mirrors it on the menu manager's line-colour item, and, when the parent allows
 * storing, saves the value under "apply_default_line_color".
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ColorUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingManagementViewPeer;

/**
 * JCheckBoxMenuItemからデフォルトの線カラーの適用を設定するコマンド
 * 
 */
public class ApplyDefaultLineColorCommand extends ApplyDefaultColorCommand {

    /**
     * デフォルトの線カラーを適用します。
     */
    @Override
    protected void applyDefault() {
        ColorUtil.setApplyDefaultLineColor(menuItem.getState());
    }

    /**
     * デフォルトの線カラーの適用の可否を設定します。
     */
    @Override
    protected void persistState() {
        try {
            // Any exception from the menu manager is caught, so execute still reaches the storing
            // step.
            AppContext.applicationContext.getMenuManager()
                    .setItemState(
                            SwingManagementViewPeer.APPLY_DEFAULT_LINE_COLOR, menuItem
                                    .getState());
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * デフォルトの線カラーの適用の可否を保存します。
     */
    @Override
    protected void storeSetting() {
        // Saves the flag as read back from ColorUtil rather than the checkbox state.
        settings.setBoolean("apply_default_line_color", ColorUtil
                .shouldApplyDefaultLineColor());
    }

}
