/*
 * Gives text components a Cut, Copy, Paste and Select All popup menu. install attaches one shared
 * instance. Each press or release builds a fresh menu tied to the event's source, so the listener
 * keeps no state for any component. Items are enabled from the current selection and whether the
 * component is editable.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * テキスト部品の右クリックで、切り取り・コピー・貼り付け・すべて選択のポップアップメニューを出します。
 * 状態を持たないので、一つのインスタンスを複数の部品で共有できます。
 */
public class TextFieldMouseListener extends MouseAdapter {

    /** 部品に付けるインスタンス。 */
    private static final TextFieldMouseListener shared = new TextFieldMouseListener();

    /**
     * 部品にこのリスナーを付けます。
     *
     * @param component テキスト部品
     */
    public static void install(Component component) {
        component.addMouseListener(shared);
    }

    /**
     * Both press and release are checked because platforms differ on which of them is the popup
     * trigger.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        showPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        showPopup(e);
    }

    private void showPopup(MouseEvent e) {
        // Components that are not JTextComponent are ignored even if the listener is attached to
        // them.
        if (!e.isPopupTrigger() || !(e.getSource() instanceof JTextComponent)) {
            return;
        }
        final JTextComponent text = (JTextComponent) e.getSource();
        // There is a selection when its start and end differ.
        boolean selected = text.getSelectionStart() != text.getSelectionEnd();
        JPopupMenu popup = new JPopupMenu();
        popup.add(new AbstractAction("Cut") {
            @Override
            public void actionPerformed(ActionEvent event) {
                text.cut();
            }
        }).setEnabled(selected && text.isEditable());
        popup.add(new AbstractAction("Copy") {
            @Override
            public void actionPerformed(ActionEvent event) {
                text.copy();
            }
        }).setEnabled(selected);
        popup.add(new AbstractAction("Paste") {
            @Override
            public void actionPerformed(ActionEvent event) {
                text.paste();
            }
        }).setEnabled(text.isEditable());
        popup.addSeparator();
        popup.add(new AbstractAction("Select All") {
            @Override
            public void actionPerformed(ActionEvent event) {
                text.selectAll();
            }
        });
        // Focus moves to the component before the menu opens, so the menu actions work on that
        // component's caret and selection.
        text.requestFocusInWindow();
        popup.show(text, e.getX(), e.getY());
    }
}
