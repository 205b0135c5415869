package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

/**
 * 現在の図エディタのモードを、引数のモード名 ("SetMode%CreateUsageMode" の CreateUsageMode) のモードにするコマンド。
 * モードは {@link DiagramModeManager} が名前から作ります。既定のモード名 (製品の設定
 * jude.default_selection_command_manager) なら図エディタの通常の操作に戻ります。
 */
public class SetModeCommand extends BaseCommand {

    /**
     * 図エディタが開いていなければ何もしません。
     */
    @Override
    public void execute() {
        if (AppContext.applicationContext == null || AppContext.applicationContext.getCurrentDiagramView() == null) {
            setStatus(FAILED);
            return;
        }
        DiagramModeManager.getInstance().setMode(getArgument());
    }
}
