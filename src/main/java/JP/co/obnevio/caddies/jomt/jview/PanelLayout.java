/*
 * A GridBagLayout that also counts rows. Each addRow puts a label in column 0 and a stretching
 * component in column 1 of the next row. The counter only grows, so rows appear in the order of
 * the calls.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;

/**
 * プロパティパネルの項目を「ラベル + 部品」の行で上から並べるレイアウトです。
 * 部品は横幅いっぱいに広がります。
 */
public class PanelLayout extends GridBagLayout {

    private static final long serialVersionUID = 1L;

    /** 次に足す行 */
    private int row = 0;

    /**
     * パネルの次の行にラベルと部品を置きます。
     *
     * @param panel このレイアウトを持つパネル
     * @param label 左に置くラベル
     * @param item 右に置く部品
     */
    public void addRow(Container panel, JComponent label, JComponent item) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 4, 2, 4);
        panel.add(label, c);

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = row;
        // Only the component column gets weightx. All extra width goes to it, and labels keep
        // their preferred width.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 4, 2, 4);
        panel.add(item, c);
        // Moves to the next row only after both cells are placed.
        row++;
    }
}
