package JP.co.obnevio.caddies.jomt.jview;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * サムネイルのダイアログが前に出たとき、どの部品にも入力が無ければサムネイルの並びに入力を向けます
 * (矢印のキーで選べるように)。
 */
class ThumbnailWindowFocusListener extends WindowAdapter {

    private final ThumbnailDialog owner;

    /**
     * @param owner サムネイルのダイアログ
     */
    ThumbnailWindowFocusListener(ThumbnailDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowGainedFocus(WindowEvent e) {
        if (owner.getFocusOwner() == null) {
            owner.thumbnailPanel.requestFocusInWindow();
        }
    }
}
