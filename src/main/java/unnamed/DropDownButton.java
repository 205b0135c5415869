/*
 * Toolbar button whose right strip of ARROW_WIDTH pixels opens a popup of items, while the rest of
 * the button fires its command. A mouse listener records whether the press landed in that strip,
 * and fireActionPerformed reads and clears that flag, so an arrow click does not also run the
 * command. The command can be swapped without changing the button's look, and an optional color
 * string is painted as a bar along the bottom.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * 右端の矢印で項目の一覧を開くツールバーボタン。ボタン本体を押すと、現在のコマンドを実行します。
 */
public class DropDownButton extends JButton {

    /** 矢印部分の幅。 */
    private static final int ARROW_WIDTH = 12;

    private final JPopupMenu popup = new JPopupMenu();

    /** 現在の色の文字列表現。色ボタンでなければ null。 */
    private String colorValue;

    /** 矢印部分が押されたときは true。そのときはボタン本体のコマンドを実行しません。 */
    private boolean arrowPressed;

    /**
     * @param action ボタン本体のアクション
     */
    public DropDownButton(Action action) {
        super(action);
        Insets margin = getMargin() != null ? getMargin() : new Insets(2, 2, 2, 2);
        // The right margin is widened by ARROW_WIDTH so the text and icon stay clear of the arrow.
        // A null margin falls back to 2 pixels on each side.
        setMargin(new Insets(margin.top, margin.left, margin.bottom, margin.right + ARROW_WIDTH));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // The flag is set on every press, so a press on the body clears a stale true. For
                // example, with width 60, any x of 48 or more counts as the arrow.
                arrowPressed = e.getX() >= getWidth() - ARROW_WIDTH;
                if (arrowPressed && popup.getComponentCount() > 0) {
                    // An empty popup is not shown, but the flag still suppresses the button's
                    // action for that click.
                    popup.show(DropDownButton.this, 0, getHeight());
                }
            }
        });
    }

    /**
     * 一覧に項目を加えます。
     *
     * @param item 項目
     */
    public void addItem(JMenuItem item) {
        popup.add(item);
    }

    /**
     * 名前で一覧の項目を探します。
     *
     * @param name 項目の名前
     * @return 見つかった項目、なければ null
     */
    public AbstractButton findItem(String name) {
        for (Component component : popup.getComponents()) {
            if (component instanceof AbstractButton && name.equals(component.getName())) {
                return (AbstractButton) component;
            }
        }
        return null;
    }

    /**
     * ボタン本体が実行するコマンドを差し替えます。表示はそのまま残します。
     * 色ボタン (ColorActionListener を持つ) ではそのリスナーのコマンドを差し替えます。
     *
     * @param command アクション文字列 ("Name%arg")
     */
    public void updateActionCommand(String command) {
        // A color button keeps its listener and only receives the new command, so its color
        // handling survives. Other buttons get a fresh action.
        for (ActionListener listener : getActionListeners()) {
            if (listener instanceof ColorActionListener) {
                ((ColorActionListener) listener).setCommand(command);
                setActionCommand(command);
                return;
            }
        }
        String text = getText();
        javax.swing.Icon icon = getIcon();
        String tooltip = getToolTipText();
        // setAction reconfigures the text, icon and tooltip from the new action, so the values
        // saved above are put back right after it.
        setAction(new ActionAdapter(command));
        setText(text);
        setIcon(icon);
        setToolTipText(tooltip);
        setActionCommand(command);
    }

    /**
     * 現在の色を適用するコマンドを設定します。ボタン本体はこのコマンドを実行します。
     *
     * @param command アクション文字列 ("SetColor%" に色の文字列を続けたもの)
     */
    public void setItemCommand(String command) {
        updateActionCommand(command);
    }

    /**
     * 現在の色を設定します。ボタンの下端にその色の帯を描きます。
     *
     * @param colorValue 色の文字列表現 ("#rrggbb" などの Color.decode が読める形)
     */
    public void setColorValue(String colorValue) {
        this.colorValue = colorValue;
        repaint();
    }

    @Override
    protected void fireActionPerformed(ActionEvent event) {
        if (arrowPressed) {
            arrowPressed = false;
            return;
        }
        super.fireActionPerformed(event);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The triangle starts 3 pixels into the arrow strip and 1 pixel above the centre. It is 6
        // pixels wide and points down 3 pixels.
        int x = getWidth() - ARROW_WIDTH + 3;
        int y = getHeight() / 2 - 1;
        g.setColor(getForeground());
        g.fillPolygon(new int[] {x, x + 6, x + 3}, new int[] {y, y, y + 3}, 3);
        Color color = toColor(colorValue);
        if (color != null) {
            g.setColor(color);
            // The bar is 3 pixels high, with its top 5 pixels above the bottom edge, and it runs
            // from x=3 to where the arrow strip begins.
            g.fillRect(3, getHeight() - 5, getWidth() - ARROW_WIDTH - 3, 3);
        }
    }

    private static Color toColor(String value) {
        if (value == null) {
            return null;
        }
        try {
            // A string that Color.decode cannot parse, or a null one, gives no bar instead of an
            // exception.
            return Color.decode(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
