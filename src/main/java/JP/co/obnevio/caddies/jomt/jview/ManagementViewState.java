package JP.co.obnevio.caddies.jomt.jview;

/**
 * メインウィンドウの表示状態。peer がメニューやツールバーを作る前に設定します。
 */
public class ManagementViewState {

    /** 読み込み中のプロジェクトファイル名。なければ null。 */
    private String projectTitle;

    /** 変更があれば true。 */
    private boolean modified;

    /**
     * @return ウィンドウのタイトルに出すプロジェクト名、なければ null
     */
    public String getProjectTitle() {
        return projectTitle;
    }

    /**
     * @param projectTitle ウィンドウのタイトルに出すプロジェクト名
     */
    public void setProjectTitle(String projectTitle) {
        this.projectTitle = projectTitle;
    }

    /**
     * @return プロジェクトに保存していない変更があれば true
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * @param modified プロジェクトに保存していない変更があれば true
     */
    public void setModified(boolean modified) {
        this.modified = modified;
    }
}
