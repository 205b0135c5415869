/*
 * Property panel group for collaboration diagrams that is created holding one panel, which applies
 * the diagram's initial visibility settings.
 */
package unnamed;

/**
 * コラボレーション図のプロパティパネルの組。タイミング図の組と同じく、メッセージの初期表示設定のタブを持ちます。
 */
public class CollaborationDiagramMenuGroup extends PropertyPanelGroup {

    private static final long serialVersionUID = 1L;

    public CollaborationDiagramMenuGroup() {
        super();
        addPropertyPanel(new ApplyCollaborationDiagramInitVisibilities());
    }
}
