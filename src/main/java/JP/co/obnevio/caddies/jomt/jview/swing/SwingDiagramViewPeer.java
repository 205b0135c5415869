/*
 * Swing peer that builds a diagram editor's component. It wraps a DiagramCanvas in an EditorPane
 * and adds it to the view. When the diagram resources define a mode toolbar for the diagram's
 * type, it also builds a vertical toolbar and attaches it to the pane's parent on the west side.
 * The modeActions map is shared with the toolbar factory, so showMode and getState see the same
 * actions the toolbar buttons use. It also creates child diagram views and holds the group,
 * contents and grid flag set by initialize and setContents.
 */
package JP.co.obnevio.caddies.jomt.jview.swing;

import JP.co.obnevio.caddies.golf.util.BarFactory;
import JP.co.obnevio.caddies.golf.util.Resources;
import JP.co.obnevio.caddies.golf.view.swing.SwingViewPeer;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.DiagramEditorPeer;
import JP.co.obnevio.caddies.jomt.jview.DiagramPeerFactory;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.DiagramViewPeer;
import JP.co.obnevio.caddies.jomt.jview.ViewForm;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JToolBar;

import unnamed.ContentsSource;
import unnamed.DiagramCanvas;
import unnamed.EditorPane;
import unnamed.SubView;
import unnamed.ViewContents;
import unnamed.ViewGroup;

/**
 * 図の部品を作る Swing の peer。図を描くキャンバスとそれを包むスクロール枠 (EditorPane) を作ります。
 * 図の種類のモードのツールバー (図エディタのリソースの "diagramview.modetoolbar.&lt;種類&gt;") があれば、
 * それを作ってエディタの左に置きます。
 */
