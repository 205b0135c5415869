/*
 * Floating edit bar with one text field, shown in an undecorated dialog owned by the main window.
 * setTarget loads the target's current text, and activate shows the dialog and selects the text.
 * Enter hides the dialog and writes the text through a ModifyNameCommand run by CommandExecutor,
 * while Escape only hides it. setTarget must come before Enter for a name change to happen.
 */
package JP.co.obnevio.caddies.jomt.jview.swing;

import JP.co.obnevio.caddies.jomt.jcontrol.ModifyNameCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.SwingToolbarPeer;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * 文字の編集バーの Swing の部品。Enter で対象の文字 (ノートならモデルの名前、テキストならラベル) を
 * 名前の変更コマンドで書き換え、Escape でやめます。
 */
public class SwingToolbar extends JToolBar implements SwingToolbarPeer, ActionListener {

    private static final long serialVersionUID = 1L;

    /**
     * About 30 columns wide; its action listener is this class, so Enter triggers actionPerformed.
     */
    private final JTextField field = new JTextField(30);

    /**
     * Undecorated dialog that holds this toolbar; hiding it ends an edit.
     */
    private final JDialog window;

    /**
     * Null until setTarget is called; Enter with no target only hides the bar.
     */
    private PresentationHolder target;

    /**
     * @param owner 編集バーを出すメインウィンドウ
     */
    public SwingToolbar(Frame owner) {
        // Not floatable, so the bar cannot be dragged out of its dialog.
        setFloatable(false);
        add(field);
        field.addActionListener(this);
        // Escape is bound only while the field has focus, and it hides the dialog without running
        // any command.
        field.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        field.getActionMap().put("cancel", new javax.swing.AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                window.setVisible(false);
            }
        });
        // Created after the cancel action above; that action reads the window only when it runs,
        // by which time the window exists.
        window = new JDialog(owner);
        window.setUndecorated(true);
        window.add(this);
    }

    /**
     * @param target 文字を編集するノートかテキスト
     */
    public void setTarget(PresentationHolder target) {
        this.target = target;
        // A model element takes priority, and its name is shown. Otherwise a label presentation's
        // label is shown. For anything else the field is empty. A null target throws
        // NullPointerException.
        UModelElement element = target.getElement() instanceof UModelElement ? (UModelElement) target.getElement() : null;
        field.setText(element != null ? element.getNameString()
                : target.getPresentation() instanceof ILabelPresentation
                ? ((ILabelPresentation) target.getPresentation()).getLabel() : "");
    }

    @Override
    public void activate() {
        // The dialog is packed and centred on its owner each time it is shown.
        window.pack();
        window.setLocationRelativeTo(window.getOwner());
        window.setVisible(true);
        // Selecting all the text means typing replaces the old name at once.
        field.selectAll();
        field.requestFocusInWindow();
    }

    /**
     * 入力された文字を対象に書きます。
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The bar is hidden before the command runs, even when there is no target.
        window.setVisible(false);
        if (target == null) {
            return;
        }
        ModifyNameCommand command = new ModifyNameCommand();
        command.setNewName(field.getText());
        // The same priority as in setTarget: a model element is renamed first, otherwise the label
        // presentation is relabelled.
        if (target.getElement() instanceof UModelElement) {
            command.setModelElement((UModelElement) target.getElement());
        } else if (target.getPresentation() instanceof ILabelPresentation) {
            command.setLabelPresentation((ILabelPresentation) target.getPresentation());
        }
        // Asks the command to announce the change once it is done.
        command.setNotifyChange(true);
        CommandExecutor.getInstance().execute(command);
    }
}
