/*
 * When the thumbnail area is resized, resets the grid's column count from the dialog, caps the
 * size of the panel's parent, and asks the panel to lay itself out again.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * サムネイルを並べる枠の大きさが変わったとき、見えている幅に収まる列の数で並べ直します。
 */
class ScrollPaneResizeListener extends ComponentAdapter {

    private final ThumbnailDialog owner;

    /**
     * @param owner サムネイルのダイアログ
     */
    ScrollPaneResizeListener(ThumbnailDialog owner) {
        this.owner = owner;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // Assumes thumbnailPanel uses a GridLayout, and the cast throws otherwise.
        GridLayout layout = (GridLayout) owner.thumbnailPanel.getLayout();
        layout.setColumns(owner.getColumnCount());
        Component content = owner.thumbnailPanel.getParent();
        // The panel has no parent until it is added to a container, and in that case only the
        // columns change.
        if (content != null) {
            content.setMaximumSize(owner.computeContentSize());
        }
        // Revalidate makes the grid lay out again with the new column count.
        owner.thumbnailPanel.revalidate();
    }
}
