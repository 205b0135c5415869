/*
 * When the thumbnail dialog's filter field loses focus, rebuilds the thumbnail list from the field
 * and then refreshes the displayed thumbnails, in that order.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * サムネイルのダイアログの絞り込み欄から入力が離れたとき、欄の文字で絞り込み直します。
 */
class FilterFocusListener extends FocusAdapter {

    private final ThumbnailDialog owner;

    /**
     * @param owner サムネイルのダイアログ
     */
    FilterFocusListener(ThumbnailDialog owner) {
        this.owner = owner;
    }

    @Override
    public void focusLost(FocusEvent e) {
        owner.updateThumbnailList();
        owner.refreshThumbnails();
    }
}
