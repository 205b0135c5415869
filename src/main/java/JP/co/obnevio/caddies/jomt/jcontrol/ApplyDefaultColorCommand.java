/*
 * Template for checkbox menu commands that switch on or off the use of a default colour. execute
 * accepts only events from a JCheckBoxMenuItem and stores that item in menuItem. It then calls
 * applyDefault and persistState, and calls storeSetting only when
 * ColorUtil.shouldStoreApplyDefaultColor returns true. Subclasses read menuItem in each hook.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ColorUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;

import javax.swing.JCheckBoxMenuItem;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * JCheckBoxMenuItemからデフォルトカラーの適用を設定するコマンド
 * 
 */
public abstract class ApplyDefaultColorCommand extends BaseCommand {

    /**
     * Captured from AppContext.preferences when the command is created; storeSetting writes
     * through it.
     */
    protected PreferenceStore settings = AppContext.preferences;

    protected JCheckBoxMenuItem menuItem;

    /**
     * メニューアイテムからデフォルトカラー適用可否を照会します。
     */
    @Override
    public void execute() {
        // Events from any other source are ignored, and menuItem keeps its previous value.
        if (!(event.getSource() instanceof JCheckBoxMenuItem)) {
            return;
        }
        // Must be assigned before the hooks run, because each hook reads menuItem.
        menuItem = (JCheckBoxMenuItem) event.getSource();

        applyDefault();
        persistState();

        // When storing is turned off, the change is still applied and mirrored on the menu, but it
        // is not written to settings.
        if (!ColorUtil.shouldStoreApplyDefaultColor()) {
            return;
        }
        storeSetting();
    }

    /**
     * デフォルトカラーの適用を実行します。
     */
    protected abstract void applyDefault();

    /**
     * デフォルトカラーの適用状態を設定します。
     */
    protected abstract void persistState();

    /**
     * デフォルトカラーの適用の可否を保存します。
     */
    protected abstract void storeSetting();
}
