/*
 * Saves the project when the auto-save preference is on. When it is off, SetAutoSaveModeCommand
 * runs instead, with save-after-change set, and no direct save happens here.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * アプリケーションの自動保存を行うコマンドです。<br>
 */
public class AutoSavePrjWithModeChangeCommand extends BaseCommand {

	@Override
	public void execute() {
		if (!AppContext.preferences.getBoolean("file.auto_save")) {
			SetAutoSaveModeCommand sc = new SetAutoSaveModeCommand();
			sc.setSaveAfterChange(true);
			executeCommand(sc);
			return;
		}
		executeCommand(new SavePrjSeqCommand());

	}

}
