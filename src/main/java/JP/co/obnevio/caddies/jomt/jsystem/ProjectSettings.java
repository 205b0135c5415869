/*
 * Reads one project-level boolean through ProjectPropertyUtil and redraws views after project
 * properties change. The refresh touches only the AppContext parts that are set, so with no GUI
 * built it does nothing.
 */
package JP.co.obnevio.caddies.jomt.jsystem;

import JP.co.obnevio.caddies.jomt.jmodel.ProjectPropertyUtil;

/**
 * 現在のプロジェクトの設定 (プロジェクトプロパティ)。値はプロジェクトのルートモデルのスタイルマップから読み、
 * プロジェクトに無いものは設定 (AppContext.preferences) の値を使う。
 */
public class ProjectSettings {

    /** シーケンス図でリターンメッセージを自動で表記するかどうかのキー。 */
    public static final String RETURN_MESSAGE_AUTOMATIC_MODE =
            "uml.sequence_diagram.return_message_automatic_mode.selected";

    /**
     * @return 現在のプロジェクトで、シーケンス図のリターンメッセージを自動で表記するなら true
     */
    public boolean isReturnMessageAutomaticModeSelected() {
        return ProjectPropertyUtil.getBooleanValue(RETURN_MESSAGE_AUTOMATIC_MODE);
    }

    /**
     * プロジェクトプロパティが変わった後に、プロジェクトビューと開いている図エディタを表示し直します。
     *
     * @param notify メインウィンドウにも描き直させるなら true
     */
    public void refresh(boolean notify) {
        // Both managers are needed, since the project to redraw is taken from the project manager.
        if (AppContext.viewManager != null && AppContext.projectManager != null) {
            AppContext.viewManager.refresh(AppContext.projectManager.getCurrentProject());
        }
        if (AppContext.diagramUpdater != null) {
            AppContext.diagramUpdater.refreshView(notify);
        }
    }
}
