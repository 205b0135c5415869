/*
 * Finds the installed look and feel whose display name equals the argument and passes its class
 * name to the view manager. An unknown or null name, or an exception from the switch, sets FAILED.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import javax.swing.UIManager;

/**
 * 表示 &gt; ルック・アンド・フィールの項目 ("ChangeLookAndFeel%" に続けた外観の名前) で選ばれた外観に
 * 切り替えるコマンド。ビューの管理がウィンドウに当て直し、設定に保存します。
 */
public class ChangeLookAndFeelCommand extends BaseCommand {

    @Override
    public void execute() {
        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
            if (info.getName().equals(argument)) {
                try {
                    AppContext.viewManager.setLookAndFeel(info.getClassName());
                } catch (Exception e) {
                    setStatus(FAILED);
                    ErrorReporter.showException(e);
                }
                // Only the first matching name is tried, whether or not the switch succeeds.
                return;
            }
        }
        setStatus(FAILED);
    }
}
