/*
 * Re-filters the thumbnail dialog when Enter is pressed in its filter field: it first rebuilds the
 * thumbnail list, then refreshes the displayed thumbnails from that list.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * サムネイルのダイアログの絞り込み欄で Enter を押したとき、図の名前で絞り込み直します。
 */
class FilterActionListener implements ActionListener {

    private final ThumbnailDialog owner;

    /**
     * @param owner サムネイルのダイアログ
     */
    FilterActionListener(ThumbnailDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.updateThumbnailList();
        owner.refreshThumbnails();
    }
}
