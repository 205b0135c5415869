/*
 * A panel group preloaded with one tab, which holds the initial message display settings for
 * sequence diagrams.
 */
package unnamed;

/**
 * シーケンス図のプロパティパネルの組。タイミング図の組と同じく、メッセージの初期表示設定のタブを持ちます。
 */
public class SequenceDiagramMenuGroup extends PropertyPanelGroup {

    private static final long serialVersionUID = 1L;

    public SequenceDiagramMenuGroup() {
        super();
        addPropertyPanel(new ApplySequenceDiagramInitVisibilities());
    }
}
