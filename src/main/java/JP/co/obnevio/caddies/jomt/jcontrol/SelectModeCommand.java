/*
 * Returns the current diagram editor to the mode named by the setting
 * jude.default_selection_command_manager, by making that name the argument and running
 * SetModeCommand.execute.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;

/**
 * 現在の図エディタを、道具として選んだモード (作成のモードなど) から既定のモード (製品の設定
 * jude.default_selection_command_manager の名前のモード、選択のモード) に戻すコマンド。
 * 図エディタで Escape キーを離したときに {@link DiagramEscapseKeyCommand} がこの名前で実行します。
 */
public class SelectModeCommand extends SetModeCommand {

    /**
     * 図エディタが開いていないか、すでに既定のモードなら何もしません (直接編集中の Escape は
     * 編集を取りやめるだけで、選択も残します)。
     */
    @Override
    public void execute() {
        DiagramView view = AppContext.applicationContext != null
                ? AppContext.applicationContext.getCurrentDiagramView() : null;
        if (view == null || view.getModeRegistry().getModes().isEmpty()) {
            return;
        }
        // Any argument the caller gave is overwritten, so the target mode always comes from this
        // setting.
        setArgument(SystemSettings.getJudeProperties().getString("jude.default_selection_command_manager"));
        super.execute();
    }
}
