package JP.co.obnevio.caddies.jomt.jview.swing;

import JP.co.obnevio.caddies.golf.view.swing.SwingViewPeer;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jview.DiagramEditorPeer;
import JP.co.obnevio.caddies.jomt.jview.DiagramPeerFactory;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.DiagramViewPeer;
import JP.co.obnevio.caddies.jomt.jview.ViewForm;

import java.util.Map;

import javax.swing.Action;

import unnamed.ContentsSource;
import unnamed.DiagramCanvas;
import unnamed.EditorPane;
import unnamed.SubView;
import unnamed.ViewContents;
import unnamed.ViewGroup;

/**
 * 図の部品を作る Swing の peer。図を描くキャンバスとそれを包むスクロール枠 (EditorPane) を作ります。
 */
public class SwingDiagramViewPeer extends SwingViewPeer implements DiagramPeerFactory, DiagramViewPeer,
        DiagramEditorPeer {

    private EditorPane editorPane;

    private ViewGroup group;

    private ViewContents contents;

    private boolean gridMode;

    /** モードを選ぶアクション文字列の頭。 */
    private static final String SET_MODE = "SetMode%";

    /** 選んでいるモードの項目の番号。 */
    private int modeIndex = -1;

    /**
     * キャンバスと EditorPane を作り、図エディタに渡します。
     */
    @Override
    public void buildView() {
        if (editorPane != null || !(view instanceof DiagramView)) {
            return;
        }
        editorPane = new EditorPane(new DiagramCanvas((DiagramView) view));
        view.addComponent(editorPane);
    }

    @Override
    public void release() {
        editorPane = null;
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
        return new DiagramView(parent.getDiagramContext(), parent, info, gridMode);
    }

    /**
     * グループを表示する図エディタを作ります。
     */
    public SubView createSubViewByGroup(ViewGroup group, boolean gridMode) {
        return new DiagramView((ViewForm) null, group, gridMode);
    }

    /**
     * 図のプレゼンテーションを読み直して描き直します。
     */
    public void refreshContents() {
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
        contents = source instanceof ViewContents ? (ViewContents) source : null;
        refreshContents();
    }

    /**
     * 図エディタのアクション表にある、その名前の切り替えの項目 (チェックの項目) のアクションが選ばれているかを返します。
     */
    public boolean getState(String name) {
        Object action = view instanceof DiagramView ? ((DiagramView) view).getActionTable().get(name) : null;
        return action instanceof Action && Boolean.TRUE.equals(((Action) action).getValue(Action.SELECTED_KEY));
    }

    /**
     * 図エディタのアクション表で、モードを選ぶアクション ("SetMode%…") のうちそのモードのものだけを選ばれた状態にします。
     */
    public void showMode(String modeName) {
        String command = modeName != null && modeName.startsWith(SET_MODE) ? modeName : SET_MODE + modeName;
        if (!(view instanceof DiagramView)) {
            return;
        }
        for (Object entry : ((DiagramView) view).getActionTable().entrySet()) {
            Object key = ((Map.Entry) entry).getKey();
            Object action = ((Map.Entry) entry).getValue();
            if (key instanceof String && ((String) key).startsWith(SET_MODE) && action instanceof Action) {
                ((Action) action).putValue(Action.SELECTED_KEY, Boolean.valueOf(key.equals(command)));
            }
        }
        modeIndex = -1;
    }

    /**
     * 選んでいるモードの項目の番号を覚えます。
     */
    public void showModeIndex(int index) {
        modeIndex = index;
    }

    public ViewGroup getGroup() {
        return group;
    }

    /**
     * 表示するグループと格子点モードを設定します。
     */
    public void initialize(ViewForm form, ViewGroup group, boolean isGridMode) {
        this.group = group;
        this.gridMode = isGridMode;
    }
}
