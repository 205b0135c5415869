package JP.co.obnevio.caddies.jomt.jsystem.core;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.ProjectView;
import JP.co.obnevio.caddies.jomt.jview.PropertyView;

/**
 * 画面を持つアプリケーションの状態: メインウィンドウ、編集中のエディタ、長い処理の間の状態。
 * 画面を持たないバッチと API では作られない ({@link AppContext#applicationContext} は null)。
 */
public class ApplicationContext {

    /** 処理中 (待ちカーソル) の入れ子の深さ。 */
    private int busyDepth = 0;

    /** 再描画を止めている入れ子の深さ。 */
    private int updateDepth = 0;

    /** エディタを編集できなくしている入れ子の深さ。 */
    private int lockDepth = 0;

    private boolean printing = false;

    private boolean searching = false;

    private boolean correctingModel = false;

    public ApplicationContext() {
    }

    /**
     * 時間のかかる処理を始める。{@link #endBusy()} と対にして呼ぶ。
     */
    public synchronized void beginBusy() {
        busyDepth++;
    }

    /**
     * 時間のかかる処理を終える。
     */
    public synchronized void endBusy() {
        if (busyDepth > 0) {
            busyDepth--;
        }
    }

    /**
     * 時間のかかる処理の途中かどうか。
     * @return 処理中なら true
     */
    public synchronized boolean isBusy() {
        return busyDepth > 0;
    }

    /**
     * 画面の更新を止める。{@link #endUpdate()} と対にして呼ぶ。
     */
    public synchronized void beginUpdate() {
        updateDepth++;
    }

    /**
     * 画面の更新を再開する。
     */
    public synchronized void endUpdate() {
        if (updateDepth > 0) {
            updateDepth--;
        }
    }

    /**
     * 画面の更新を止めている間かどうか。
     * @return 止めているなら true
     */
    public synchronized boolean isUpdateSuspended() {
        return updateDepth > 0;
    }

    /**
     * モデルをまとめて変更する前に、編集中のテキストを確定させる。
     */
    public void prepareUpdate() {
        stopEditing();
    }

    /**
     * エディタを編集できなくする。{@link #unlockEditors()} と対にして呼ぶ。
     */
    public synchronized void lockEditors() {
        lockDepth++;
    }

    /**
     * エディタを編集できるように戻す。
     */
    public synchronized void unlockEditors() {
        if (lockDepth > 0) {
            lockDepth--;
        }
    }

    /**
     * エディタを編集できなくしている間かどうか。
     * @return その間なら true
     */
    public synchronized boolean isEditorsLocked() {
        return lockDepth > 0;
    }

    /** 印刷を始める。 */
    public synchronized void beginPrint() {
        printing = true;
    }

    /** 印刷を終える。 */
    public synchronized void endPrint() {
        printing = false;
    }

    /**
     * 印刷中かどうか。
     * @return 印刷中なら true
     */
    public synchronized boolean isPrinting() {
        return printing;
    }

    /** 検索を始める。 */
    public synchronized void beginSearch() {
        searching = true;
    }

    /** 検索を終える。 */
    public synchronized void endSearch() {
        searching = false;
    }

    /**
     * 検索中かどうか。
     * @return 検索中なら true
     */
    public synchronized boolean isSearching() {
        return searching;
    }

    /**
     * モデルの修正を始める。修正の間は画面の更新も止める。
     */
    public synchronized void beginModelCorrection() {
        correctingModel = true;
        beginUpdate();
    }

    /**
     * モデルの修正を終える。
     */
    public synchronized void endModelCorrection() {
        if (correctingModel) {
            correctingModel = false;
            endUpdate();
        }
    }

    /**
     * モデルを修正している間かどうか。
     * @return 修正中なら true
     */
    public synchronized boolean isCorrectingModel() {
        return correctingModel;
    }

    /**
     * 編集中のテキストを確定させる。
     */
    public void stopEditing() {
        if (mainFrame != null) {
            mainFrame.stopEditing();
        }
    }

    // ---------------------------------------------------------------- main window

    /** メインウィンドウ。GUI を起動していなければ null。 */
    private ManagementView mainFrame;

    /**
     * @param mainFrame メインウィンドウ
     */
    public void setMainFrame(ManagementView mainFrame) {
        this.mainFrame = mainFrame;
    }

    /**
     * @return メインウィンドウ。GUI を起動していなければ null
     */
    public ManagementView getMainFrame() {
        return mainFrame;
    }

    /**
     * @return メインウィンドウ。GUI を起動していなければ null
     */
    public ManagementView getManagementView() {
        return mainFrame;
    }

    /**
     * @return 現在のエディタ。なければ null
     */
    public EditableElement getCurrentEditor() {
        return mainFrame != null ? mainFrame.getCurrentEditor() : null;
    }

    /**
     * @return 開いているエディタ (選択した順、最後が現在のエディタ)
     */
    public List getOpenEditors() {
        return mainFrame != null ? mainFrame.getOpenEditors() : new ArrayList();
    }

    /**
     * エディタをメインウィンドウに開き、現在のエディタにする。
     * @param editor エディタ
     */
    public void addEditor(EditableElement editor) {
        if (mainFrame != null) {
            mainFrame.addEditorTab(editor);
        }
    }

    /**
     * 開いているエディタを現在のエディタにする。
     * @param editor エディタ
     */
    public void activateEditor(EditableElement editor) {
        if (mainFrame != null) {
            mainFrame.selectEditor(editor, true);
        }
    }

    /**
     * エディタを閉じる。
     * @param editor エディタ
     */
    public void closeEditor(EditableElement editor) {
        if (mainFrame != null) {
            mainFrame.closePane(editor);
        }
    }

    /**
     * @return プロジェクトビュー。GUI を起動していなければ null
     */
    public ProjectView getProjectView() {
        return mainFrame != null ? mainFrame.getTreePane() : null;
    }

    /**
     * @return プロパティビュー。GUI を起動していなければ null
     */
    public PropertyView getPropertyView() {
        return mainFrame != null ? mainFrame.getPropertyView() : null;
    }

    /**
     * 現在のプロジェクトの名前 (ファイル名から拡張子を除いたもの)。
     * @return 名前。プロジェクトが無いときは null
     */
    public String getProjectName() {
        Project project = AppContext.projectManager != null ? AppContext.projectManager.getCurrentProject() : null;
        if (project == null || project.doc == null) {
            return null;
        }
        JomtEntityStore doc = project.doc;
        String name = new File(doc.getFilePath()).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
