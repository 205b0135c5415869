package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.view.swing.SwingView;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.Component;

import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import unnamed.EditorPane;
import unnamed.ToolBarHost;
import unnamed.View;

/**
 * メインウィンドウのタブに開くエディタ。
 */
public interface EditableElement extends View {

    /**
     * @return タブのタイトル
     */
    String getTitle();

    /**
     * タブのタイトルとツールチップを設定します。
     *
     * @param title タイトル
     * @param tooltip ツールチップ
     */
    void setTitle(String title, String tooltip);

    /**
     * @return タブに置く内容 (IconHolder であるもの)
     */
    Object getContent();

    /**
     * 編集中の入力を確定して編集を終えます。
     */
    void stopEditing();

    /**
     * 保存の前に、編集中の入力をモデルに確定させます。
     */
    default void commitEdit() {
        stopEditing();
    }

    /**
     * エディタを破棄します。
     */
    void dispose();

    /**
     * @param element モデル要素
     * @return このエディタが element を表示していれば true
     */
    boolean refersTo(UModelElement element);

    /**
     * @return このエディタが編集するモデル要素
     */
    UModelElement getTargetElement();

    /**
     * @return 図を描くキャンバスを包む部品。図のエディタでなければ null
     */
    default EditorPane getEditor() {
        return null;
    }

    /**
     * @return エディタの中身の Swing 部品のうち、画像に書き出せる表を持つもの。そのような中身を持たないエディタは null
     */
    default SwingView getView() {
        return null;
    }

    /**
     * @return 浮かせられる道具バーを載せた入れ物。そのような道具バーを持たないエディタは null
     */
    default ToolBarHost getToolBarHost() {
        return null;
    }

    /**
     * element を消すとこのエディタも閉じるべきかを返します。
     *
     * @param element モデル要素
     * @return 編集するモデル要素が element か、element の中に (所有の連鎖で) あれば true
     */
    default boolean dependsOn(UModelElement element) {
        if (element == null) {
            return false;
        }
        for (UModelElement e = getTargetElement(); e != null; e = e.getNamespace()) {
            if (e == element) {
                return true;
            }
        }
        return false;
    }

    /**
     * 開いているポップアップメニューを閉じます。
     */
    default void hidePopupMenu() {
        MenuSelectionManager.defaultManager().clearSelectedPath();
    }

    /**
     * 今のルック・アンド・フィールをタブの内容に当て直します。
     */
    default void updateLookAndFeel() {
        if (getContent() instanceof Component) {
            SwingUtilities.updateComponentTreeUI((Component) getContent());
        }
    }
}
