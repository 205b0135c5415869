package JP.co.obnevio.caddies.jomt.jview;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * サムネイルのボタンのマウス操作: クリックで選択 (Shift で範囲)、ダブルクリックでその図のエディタを
 * 開き、ポップアップの操作で選択したサムネイルのメニューを出します。
 */
class ThumbnailMouseListener extends MouseAdapter {

    private final ThumbnailButton button;

    private final ThumbnailDialog owner;

    /**
     * @param button 操作を受けるボタン
     * @param owner ボタンを並べたダイアログ
     */
    ThumbnailMouseListener(ThumbnailButton button, ThumbnailDialog owner) {
        this.button = button;
        this.owner = owner;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
            return;
        }
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        int index = owner.thumbnails.indexOf(button);
        if (index < 0) {
            return;
        }
        owner.thumbnailPanel.requestFocusInWindow();
        owner.selectThumbnail(index, e.isShiftDown());
        if (e.getClickCount() == 2) {
            button.open();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    /**
     * 選ばれていないボタンの上ならそれだけを選んでから、メニューを出します。
     */
    private void showPopup(MouseEvent e) {
        int index = owner.thumbnails.indexOf(button);
        if (index >= 0 && !button.isThumbnailSelected()) {
            owner.selectThumbnail(index, false);
        }
        owner.getPopupMenu().show(button, e.getX(), e.getY());
    }
}
