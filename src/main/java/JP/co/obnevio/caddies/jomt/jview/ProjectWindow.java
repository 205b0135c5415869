/*
 * Holds one ProjectView and passes calls through to it for the property view, the divider position
 * and disposal; it keeps no other state.
 */
package JP.co.obnevio.caddies.jomt.jview;

/**
 * プロジェクトビューと、その下に置いたプロパティビューをまとめた入れ物。
 */
public class ProjectWindow {

    private final ProjectView projectView;

    /**
     * @param projectView プロジェクトビュー
     */
    public ProjectWindow(ProjectView projectView) {
        this.projectView = projectView;
    }

    /**
     * @return プロジェクトビュー
     */
    public ProjectView getProjectView() {
        return projectView;
    }

    /**
     * @return プロジェクトビューの下のプロパティビュー
     */
    public PropertyView getPropertyView() {
        return projectView.getPropertyView();
    }

    /**
     * @return プロジェクトビューとプロパティビューの間の仕切りの位置 (ピクセル)
     */
    public int getDividerLocation() {
        return projectView.getPropertyDividerLocation();
    }

    /**
     * プロジェクトビューを破棄します。
     */
    public void dispose() {
        projectView.remove();
    }
}
