/*
 * Decides how to save the current project and hands the work to another command. A path equal to
 * "no_title", a path ending in none of the three project extensions, or an existing file that
 * cannot be written goes through SaveAsPrjCommand. Any other path commits the current editor and
 * runs SavePrjCommand. Progress display needs both useProgressBar and the
 * file.save_with_progress_bar preference. The delegate's status is copied, and saveSucceeded is
 * recorded for callers.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

import java.io.File;

/**
 * プロジェクトを保存するコマンド.
 * 
 */
public class SavePrjSeqCommand extends BaseCommand {
    
    /**
     * Starts as true. Every branch of execute assigns it.
     */
    public boolean getSaveSucceeded() {
        return saveSucceeded;
    }
    
    /** SavePrjSeqCommand の新しいインスタンスを構築します。 */
    public SavePrjSeqCommand() {
    }
    
    /** このコマンドを実行します。 */
    @Override
    public void execute() {
        Project project = AppContext.projectManager.getCurrentProject();
        EntityStore doc = project.doc;
        File projFile = new File(doc.getFilePath());
        
        boolean isProgressBarSetting = AppContext.preferences.getBoolean("file.save_with_progress_bar");
        
        boolean withProgress = useProgressBar && isProgressBarSetting;
        
        String path = doc.getFilePath();
        boolean flag = !(path.endsWith(Project.FILE_EXTENTION) ||
                         path.endsWith(Project.FILE_EXTENTION_JUTH) ||
                         path.endsWith(Project.FILE_EXTENTION_ASTA)
                         );
        if (("no_title".equals(doc.getFilePath()))||flag) {
            SaveAsPrjCommand command = new SaveAsPrjCommand();
            command.setWithProgress(withProgress);
            // With progress, the delegate runs through the two-argument executeCommand with 2;
            // otherwise it uses the plain form.
            if (withProgress) {
                executeCommand(command, 2);
            } else {
                executeCommand(command);
            }
            setStatus(command.getStatus());
            // Save-as counts as successful only when its status is 0.
            saveSucceeded = (command.getStatus() == 0);
            
        } else if (projFile.exists() && !projFile.canWrite()) {
            SaveAsPrjCommand command = new SaveAsPrjCommand();
            command.setWithProgress(withProgress);
            if (withProgress) {
                executeCommand(command, 2);
            } else {
                executeCommand(command);
            }
            
            setStatus(command.getStatus());
            saveSucceeded = (command.getStatus() == 0);
        } else {
            EditableElement projEditor = AppContext.applicationContext.getCurrentEditor();
            // The current editor's edit is committed before saving in place; the save-as branches
            // do not do this here.
            if (projEditor != null)
                projEditor.commitEdit();
            
            SavePrjCommand command = new SavePrjCommand();
            command.setWithProgress(withProgress);
            if (withProgress) {
                executeCommand(command, 2);
            } else {
                executeCommand(command);
            }
            setStatus(command.getStatus());
            // Here any status other than 1 counts as success, unlike save-as, where only 0 does.
            saveSucceeded = (command.getStatus() != 1);
        }
    }
    
    /**
     * 保存を進捗状況付きで行うかどうかを示す値を設定します。
     * <p/>
     * <i>value </i>と設定 <code>file.save_with_progress_bar</code> が共に <code>true</code> の場合、保存時にプログレスバーで処理進捗状況を表示します。
     * 
     * @param value
     *            保存を進捗状況付きで行う場合は true、そうでない場合は false
     */
    public void setUseProgressBar(boolean value) {
        useProgressBar = value;
    }
    
    /**
     * Starts true only when the application is not headless; setUseProgressBar can override it.
     */
    private boolean useProgressBar = !AppContext.isHeadless();
    
    private boolean saveSucceeded = true;
}
