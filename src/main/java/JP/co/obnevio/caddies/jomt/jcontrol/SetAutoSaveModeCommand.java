/*
 * Writes the file.auto_save preference and saves the preferences, then optionally runs the
 * SavePrjSeq command. The status becomes FAILED when preferences are missing or the save does not
 * succeed.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

/**
 * 自動保存モード (設定 file.auto_save) を切り替えるコマンド。<br>
 * 既定では自動保存を有効にします。切り替えた後に保存するように指定できます。
 */
public class SetAutoSaveModeCommand extends BaseCommand {

    private boolean autoSaveMode = true;

    private boolean saveAfterChange = false;

    /**
     * 自動保存を有効にするかどうかを設定します。
     *
     * @param autoSaveMode 有効にする場合 true
     */
    public void setAutoSaveMode(boolean autoSaveMode) {
        this.autoSaveMode = autoSaveMode;
    }

    /**
     * 切り替えた後にプロジェクトを保存するかどうかを設定します。
     *
     * @param saveAfterChange 保存する場合 true
     */
    public void setSaveAfterChange(boolean saveAfterChange) {
        this.saveAfterChange = saveAfterChange;
    }

    /**
     * 設定を書き換えて保存し、指定があればプロジェクトを保存します。
     */
    @Override
    public void execute() {
        // Without preferences, nothing is written and the project is not saved.
        if (AppContext.preferences == null) {
            setStatus(FAILED);
            return;
        }
        AppContext.preferences.setBoolean("file.auto_save", autoSaveMode);
        AppContext.preferences.save();
        if (saveAfterChange) {
            BaseCommand save = executeCommand("SavePrjSeq");
            // A null result from executeCommand counts as failure, just like an unsuccessful save.
            // The already saved preference change stays either way.
            if (save == null || !save.isSucceeded()) {
                setStatus(FAILED);
            }
        }
    }
}
