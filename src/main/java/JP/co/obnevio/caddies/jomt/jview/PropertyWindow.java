/*
 * Shows one property view in its own modeless dialog owned by the given frame. The constructor
 * builds, sizes and shows the dialog in one go. The view stays reachable through getPropertyView
 * until dispose closes the dialog.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * プロパティビューを一つ載せた、メインウィンドウとは別のウィンドウ。
 */
public class PropertyWindow {

    private final PropertyView propertyView;

    private final JDialog dialog;

    /**
     * @param owner 持ち主のフレーム
     * @param title ウィンドウのタイトル
     * @param propertyView 載せるプロパティビュー
     */
    public PropertyWindow(Frame owner, String title, PropertyView propertyView) {
        this.propertyView = propertyView;
        // The false argument makes the dialog modeless, so the constructor returns while the
        // window stays open.
        dialog = new JDialog(owner, title, false);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.getContentPane().add(propertyView.getComponent());
        // Pack must run before setVisible so the window opens at the view's preferred size.
        dialog.pack();
        dialog.setVisible(true);
    }

    /**
     * @return 載せているプロパティビュー
     */
    public PropertyView getPropertyView() {
        return propertyView;
    }

    /**
     * ウィンドウを閉じて破棄します。
     */
    public void dispose() {
        dialog.dispose();
    }
}
