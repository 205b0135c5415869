/*
 * Shows one shared, lazily created modal dialog that wraps a FontStyleSelector with Default,
 * Apply, OK and Cancel buttons, and reports how it was closed as one of four int codes. Callers
 * set the owner with setParentComponent and the limits with setSizeParameters before calling
 * showDialog. Each showDialog builds a new JDialog around the same selector and buttons and blocks
 * until that dialog is disposed. It then strips the content pane and the listeners it added, so
 * the next call starts from the same state. OK and Apply go through close, which refuses a fixed
 * size below the minimum.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.view.swing.FontStyleSelector;
import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * フォント設定ダイアログ。FontStyleSelector を OK・取消 (と適用・既定値) ボタンと共にモーダルで示します。
 */
public class SimpleStateElement {

    /** OK で閉じた */
    public static final int OK_OPTION = 0;
    /** 取消で閉じた */
    public static final int CANCEL_OPTION = 1;
    /** ウィンドウを閉じた */
    public static final int CLOSE_OPTION = 2;
    /** 適用で閉じた */
    public static final int APPLY_OPTION = 3;

    /**
     * Static, so one parent is shared by every caller of the singleton; null makes showDialog
     * create an ownerless dialog.
     */
    private static Component parentComponent = null;
    /**
     * Created on the first getInstance call and reused after that; the synchronized getter keeps
     * two threads from building two instances.
     */
    private static SimpleStateElement instance = null;

    private final FontStyleSelector fontSelector = new FontStyleSelector();
    private final JButton applyButton = new JButton("Apply");
    private final JButton defaultButton = new JButton("Default");
    /**
     * Lower bound checked by close; with the default of 1, only sizes below 1 are rejected until
     * setSizeParameters changes it.
     */
    private int minimumSize = 1;
    /**
     * Dots per inch used to scale the preview; at the default of 72, a point size is used
     * unchanged as pixels.
     */
    private int screenResolution = 72;

    private SimpleStateElement() {
    }

    /** @param parent ダイアログの親 (AWT の部品でなければ親なしで示します) */
    public static void setParentComponent(ViewComponent parent) {
        // Any ViewComponent that is not an AWT Component, including null, clears the parent rather
        // than keeping the previous one.
        parentComponent = parent instanceof Component ? (Component) parent : null;
    }

    /** @return 共有のダイアログ */
    public static synchronized SimpleStateElement getInstance() {
        if (instance == null) {
            instance = new SimpleStateElement();
        }
        return instance;
    }

    public FontStyleSelector getFontSelector() {
        return fontSelector;
    }

    public void setApplyButtonVisible(boolean visible) {
        applyButton.setVisible(visible);
    }

    public void setDefaultButtonVisible(boolean visible) {
        defaultButton.setVisible(visible);
    }

    /**
     * @param minimumSize 受け付ける最小の大きさ
     * @param screenResolution 画面の解像度 (dpi)。見本の大きさに使います。
     */
    public void setSizeParameters(int minimumSize, int screenResolution) {
        this.minimumSize = minimumSize;
        this.screenResolution = screenResolution;
    }

    public int getCancelOption() {
        return CANCEL_OPTION;
    }

    public int getCloseOption() {
        return CLOSE_OPTION;
    }

    /**
     * ダイアログをモーダルで示します。大きさが最小より小さいと sizeErrorMessage を示して閉じません。
     *
     * @return OK_OPTION, APPLY_OPTION, CANCEL_OPTION, CLOSE_OPTION のいずれか
     */
    public int showDialog(final String sizeErrorMessage) {
        // Uses the window that encloses the parent; when the parent is a top-level window with
        // nothing above it this is null, so the next check falls back to the parent itself.
        Window owner = parentComponent == null ? null : SwingUtilities.getWindowAncestor(parentComponent);
        if (owner == null && parentComponent instanceof Window) {
            owner = (Window) parentComponent;
        }
        // A Frame owner uses the modal Frame constructor, and any other window or null uses the
        // Window constructor with the default modality type, so the dialog is modal either way.
        final JDialog dialog = owner instanceof Frame ? new JDialog((Frame) owner, true)
                : new JDialog(owner, JDialog.DEFAULT_MODALITY_TYPE);
        // A one-element array lets the button lambdas write the outcome; it stays CLOSE_OPTION
        // when the window's close box disposes the dialog.
        final int[] result = { CLOSE_OPTION };
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> close(dialog, result, OK_OPTION, sizeErrorMessage));
        // applyButton and defaultButton are fields reused on every call, so their listeners are
        // added here and removed after the dialog closes; ok and cancel are created fresh each
        // time.
        applyButton.addActionListener(e -> close(dialog, result, APPLY_OPTION, sizeErrorMessage));
        // Default only switches the name, style and size back to automatic and leaves the dialog
        // open.
        defaultButton.addActionListener(e -> {
            fontSelector.setFontNameAuto(true);
            fontSelector.setFontStyleAuto(true);
            fontSelector.setFontSizeAuto(true);
        });
        // Cancel closes without the size check, so a size that is too small never blocks it.
        cancel.addActionListener(e -> {
            result[0] = CANCEL_OPTION;
            dialog.dispose();
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(defaultButton);
        buttons.add(applyButton);
        buttons.add(ok);
        buttons.add(cancel);
        dialog.getContentPane().setLayout(new BorderLayout());
        // Preview size example: 12 points at 96 dpi gives round(12 * 96 / 72) = 16 pixels; the
        // font is set once here from the selector's values as the dialog opens.
        JLabel preview = new JLabel("AaBbYyZz");
        // 見本はポイントの大きさを画面の解像度で換算した大きさで示す.
        preview.setFont(new Font(fontSelector.getFontName(), Font.PLAIN,
                Math.round(fontSelector.getFontSize() * screenResolution / 72f)));
        dialog.getContentPane().add(preview, BorderLayout.NORTH);
        dialog.getContentPane().add(fontSelector, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.pack();
        dialog.setLocationRelativeTo(parentComponent);
        // Blocks here until the dialog is disposed, because the dialog is modal; the lines below
        // run after it closes.
        dialog.setVisible(true);
        // Detaches the shared selector and buttons from the disposed dialog so the next dialog can
        // add them again.
        dialog.getContentPane().removeAll();
        // Without this removal each call would add another listener, and a single click would also
        // run handlers bound to earlier dialogs and their result arrays.
        for (java.awt.event.ActionListener l : applyButton.getActionListeners()) {
            applyButton.removeActionListener(l);
        }
        for (java.awt.event.ActionListener l : defaultButton.getActionListeners()) {
            defaultButton.removeActionListener(l);
        }
        return result[0];
    }

    private void close(JDialog dialog, int[] result, int option, String sizeErrorMessage) {
        // An automatic size skips the check; with minimumSize 6, a fixed size of 4 shows the
        // message and returns, leaving the dialog open and the result unchanged.
        if (!fontSelector.isFontSizeAuto() && fontSelector.getFontSize() < minimumSize) {
            JOptionPane.showMessageDialog(dialog, sizeErrorMessage);
            return;
        }
        result[0] = option;
        dialog.dispose();
    }
}
