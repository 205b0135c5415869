/*
 * Lays out form rows top to bottom on a GridBagLayout, with a row counter that gives each addRow
 * or setConstraint call the next gridy. addRow adds a label and a stretching item straight to the
 * panel. setConstraint only records constraints for a component that the caller adds afterwards.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;

/**
 * プロパティパネルの項目を行で上から並べるレイアウトです。
 * 行は「ラベル + 部品」({@link #addRow}) か、列をまたぐ一つの部品 ({@link #setConstraint}) です。
 */
public class LabeledRowLayout extends GridBagLayout {

    private static final long serialVersionUID = 1L;

    /** 次に足す行 */
    private int row = 0;

    /**
     * パネルの次の行にラベルと部品を置きます。部品は残りの幅いっぱいに広がります。
     *
     * @param panel このレイアウトを持つパネル
     * @param label 左に置くラベル
     * @param item 右に置く部品
     */
    public void addRow(Container panel, JComponent label, JComponent item) {
        // Constraints are built before the row++ at the end, so the label and the item share one
        // gridy. For example, after two earlier rows both land at gridy 2.
        GridBagConstraints c = createConstraints();
        c.gridx = 0;
        panel.add(label, c);

        c = createConstraints();
        c.gridx = 1;
        // REMAINDER with weightx 1.0 lets the item take every column left in the row and all the
        // extra width.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(item, c);
        row++;
    }

    /**
     * 次の行に置く部品の位置を決めます。部品はこのあとパネルに add します。
     *
     * @param component 部品
     * @param columns またぐ列の数
     * @param fill 横幅いっぱいに広げるなら true
     */
    public void setConstraint(Component component, int columns, boolean fill) {
        GridBagConstraints c = createConstraints();
        c.gridx = 0;
        c.gridwidth = columns;
        if (fill) {
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
        }
        // gridy is fixed in these constraints now, so the component keeps this row even if more
        // rows are added before it is put on the panel.
        setConstraints(component, c);
        row++;
    }

    private GridBagConstraints createConstraints() {
        GridBagConstraints c = new GridBagConstraints();
        // gridy takes the current counter. Every cell gets insets of 2 pixels above and below and
        // 4 pixels at the sides, and sits at the west edge when it is not filled.
        c.gridy = row;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 4, 2, 4);
        return c;
    }
}
