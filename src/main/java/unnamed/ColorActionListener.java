package unnamed;

import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

/**
 * 色ボタンに付けるリスナー。押されると、保持している "Name%arg" のコマンド
 * (例 "SetColor%#ff0000") を実行します。色を選び直したコマンドは
 * {@link #setCommand(String)} と {@link #updateButton(String, AbstractButton)} で、
 * 次からその色を繰り返すようにこのリスナーとボタンを書き換えます。
 */
public class ColorActionListener implements ActionListener {

    private String command;

    /**
     * @param command 実行するアクション文字列
     */
    public ColorActionListener(String command) {
        this.command = command;
    }

    /**
     * @return 実行するアクション文字列
     */
    public String getCommand() {
        return command;
    }

    /**
     * 実行するアクション文字列を差し替えます。
     *
     * @param command "Name%arg" の形のアクション文字列
     */
    public void setCommand(String command) {
        this.command = command;
    }

    /**
     * ボタンの表示を選ばれた色に合わせます。
     * ドロップダウンボタンなら色の帯を、その他のボタンなら背景色を変えます。
     *
     * @param colorValue 色の文字列 ("#rrggbb")
     * @param button 色を表示するボタン
     */
    public void updateButton(String colorValue, AbstractButton button) {
        if (button instanceof DropDownButton) {
            ((DropDownButton) button).setColorValue(colorValue);
            return;
        }
        try {
            button.setBackground(Color.decode(colorValue));
        } catch (NumberFormatException e) {
            // 読めない色はボタンの表示を変えません
        }
        button.repaint();
    }

    /**
     * 保持しているコマンドを生成して実行します。
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        new ActionAdapter(command).actionPerformed(e);
    }
}
