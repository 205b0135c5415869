package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.view.swing.UIViewPeer;

import java.awt.Dimension;
import java.awt.Point;
import java.beans.PropertyChangeListener;
import java.util.List;

import unnamed.ColorActionListener;
import unnamed.DesktopFacade;
import unnamed.DropDownButton;
import unnamed.FrameFacade;
import unnamed.MenuBarFacade;
import unnamed.PanelFacade;
import unnamed.SplitPaneFacade;
import unnamed.TabbedFacade;

/**
 * メインウィンドウ (ManagementView) の UI 部品を作る peer。
 */
public interface ManagementViewPeer extends UIViewPeer, PropertyChangeListener {

    /** @return フレームの画面上の位置。フレームが表示されていなければ null */
    Point getLocation();

    /** @return フレームの大きさ。フレームが表示されていなければ null */
    Dimension getSize();

    /** エディタのタブを加えます。 */
    void addView(EditableElement view);

    /** エディタのタブを取り除きます。 */
    void removeView(EditableElement view);

    /** @return index 番目のタブのエディタ */
    EditableElement getView(int index);

    /** エディタのタブを選択します。 */
    void selectView(EditableElement view, boolean fireSelection);

    /** エディタのタブのタイトルを更新します。 */
    void updateView(EditableElement view);

    /** @return タブの順に並べたエディタ */
    List getViews();

    /** メニューの選択を解除します。 */
    void clearSelection();

    /** @return 図のウィンドウを置くデスクトップ */
    DesktopFacade getDesktopFacade();

    /** @return エディタのタブ */
    TabbedFacade getTabbedFacade();

    /** @return 左右の分割ペイン */
    SplitPaneFacade getBaseSplitFacade();

    /** @return 右側の上下の分割ペイン */
    SplitPaneFacade getRightSplitFacade();

    /** @return メニューバー */
    MenuBarFacade getMenuFacade();

    /** @return フレーム */
    FrameFacade getFrameFacade();

    /** @return エディタのタブを置くパネル */
    PanelFacade getEditorPanelFacade();

    /** @return ステータスバーを置くパネル */
    PanelFacade getStatusPanelFacade();

    /** フレームの表示状態を変えます。 */
    void setFrameVisible(boolean visible);

    /** フレームを破棄します。 */
    void disposeFrame();

    /** @return フレームがロックされていれば true */
    boolean isFrameLocked();

    /** フレームをロック/ロック解除します。 */
    void setFrameLocked(boolean locked);

    /** ツールバーのボタンが実行するコマンドを差し替えます。 */
    void setButtonAction(String buttonCommand, String newActionCommand);

    /** 名前で指定した色ボタンの既定色適用の表示を変えます。 */
    void setButtonOpaqueByName(String name, boolean defaultColorApplied);

    /** 色ボタンの既定色適用の表示を変えます。 */
    void setButtonOpaque(DropDownButton colorButton, boolean defaultColorApplied);

    /** 指定のリスナーを持つ色ボタンの既定色適用の表示を変えます。 */
    void applyColor(ColorActionListener listener, boolean defaultColorApplied);
}
