package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;

import unnamed.ContentsSource;
import unnamed.SubView;
import unnamed.ViewContents;
import unnamed.ViewControl;
import unnamed.ViewGroup;
import unnamed.ViewInfo;

/**
 * Diagram view that forwards sub view creation and contents handling to its DiagramViewPeer. The
 * grid mode flag is passed through unchanged.
 */
public class DiagramView extends AbstractMultiView {

    /**
     * @param control
     * @param viewInfo
     * @param isGridMode グリッドモードの状態
     */
    public DiagramView(ViewControl control, ViewInfo viewInfo,
            boolean isGridMode) {
        // A top-level view with no parent sub view.
        this(control, null, viewInfo, isGridMode);
    }

    /**
     * @param control
     * @param parent
     * @param viewInfo
     * @param isGridMode グリッドモードの状態
     */
    public DiagramView(ViewControl control, SubView parent,
            ViewInfo viewInfo, boolean isGridMode) {
        super(control, parent, viewInfo, isGridMode);
    }

    /**
     * @param form
     * @param group
     * @param isGridMode グリッドモードの状態
     */
    public DiagramView(ViewForm form, ViewGroup group, boolean isGridMode) {
        // Uses the superclass's no-argument constructor, then sets up the peer from the form and
        // group.
        getPeer().initialize(form, group, isGridMode);
    }

    @Override
    public SubView createSubView(ViewInfo info, boolean isGridMode) {
        return getPeer().createSubView(info, isGridMode);
    }

    public SubView createSubViewByGroup(ViewGroup group, boolean isGridMode) {
        return getPeer().createSubViewByGroup(group, isGridMode);
    }

    @Override
    public void refreshContents() {
        getPeer().refreshContents();
    }

    @Override
    public ViewContents getContents() {
        return getPeer().getContents();
    }

    @Override
    public void setContents(ContentsSource contents) {
        getPeer().setContents(contents);
    }

    public ViewGroup getGroup() {
        return getPeer().getGroup();
    }

    private DiagramViewPeer getPeer() {
        // The peer must implement DiagramViewPeer, or the cast fails.
        return (DiagramViewPeer)uiViewPeer;
    }

    @Override
    protected ViewComponent createViewComponent() {
        return AppContext.viewFactory.createDiagramViewComponent();
    }
}
