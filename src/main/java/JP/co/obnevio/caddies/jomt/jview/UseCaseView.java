/*
 * Editor tab that shows one use case's description as a table. initialize creates a
 * UseCaseTablePanel on its first call and adds it as the view's component; later calls only
 * refresh it. The title starts as the use case's name and changes only through setTitle. Equality
 * tests against the use case decide whether this editor refers to a model element.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.view.swing.SwingView;
import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;
import JP.co.obnevio.caddies.jomt.jview.swing.UseCaseTablePanel;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.AbstractUiView;
import unnamed.SwingDesktopFacade;
import unnamed.SwingPanelFacade;

/**
 * ユースケース記述のエディタ。ユースケースの記述を表で表示します。
 */
public class UseCaseView extends AbstractUiView implements EditableElement {

    /**
     * The use case is fixed for the editor's lifetime; refersTo and getTargetElement both compare
     * against it.
     */
    private final UUseCase useCase;

    /**
     * Stays null until the first initialize call; getView and getContent return it as is.
     */
    private UseCaseTablePanel panel;

    private String title;

    /**
     * @param useCase 記述を表示するユースケース
     * @param context エディタを置くデスクトップ (メインウィンドウがエディタの枠を用意します)
     */
    public UseCaseView(UUseCase useCase, SwingDesktopFacade context) {
        this.useCase = useCase;
        // The title is captured once here and is not updated if the use case is renamed later.
        this.title = useCase.getNameString();
    }

    @Override
    protected ViewComponent createViewComponent() {
        return null;
    }

    /**
     * 記述の表を組み立てます。組み立て済みなら表を作り直します。
     */
    public void initialize() {
        // The panel is built and added only once, so repeated initialize calls do not stack
        // components.
        if (panel == null) {
            panel = new UseCaseTablePanel(useCase);
            addComponent(new SwingPanelFacade(panel));
        } else {
            panel.refresh();
        }
    }

    /**
     * @return 記述しているユースケース
     */
    public UUseCase getUseCase() {
        return useCase;
    }

    /**
     * @return 記述の表 (initialize の前は null)
     */
    public SwingView getView() {
        return panel;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title, String tooltip) {
        // Only the title is stored; the tooltip argument is not kept.
        this.title = title;
    }

    @Override
    public Object getContent() {
        return panel;
    }

    @Override
    public void stopEditing() {
    }

    @Override
    public void dispose() {
        // Disposing removes this view through the inherited remove.
        remove();
    }

    @Override
    public boolean refersTo(UModelElement element) {
        // Uses reference identity, so an equal but distinct element object does not match.
        return element == useCase;
    }

    @Override
    public UModelElement getTargetElement() {
        return useCase;
    }

    @Override
    public String getViewTitle() {
        return title;
    }
}
