/*
 * Saves the current project to its existing file. perform can disable the enabled bar actions and
 * the main frame around the base command's run. execute checks read-only mode and the file lock,
 * applies the compression and backup preferences to EntityStore, and saves through project.doc; on
 * a bad transaction it aborts the transaction and saves once more. Failures set status 1 and show
 * a message. setWithProgress must be called before running, since it decides both the UI disabling
 * in perform and whether execute wraps its work in UpdateState.begin and end.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.model.SaveFailedException;
import JP.co.obnevio.caddies.jomt.jsystem.Platform;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.UpdateState;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.ProjectFileLock;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.license.LicenseChecker;
import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SavePrjCommand extends BaseCommand {
    
    /**
     * False by default. When true, the save shows progress, perform may disable the UI, and
     * execute leaves UpdateState alone.
     */
    private boolean withProgress;
    
    public SavePrjCommand() {
    }
    
    /** 進捗表示付きで保存する場合は、実行中は有効なアクションと編集を無効にする */
    @Override
    public void perform(){
        if (withProgress) {
            if (Platform.keepsActionsEnabled()) {
                super.perform();
            } else {
                // Only actions that are enabled now are collected, so re-enabling them afterwards
                // leaves already disabled actions disabled.
                List items = getEnabledItems();
                setItemsEnabled(items,false);
                setEditingEnabled(false);
                super.perform();
                setItemsEnabled(items,true);
                setEditingEnabled(true);
            }
        } else {
            super.perform();
        }
    }
    
    private List getEnabledItems() {
        List list = new ArrayList();
        Map map = AppContext.applicationContext.getMainFrame().getBarManager().getBarActions();
        Iterator ite = map.keySet().iterator();
        while(ite.hasNext()) {
            Object action = ite.next();
            ActionAdapter item = (ActionAdapter)map.get(action);
            if (item.isEnabled()) {
                list.add(item);
            }
        }
        return list;
    }
    
    private void setItemsEnabled(List items, boolean b) {
        Iterator ite = items.iterator();
        while (ite.hasNext()) {
            ActionAdapter item = (ActionAdapter)ite.next();
            item.setEnabled(b);
        }
    }
    
    /**
     * Toggles the main frame window itself, which stops its input while the save runs.
     */
    private void setEditingEnabled(boolean b) {
        AppContext.applicationContext.getMainFrame().getFrame().setEnabled(b);
    }
    
    @Override
    public void execute() {
        Project project = AppContext.projectManager.getCurrentProject();
        // With no open project nothing is saved and the status is left as it was.
        if (project == null) {
            return;
        }
        if (project.isReadOnlyMode()) {
            setStatus(1);
            ErrorReporter.showMessage("app", "tell_save_fail_due_to_read_only_mode.message");
            return;
        }
        
        // The second argument to the lock check is true only for editions other than "J" and only
        // when the file.lock_project_file preference is set.
        boolean checkAll =
            !SystemSettings.getEdition().equals("J") &&
            AppContext.preferences.getBoolean("file.lock_project_file");
        
        int res = ProjectFileLock.getInstance().check(project.doc.getFilePath(),checkAll);
        
        // Results 1 and 2 are reported as a file that cannot be written, and 3 as a file locked by
        // another. Any other result goes on to the save.
        switch(res){
            case 1:
            case 2: //保存失敗
            {
                setStatus(1);
                ErrorReporter.showError("app", "tell_save_fail_due_to_file_not_writable.message");
                return;
            }
            case 3: //保存失敗
            {
                setStatus(1);
                ErrorReporter.showError("app", "tell_save_fail_due_to_file_locked_other.message");
                return;
            }
        }
        
        // Without progress, the whole save runs between UpdateState.begin and the matching end in
        // the finally block, which also runs on the early license return.
        if (!withProgress)
            UpdateState.begin();
        
        // These are static settings on EntityStore, so they are taken from the preferences right
        // before each save.
        EntityStore.setCompressSave(AppContext.preferences.getBoolean("file.compress_save"));
        EntityStore.setCreateBackup(AppContext.preferences.getBoolean("file.create_backup_file_project_file"));
        try {
            try {
                if (AppContext.applicationContext.getCurrentEditor() != null)
                    AppContext.applicationContext.stopEditing();
                if (AppContext.applicationContext.getMainFrame() != null)
                    project.doc.setProgressOwner(AppContext.applicationContext.getMainFrame().getFrame());
                // With an incorrect user license nothing is saved and the status is not set. The
                // finally block still ends UpdateState.
                if(LicenseChecker.getInstance().hasIncorrectUserLicense()){
                    ErrorReporter.showMessage("app", "incorrect_user_license.message");
                    return;
                }
                project.doc.setShowProgress(withProgress);
                project.doc.save();
            } catch (BadTransactionException bte) {
                try{
                    project.doc.abortTransaction();
                    project.doc.save();
                }catch (SaveFailedException e){
                    setStatus(1);
                    ErrorReporter.showMessage("app", "tell_save_fail.message");
                } catch (IOException e) {
                    setStatus(1);
                    // An InterruptedIOException whose message is exactly "progress" still fails
                    // with status 1 but shows no message. Every other IOException shows the
                    // failure message.
                    if (!(e instanceof InterruptedIOException)
                    || !"progress".equals(e.getMessage())) {
                        ErrorReporter.showMessage("app", "tell_save_fail.message");
                    }
                }
            } catch (SaveFailedException e){
                setStatus(1);
                ErrorReporter.showMessage("app", "tell_save_fail.message");
            } catch (IOException e) {
                setStatus(1);
                if (!(e instanceof InterruptedIOException)
                || !"progress".equals(e.getMessage())) {
                    ErrorReporter.showMessage("app", "tell_save_fail.message");
                }
            }
            // Reached after a successful save and also after the save failures caught above. In
            // both cases the editors are refreshed and the project manager is notified of the file
            // path and project name.
            AppContext.applicationContext.updateEditors();
            String projectName = AppContext.applicationContext.getProjectName();
            AppContext.projectManager.notifySaved(project.doc.getFilePath(),projectName);
        } catch (Throwable e) {
            setStatus(1);
            if (e instanceof OutOfMemoryError) {
                ErrorReporter.showMessage("app", "out_of_memory.message");
            } else if (e instanceof StackOverflowError) {
                ErrorReporter.showMessage("app", "stack_overflow_error_saving.message");
            } else {
                ErrorReporter.showException(e);
            }
        } finally {
            if (!withProgress)
                UpdateState.end();
        }
    }
    
    public void setWithProgress(boolean b) {
        withProgress = b;
    }
}
