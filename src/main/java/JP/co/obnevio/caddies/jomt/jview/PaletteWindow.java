/*
 * Adapts a modeless JDialog to the View interface, so a diagram editor's palette can live in its
 * own window. A palette component is added as the Swing component it wraps, and the dialog repacks
 * to fit. Selecting the view brings the window forward, removing the view disposes the window, and
 * both title methods return the dialog's title.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import unnamed.ComponentFacade;
import unnamed.View;

/**
 * 図エディタのパレット (作る要素を選ぶ道具) を入れる、メインウィンドウとは別の小さなウィンドウ。
 */
public class PaletteWindow implements View {

    private final JDialog dialog;

    /**
     * @param owner 持ち主のフレーム
     * @param title ウィンドウのタイトル
     */
    public PaletteWindow(Frame owner, String title) {
        // false makes the dialog modeless, so the main window keeps accepting input while the
        // palette is open.
        dialog = new JDialog(owner, title, false);
        // The window cannot become the focused window, so clicking the palette leaves keyboard
        // focus in the editor window.
        dialog.setFocusableWindowState(false);
    }

    /**
     * パレットの部品を載せます。
     */
    @Override
    public void addComponent(ViewComponent component) {
        // Components that do not wrap a Swing component are ignored.
        if (component instanceof ComponentFacade) {
            Component content = ((ComponentFacade) component).getComponent();
            dialog.getContentPane().add(content);
            dialog.pack();
        }
    }

    /**
     * ウィンドウを閉じて破棄します。
     */
    @Override
    public void remove() {
        dialog.dispose();
    }

    @Override
    public String getViewTitle() {
        return dialog.getTitle();
    }

    @Override
    public String getViewDescription() {
        return dialog.getTitle();
    }

    @Override
    public void viewSelected() {
        dialog.toFront();
    }

    /**
     * Deselecting the view has no effect on the window.
     */
    @Override
    public void viewUnselected() {
    }

    /**
     * 今のルック・アンド・フィールをウィンドウに当て直します。
     */
    public void updateLookAndFeel() {
        // Repacks because a new look and feel can change fonts and borders, and so the preferred
        // size.
        SwingUtilities.updateComponentTreeUI(dialog);
        dialog.pack();
    }
}
