/*
 * JTable base that switches automatic column resizing on or off and sizes rows to the current
 * font's line height plus a fixed margin.
 */
package unnamed;

import java.awt.FontMetrics;

import javax.swing.JTable;

/**
 * プロジェクトの木の表などの土台になる JTable。列幅の自動調整と、文字の高さに合わせた行の高さを
 * 扱います。
 */
public class BaseTable extends JTable {

    /** 行の上下の余白 (ピクセル)。 */
    private static final int ROW_MARGIN = 2;

    /**
     * @param autoResize true なら表の幅に合わせて後ろの列の幅を変え、false なら列幅を変えません
     */
    public void setAutoResize(boolean autoResize) {
        // AUTO_RESIZE_SUBSEQUENT_COLUMNS changes the columns after the one being dragged, while
        // AUTO_RESIZE_OFF keeps every width fixed.
        setAutoResizeMode(autoResize ? AUTO_RESIZE_SUBSEQUENT_COLUMNS : AUTO_RESIZE_OFF);
    }

    /**
     * 行の高さを今の文字の高さに合わせます。
     */
    public void updateRowHeight() {
        // Without a font there are no metrics to measure, so the row height stays as it is.
        if (getFont() == null) {
            return;
        }
        FontMetrics metrics = getFontMetrics(getFont());
        // For example, a font whose line height is 15 pixels gives rows 17 pixels tall.
        setRowHeight(metrics.getHeight() + ROW_MARGIN);
    }
}
