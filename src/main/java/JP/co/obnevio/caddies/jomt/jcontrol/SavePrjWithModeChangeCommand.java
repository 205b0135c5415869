/*
 * With the file.auto_save preference on, turns auto-save mode off through SetAutoSaveModeCommand
 * instead of saving. Otherwise it runs SavePrjSeqCommand, which picks a plain save or save-as.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * モードチェンジ時のプロジェクトを保存するコマンド.
 * 
 */
public class SavePrjWithModeChangeCommand extends BaseCommand {
    /** SavePrjWithModeChangeCommand の新しいインスタンスを構築します。 */
    public SavePrjWithModeChangeCommand() {
    }
    
    /** このコマンドを実行します。 */
    @Override
    public void execute() {
        boolean isSetting = AppContext.preferences.getBoolean("file.auto_save");
        if (isSetting) {
            SetAutoSaveModeCommand command = new SetAutoSaveModeCommand();
            // No save is done in this branch.
            command.setAutoSaveMode(false);
            executeCommand(command);
        
        }else{
            SavePrjSeqCommand command = new SavePrjSeqCommand();
            executeCommand(command);
        }
        
        
    }
    
}
