/*
 * Changes the stored path of one referenced project in the current project's model. A caller sets
 * the old path with setReferedPath and may preset the new one with setSelectedPath or an owner
 * dialog with setDialog. execute then looks up the index of the old path and gets and checks the
 * new path through promptReferPath. It writes the new path into an indexed tagged value of the
 * model inside a transaction. Error messages from the checks are not shown in headless mode, the
 * result is kept in a flag read through isSucceeded, and subclasses can change the project through
 * afterPathModified within the same transaction.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jutil.ReferModelUtil;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.ModifyPathDialog;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.MainWindow;

public class ModifyReferencedPathCommand extends BaseCommand {
    
    /**
     * The path as currently stored; execute requires it to be non-empty, and the unchanged and
     * duplicate checks compare against it.
     */
    private String referedPath;
    
    /**
     * When null, promptReferPath asks for the new path with a dialog; when preset, the dialog is
     * skipped and the value is only validated.
     */
    protected String selectedPath;
    /**
     * Starts true and is only ever set to false, so a reused instance keeps a failure; the early
     * return for a missing store or model leaves it true.
     */
    private boolean succeeded = true;
  /**
   * Owner for the path dialog when set; while null, the main window's frame is the owner.
   */
  private JDialog dialog = null;
  public void setDialog(JDialog capableDialog) {
      dialog = capableDialog;
  }
    @Override
    public void execute() {
        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
       
        UModel refferedModel = null;
        if (doc != null) {
            refferedModel = ModelUtil.getModel(doc);
        }
        if (doc == null || refferedModel == null) {
            return;
        }
        if (referedPath == null || referedPath.equals("")) {
            succeeded = false;
            return;
        }
        
        // The old path must already be one of the project's references; -1 means it was not found,
        // and the command fails without any message.
        int index = ReferModelUtil.getReferedFilePathIndex(referedPath);
        if (index == -1) {
            succeeded = false;
            return;
        }
        
        // Runs only after referedPath has been checked, which isUnchangedPath relies on since it
        // calls trim on it.
        String refMPPath = promptReferPath(doc);
        if (refMPPath == null) {
            succeeded = false;
            return;
        }
        
        try {
            doc.beginTransaction();
            SimpleUmlUtil.setEntityStore(doc);
            SimpleModelElement simple =     (SimpleModelElement)SimpleUmlUtil.getSimpleUml(refferedModel);
            // The key ends with the index found above, so the value at the old path's position is
            // overwritten, e.g. index 2 writes the key ending in ".2".
            simple.setTaggedValue("jude.ref_prj.path." + index,
                                            refMPPath);
            
            // Called before endTransaction, so the subclass's changes commit or roll back together
            // with the new path.
            afterPathModified(AppContext.projectManager.getCurrentProject());
            doc.endTransaction();
        } catch (BadTransactionException ex) {
            succeeded = false;
            ErrorReporter.showException(ex);
            doc.abortTransaction();
        } catch(Exception ex) {
            succeeded = false;
            doc.abortTransaction();
            ErrorReporter.showException(ex);
        }
        
    }
    /**
     * Hook called after the reference path has been modified.
     */
    protected void afterPathModified(Project aProj) {
    }
    
    /**
     * Asks for the new reference path, unless one is already set, and validates it.
     * 
     * @param doc the current entity store
     * @return the validated path, or null if it is rejected
     */
  protected String promptReferPath(EntityStore doc) {
    if(selectedPath == null) {
      ModifyPathDialog modifyDia = null;
      if( dialog  != null){
          modifyDia  = new ModifyPathDialog( dialog , referedPath);    
      } else {
          modifyDia  = new ModifyPathDialog((JFrame)((MainWindow)AppContext.applicationContext.getMainFrame()).getFrame() , referedPath );
      }
    modifyDia.setTitle(localize("ui.dialog.modify_path.title"));
    modifyDia.setVisible( true );
    selectedPath = modifyDia.getPath();
    } // if
    
    // A cancelled dialog, or a path that differs from the old one only by surrounding spaces,
    // returns null with no message.
    if (selectedPath == null || this.isUnchangedPath(selectedPath)) {
      return null;
    }
    
    // empty path
    if (selectedPath.trim().equals("")) {
      if (!AppContext.isHeadless()) {
        ErrorReporter.showError("app",
          "tell_invalid_refer_path.message");
      }
      return null;
    }
    
    // path without a project file extension
    if (!this.hasProjectExtension(selectedPath)) {
      if (!AppContext.isHeadless()) {
        ErrorReporter.showError("app",
          "tell_incorrect_file_extension.message");
      }
      return null;
    }
    
    // referenced file does not exist
        // In headless mode the path is rejected without asking.
    if (! fileExists(selectedPath)) {
          if (AppContext.isHeadless()) {
              return null;
          }
      int res = ErrorReporter.showConfirmDialog("app",
        "tell_not_exist_refer_when_modify_path.message");
      
      // A result of 0 accepts the missing file; the self-reference and duplicate checks sit in the
      // else branch, so they are skipped for it.
      if (res != 0) {
        return null;
      }
    } else {
      // reference to the current project itself
      if (this.isSelfReference(doc, selectedPath)) {
        if (!AppContext.isHeadless()) {
          ErrorReporter.showError("app",
            "tell_no_self_refer.message");
        }
        return null;
      }
      
      // file is already referenced
      if (this.isDuplicateReference(selectedPath)) {
        if (!AppContext.isHeadless()) {
          ErrorReporter.showError("app",
            "refer_file_duplicate.message");
        }
        return null;
      }
    }
    
    return selectedPath;
  }
    
    private boolean hasProjectExtension(String filename) {
        // The name is lowercased before endsWith, so its letter case is ignored, but each
        // extension constant is matched as written.
        String s = filename.toLowerCase();
        return (s.endsWith(Project.FILE_EXTENTION) ||
        s.endsWith(Project.FILE_EXTENTION_ASTA) 
        ||
        s.endsWith(Project.FILE_EXTENTION_JUTH));
    }
    
    private boolean isUnchangedPath(String path) {
        // Both sides are trimmed, so " dir/x " counts as unchanged from "dir/x".
        return referedPath.trim().equals(path.trim());
    }
    
    
    private boolean fileExists(String path) {
        // Relative paths are resolved by ReferModelUtil before the file system is asked.
        String aPath = ReferModelUtil.convertRelativeToAbsolute(path);
        File mpFile = new File(aPath);
        return (mpFile.exists());
    }
    
    private boolean isSelfReference(EntityStore doc, String path) {
        String refFullPath = ReferModelUtil.convertRelativeToAbsolute(path);
        String thisFullPath =
        JomtUtilities.convertForAllOsString(doc.getFilePath());
        // Plain string equality of the two converted forms, so paths differing only in letter case
        // are not treated as the same.
        return refFullPath.equals(thisFullPath);
    }
    
    private boolean isDuplicateReference(String path) {
        List referedList = new ArrayList();
        referedList.addAll(Arrays.asList(ReferModelUtil.getAllReferedAbsoluteFilePaths()));
        // The entry being edited is removed first, so a new path resolving to the same file is not
        // rejected as a duplicate; remove drops only the first match.
        referedList.remove(ReferModelUtil.convertRelativeToAbsolute(referedPath));
        return referedList.contains(ReferModelUtil.convertRelativeToAbsolute(path));
    }
    
    public void setReferedPath(String referedPath) {
        this.referedPath = referedPath;
    }
    public void setSelectedPath(String selectedPath) {
        this.selectedPath = selectedPath;
    }
    
    private static String localize(String msg) {
        SystemSettings resource = SystemSettings.getInstance();
        String ret = resource.getString(msg);
        // Falls back to the key itself when there is no resource text, so the dialog title is
        // never null.
        if (ret == null) {
            ret = msg;
        }
        return ret;
    } // localize()
    public boolean isSucceeded() {
    	return succeeded;
    }
}
