package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.AbstractUiView;
import unnamed.ContentsSource;
import unnamed.DesktopFacade;
import unnamed.SubView;
import unnamed.ViewContents;

/**
 * 一つの図を表示し、子ビューを持てるビューの基底クラス。
 * 表示する図とカメラ (DiagramViewInfo)、置き場所 (DesktopFacade)、親の子ビュー、格子点モードを持ちます。
 */
public abstract class AbstractMultiView extends AbstractUiView implements SubView {

    /** ビューを置く場所。 */
    protected DesktopFacade control;

    /** 親のビュー。最上位なら null。 */
    protected SubView parent;

    /** 表示する図とカメラ。 */
    protected DiagramViewInfo viewInfo;

    /** 格子点モード。 */
    protected boolean gridMode;

    private String title;

    private String tooltip;

    /**
     * 図もカメラも持たないビューを作ります (peer 側で組み立てるとき)。
     */
    protected AbstractMultiView() {
        super();
    }

    /**
     * @param control ビューを置く場所
     * @param parent 親のビュー (最上位なら null)
     * @param viewInfo 表示する図とカメラ
     * @param isGridMode 格子点モード
     */
    protected AbstractMultiView(DesktopFacade control, SubView parent,
            DiagramViewInfo viewInfo, boolean isGridMode) {
        super();
        this.control = control;
        this.parent = parent;
        this.viewInfo = viewInfo;
        this.gridMode = isGridMode;
        if (viewInfo != null) {
            viewInfo.setGridMode(isGridMode);
        }
    }

    /**
     * 子ビューを作ります。
     *
     * @param info 子ビューに表示する図とカメラ
     * @param isGridMode 格子点モード
     * @return 子ビュー
     */
    public abstract SubView createSubView(DiagramViewInfo info, boolean isGridMode);

    /** 表示内容を作り直します。 */
    public abstract void refreshContents();

    /** @return 表示内容 */
    public abstract ViewContents getContents();

    /** @param contents 表示する内容 */
    public abstract void setContents(ContentsSource contents);

    /** @return 表示する図とカメラ */
    public DiagramViewInfo getViewInfo() {
        return viewInfo;
    }

    /** @return 表示する図。図を持たなければ null */
    public UDiagram getDiagram() {
        return viewInfo != null ? viewInfo.getDiagram() : null;
    }

    /** @return 親のビュー。最上位なら null */
    public SubView getParentView() {
        return parent;
    }

    /** @return ビューを置く場所 */
    public DesktopFacade getDiagramContext() {
        return control;
    }

    /** @return 格子点モードなら true */
    public boolean isGridMode() {
        return gridMode;
    }

    /**
     * @return タブのタイトル。設定されていなければ図の名前
     */
    public String getTitle() {
        if (title != null) {
            return title;
        }
        return viewInfo != null && viewInfo.getDiagram() != null ? viewInfo.getDiagramName() : "";
    }

    /**
     * @param title タブのタイトル
     * @param tooltip タブのツールチップ
     */
    public void setTitle(String title, String tooltip) {
        this.title = title;
        this.tooltip = tooltip;
    }

    /** @return タブのツールチップ。設定されていなければタイトル */
    public String getToolTip() {
        return tooltip != null ? tooltip : getTitle();
    }

    /** @return タブに置く内容 (このビューの部品) */
    public Object getContent() {
        return getComponent();
    }

    /**
     * 編集中の内容を確定します。このビューそのものは文字の編集を持たないので、確定するものはありません。
     */
    public void stopEditing() {
    }

    /** ビューを閉じ、peer を放します。 */
    public void dispose() {
        remove();
    }

    /**
     * @param element モデル要素
     * @return このビューがその要素 (表示している図) を表示しているなら true
     */
    public boolean refersTo(UModelElement element) {
        return element != null && element == getDiagram();
    }

    /** @return 表示している図 */
    public UModelElement getTargetElement() {
        return getDiagram();
    }

    @Override
    public String getViewTitle() {
        return getTitle();
    }
}
