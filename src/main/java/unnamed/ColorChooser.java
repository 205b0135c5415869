/*
 * Modal colour picker for diagram elements, built on JColorChooser. create takes the start colour
 * from its argument, then from the preference default_body_color, then falls back to white, and
 * takes the owner frame from the main view. showDialog resets the outcome to CANCEL and shows the
 * dialog unless silent mode is on. Only the OK listener sets OK and the chosen ColorValue, which
 * getResult and getSelectedColor read after the call returns.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;

import java.awt.Color;
import java.awt.Frame;

import javax.swing.JColorChooser;
import javax.swing.JDialog;

/**
 * 図要素の色を選ぶモーダルダイアログです。OK で閉じると結果は {@link #OK}、
 * それ以外 (キャンセル、閉じる、ダイアログを出せないモード) では {@link #CANCEL} です。
 */
public class ColorChooser {

    /** OK で閉じた */
    public static final int OK = 1;

    /** キャンセルされた */
    public static final int CANCEL = 2;

    private final JColorChooser chooser;

    private final Frame owner;

    /**
     * This starts as CANCEL, so a chooser that was never shown reports a cancel.
     */
    private int result = CANCEL;

    private ColorValue selectedColor;

    /**
     * Private constructor; instances are made through create.
     */
    private ColorChooser(Color initial, Frame owner) {
        this.chooser = new JColorChooser(initial);
        this.owner = owner;
    }

    /**
     * ダイアログを作ります。初期色が無いときは設定の既定の塗り色から始めます。
     *
     * @param initial 初期色。null 可
     * @param mainFrame 親になるメインウィンドウ。null 可
     * @param preferences 設定。null 可
     * @return ダイアログ
     */
    public static ColorChooser create(Color initial, ManagementView mainFrame,
            PreferenceStore preferences) {
        Color start = initial;
        if (start == null && preferences != null) {
            ColorValue defaultBody = preferences.getColorValue("default_body_color");
            // A missing preference entry leaves start null, so the colour falls through to white.
            start = defaultBody != null ? defaultBody.getColor() : null;
        }
        return new ColorChooser(start != null ? start : Color.WHITE,
                mainFrame != null ? mainFrame.getFrame() : null);
    }

    /**
     * ダイアログを出し、閉じるまで待ちます。ダイアログを出せないモードでは出さずにキャンセルとします。
     */
    public void showDialog() {
        // Resetting first keeps a second call from reporting the OK result of an earlier one.
        result = CANCEL;
        selectedColor = null;
        // In silent mode no dialog is shown, and the result stays CANCEL with no colour.
        if (ErrorReporter.isSilentMode()) {
            return;
        }
        // The title and the cancel listener are both null, so cancelling or closing the window
        // only leaves the reset state in place.
        JDialog dialog = JColorChooser.createDialog(owner, null, true, chooser,
                e -> {
                    result = OK;
                    selectedColor = new AwtColorValue(chooser.getColor());
                },
                null);
        // The dialog is modal, so setVisible blocks until it closes, and the OK listener has
        // already run by the time it returns.
        dialog.setVisible(true);
        // A new dialog is created on each call, so it is disposed here to release its window.
        dialog.dispose();
    }

    /**
     * @return {@link #OK} か {@link #CANCEL}
     */
    public int getResult() {
        return result;
    }

    /**
     * @return OK で選ばれた色。それ以外は null
     */
    public ColorValue getSelectedColor() {
        return selectedColor;
    }
}