public class SwingDiagramViewPeer extends SwingViewPeer implements DiagramPeerFactory, DiagramViewPeer,
        DiagramEditorPeer {

    /**
     * Null before buildView and again after release. refreshUI uses it to find the canvas to
     * repaint.
     */
    private EditorPane editorPane;

    /**
     * Set only by initialize and returned by getGroup.
     */
    private ViewGroup group;

    /**
     * Holds the source given to setContents only when it is a ViewContents; any other source
     * leaves it null.
     */
    private ViewContents contents;

    /**
     * Stored by initialize.
     */
    private boolean gridMode;

    /** モードを選ぶアクション文字列の頭。 */
    private static final String SET_MODE = "SetMode%";

    /** 選んでいるモードの項目の番号。 */
    private int modeIndex = -1;

    /** モードのツールバーのキーの頭 (後ろに "." と図の種類の名前が付きます)。 */
    private static final String MODE_TOOL_BAR = "diagramview.modetoolbar";

    /** この図エディタのモードのツールバー。図の種類のものがなければ null。 */
    private JToolBar modeToolBar;

    /** モードのツールバーのアクション (アクション文字列から)。図エディタごとに今のモードを示します。 */
    private final Map modeActions = new HashMap();

    /**
     * キャンバスと EditorPane を作り、図エディタに渡します。
     */
    @Override
    public void buildView() {
        // Builds at most once, and only for DiagramView views; later calls, or any other view
        // type, do nothing.
        if (editorPane != null || !(view instanceof DiagramView)) {
            return;
        }
        editorPane = new EditorPane(new DiagramCanvas((DiagramView) view));
        view.addComponent(editorPane);
        // Built after the pane is added to the view; it still needs the hierarchy listener below
        // to reach the pane's parent.
        modeToolBar = createModeToolBar(((DiagramView) view).getDiagram());
        if (modeToolBar != null) {
            final Component pane = editorPane.getComponent();
            // The pane's parent is not known yet at this point. The listener waits for a parent
            // with a BorderLayout and then puts the toolbar on its west side.
            pane.addHierarchyListener(new HierarchyListener() {
                public void hierarchyChanged(HierarchyEvent e) {
                    Container parent = pane.getParent();
                    // The parent check stops the toolbar from being added again on every hierarchy
                    // event. The null check stops any adding once release has cleared the toolbar.
                    if (modeToolBar != null && parent != null && modeToolBar.getParent() != parent
                            && parent.getLayout() instanceof BorderLayout) {
                        parent.add(modeToolBar, BorderLayout.WEST);
                        parent.revalidate();
                    }
                }
            });
        }
    }

    /**
     * 図の種類のモードのツールバーを作ります。種類の名前は図の種類を小文字にして空白を "_" にしたもの
     * ("Class Diagram" なら class_diagram) です。はじめは既定のモード (選択) を示します。
     */
    private JToolBar createModeToolBar(UDiagram diagram) {
        Resources resource = SystemSettings.getDiagramViewResource();
        if (diagram == null || diagram.getDiagramType() == null || resource == null) {
            return null;
        }
        // For example, a type of "Class Diagram" gives the key
        // diagramview.modetoolbar.class_diagram.
        String key = MODE_TOOL_BAR + "." + diagram.getDiagramType().toLowerCase().replace(' ', '_');
        // Types with no toolbar entry in the resources get no toolbar, and the editor shows only
        // the pane.
        if (resource.getString(key) == null) {
            return null;
        }
        BarFactory factory = new BarFactory(resource);
        // The factory fills this shared map, which is why showMode further down can find the
        // actions by their command strings.
        factory.setBarActions(modeActions);
        JToolBar toolBar = factory.createToolBar(key);
        toolBar.setOrientation(JToolBar.VERTICAL);
        // Marks the configured default selection mode as selected, so the new toolbar starts in
        // that mode.
        showMode(SystemSettings.getInstance().getString("jude.default_selection_command_manager"));
        return toolBar;
    }

    @Override
    public void release() {
        editorPane = null;
        modeToolBar = null;
        // Both references are cleared before the superclass release, so a late hierarchy event or
        // refreshUI finds nothing to act on.
        super.release();
    }

    @Override
    public void refreshUI() {
        if (editorPane != null) {
            editorPane.getCanvas().repaint();
        }
    }

    /**
     * この図エディタを親とする図エディタを作ります。
     */
    public SubView createSubView(DiagramViewInfo info, boolean gridMode) {
        DiagramView parent = (DiagramView) view;
        // The child view shares this view's diagram context and gets this view as its parent.
        return new DiagramView(parent.getDiagramContext(), parent, info, gridMode);
    }

    /**
     * グループを表示する図エディタを作ります。
     */
    public SubView createSubViewByGroup(ViewGroup group, boolean gridMode) {
        // Builds a view for a group with no form, unlike createSubView, which gives the child a
        // parent view.
        return new DiagramView((ViewForm) null, group, gridMode);
    }

    /**
     * 図のプレゼンテーションを読み直して描き直します。
     */
    public void refreshContents() {
        // Only DiagramView views are refreshed; for any other view this does nothing.
        if (view instanceof DiagramView) {
            ((DiagramView) view).refresh();
        }
    }

    public ViewContents getContents() {
        return contents;
    }

    /**
     * 表示する内容を設定し、描き直します。
     */
    public void setContents(ContentsSource source) {
        // Any source that is not a ViewContents clears the contents, and the view is refreshed
        // either way.
        contents = source instanceof ViewContents ? (ViewContents) source : null;
        refreshContents();
    }

    /**
     * 図エディタのアクション表にある、その名前の切り替えの項目 (チェックの項目) のアクションが選ばれているかを返します。
     * 表になければ、モードのツールバーにあるその名前 (項目のキー) の切り替えボタンが押されているかを返します。
     */
    public boolean getState(String name) {
        // The view's action table is checked first; for a view that is not a DiagramView, no
        // action is found.
        Object action = view instanceof DiagramView ? ((DiagramView) view).getActionTable().get(name) : null;
        if (action == null && modeToolBar != null) {
            // Toolbar buttons are matched by component name, and the first matching button decides
            // the answer.
            for (Component item : modeToolBar.getComponents()) {
                if (item instanceof AbstractButton && name.equals(item.getName())) {
                    return ((AbstractButton) item).isSelected();
                }
            }
        }
        // Also covers the case where no action and no button was found: a null action is not an
        // Action, so the result is false.
        return action instanceof Action && Boolean.TRUE.equals(((Action) action).getValue(Action.SELECTED_KEY));
    }

    /**
     * モードのツールバーのアクションで、モードを選ぶアクション ("SetMode%…") のうちそのモードのものだけを選ばれた状態にします。
     */
    public void showMode(String modeName) {
        // A bare name gets the prefix added. For example, "Select" becomes "SetMode%Select", and
        // "SetMode%Select" stays as it is. A null name becomes "SetMode%null".
        String command = modeName != null && modeName.startsWith(SET_MODE) ? modeName : SET_MODE + modeName;
        for (Object entry : modeActions.entrySet()) {
            Object key = ((Map.Entry) entry).getKey();
            Object action = ((Map.Entry) entry).getValue();
            // Only SetMode actions are touched. Exactly the one whose key equals the command
            // becomes selected and all the others are deselected.
            if (key instanceof String && ((String) key).startsWith(SET_MODE) && action instanceof Action) {
                ((Action) action).putValue(Action.SELECTED_KEY, Boolean.valueOf(key.equals(command)));
            }
        }
        // Choosing a mode by name resets the remembered item number.
        modeIndex = -1;
    }

    /**
     * 選んでいるモードの項目の番号を覚えます。
     */
    public void showModeIndex(int index) {
        // Only stores the number; nothing here selects a toolbar button for it.
        modeIndex = index;
    }

    public ViewGroup getGroup() {
        return group;
    }

    /**
     * 表示するグループと格子点モードを設定します。
     */
    public void initialize(ViewForm form, ViewGroup group, boolean isGridMode) {
        // The form argument is not stored.
        this.group = group;
        this.gridMode = isGridMode;
    }
}
