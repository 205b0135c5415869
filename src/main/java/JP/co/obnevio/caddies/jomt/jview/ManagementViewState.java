package JP.co.obnevio.caddies.jomt.jview;

/**
 * メインウィンドウの表示状態。peer がメニューやツールバーを作る前に設定します。
 */
public class ManagementViewState {

    /** 読み込み中のプロジェクトファイル名。なければ null。 */
    private String projectTitle;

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
}
