package unnamed;

import JP.co.obnevio.caddies.golf.view.swing.UIViewPeer;
import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * ビューの基底クラス。構築時に createViewComponent で peer を作り、UI 部品の構築と破棄を peer に任せます。
 */
public abstract class AbstractUiView implements View {

    /** このビューの peer。createViewComponent が UIViewPeer を返さなかったときは null。 */
    protected UIViewPeer uiViewPeer;

    /** peer が加えた部品。 */
    private final List components = new ArrayList();

    /** 選択されていれば true。 */
    private boolean selected;

    /**
     * peer を作り、このビューに結びつけます。
     */
    protected AbstractUiView() {
        ViewComponent component = createViewComponent();
        if (component instanceof UIViewPeer) {
            uiViewPeer = (UIViewPeer) component;
            uiViewPeer.setView(this);
        }
    }

    /**
     * このビューの peer を作ります。peer を持たず、部品を setBaseComponent で受け取るビューは
     * null を返すままにします。
     *
     * @return peer、なければ null
     */
    protected ViewComponent createViewComponent() {
        return null;
    }

    /**
     * 外で作られた部品をこのビューの部品にします。それまでの部品は外します。
     *
     * @param component 部品
     */
    protected void setBaseComponent(ViewComponent component) {
        components.clear();
        addComponent(component);
    }

    /**
     * @return このビューで選ばれているモデル。選べないビューでは空の配列
     */
    public Object[] getSelectedModels() {
        return new Object[0];
    }

    /**
     * peer に UI 部品を構築させます。
     */
    public void buildView() {
        if (uiViewPeer != null) {
            uiViewPeer.buildView();
        }
    }

    @Override
    public void addComponent(ViewComponent component) {
        components.add(component);
    }

    /**
     * @return 最初に加えられた部品、なければ null
     */
    public ViewComponent getComponent() {
        return components.isEmpty() ? null : (ViewComponent) components.get(0);
    }

    @Override
    public void remove() {
        if (uiViewPeer != null) {
            uiViewPeer.release();
        }
        components.clear();
    }

    @Override
    public String getViewTitle() {
        return getClass().getSimpleName();
    }

    @Override
    public String getViewDescription() {
        return getViewTitle();
    }

    @Override
    public void viewSelected() {
        selected = true;
    }

    @Override
    public void viewUnselected() {
        selected = false;
    }

    /**
     * @return 選択されていれば true
     */
    public boolean isSelected() {
        return selected;
    }
}
