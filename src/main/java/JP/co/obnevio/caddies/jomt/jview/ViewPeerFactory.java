package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.view.swing.UIViewPeer;
import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;

/**
 * ビューの peer を作るファクトリ。UI 部品の実装 (Swing など) ごとにサブクラスを作ります。
 */
public abstract class ViewPeerFactory {

    /** サブクラスの getInstance が作った唯一のファクトリ。 */
    protected static ViewPeerFactory instance;

    /** @return エディタタブの peer */
    public abstract TabPeer createTabPeer();

    /** @return 図の peer */
    public abstract DiagramPeerFactory createDiagramPeer();

    /** @return 図エディタの peer */
    public abstract DiagramEditorPeer createDiagramEditorPeer();

    /** @return メインウィンドウの peer */
    public abstract ManagementViewPeer createManagementViewPeer();

    /** @return プロジェクトツリーの peer */
    public abstract ToolbarPeerFactory createProjectTreePeer();

    /** @return プロジェクトビューの peer */
    public abstract ProjectViewPeer createProjectViewPeer();

    /** @return ウィンドウの peer */
    public abstract WindowPeerFactory createWindowPeer();

    /** @return ツールバーの peer */
    public abstract StatusBarPeerFactory createToolbarPeer();

    /** @return ステータスバーの peer */
    public abstract TreePeerFactory createStatusBarPeer();

    /** @return メニューの peer */
    public abstract MenuPeerFactory createMenuPeer();

    /** @return ダイアログの peer */
    public abstract DialogPeerFactory createDialogPeer();

    /** @return プロパティビューの peer */
    public abstract PropertyPeerFactory createPropertyPeer();

    /** @return ツリー表示のビューの peer */
    public abstract JomtTreeUIViewPeer createTreeUIViewPeer();

    /** @return エディタパネルの peer */
    public abstract UIViewPeer createEditorPanelPeer();

    /** @return ドキュメントの peer */
    public abstract UIViewPeer createDocumentPeer();

    /** @return パレットの peer */
    public abstract PalettePeerFactory createPalettePeer();

    /** @return シートの peer */
    public abstract UIViewPeer createSheetPeer();

    /** @return 汎用のビューの peer */
    public abstract UIViewPeer createViewPeer();

    /**
     * ビューマネージャがビュー全体を受け持たせる既定の peer を作ります。
     *
     * @return メインウィンドウの peer (DefaultView を実装するもの)
     */
    public UIViewPeer createDefaultView() {
        return createManagementViewPeer();
    }

    /**
     * 図のビュー (DiagramView) の部品を作ります。図の peer がその部品です。
     *
     * @return 図のビューの部品
     */
    public ViewComponent createDiagramViewComponent() {
        return createDiagramPeer();
    }
}
