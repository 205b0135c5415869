/*
 * Places components in rows of a grid bag layout. Each addRow call fills one row from left to
 * right, one cell per component, then advances the row counter, so rows appear in the order of the
 * calls and each cell is anchored west with small padding.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * 部品を行ごとに左から並べるレイアウトです。行を足すたびに次の行へ進みます。
 */
@SuppressWarnings("serial")
public class ItemLayout extends GridBagLayout {

    /** 次に足す行 */
    private int row = 0;

    /**
     * パネルの次の行に部品を左から並べます。
     * @param panel このレイアウトを持つパネル
     * @param cells 行の部品
     */
    public void addRow(JPanel panel, JComponent[] cells) {
        for (int column = 0; column < cells.length; column++) {
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = column;
            c.gridy = row;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(2, 4, 2, 4);
            panel.add(cells[column], c);
        }
        row++;
    }
}
