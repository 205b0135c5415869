/*
 * Base for commands that open the shared thumbnail dialog. Subclasses supply the elements and may
 * override the view mode, and execute applies both to the single dialog instance before showing
 * it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jview.ThumbnailDialog;
import JP.co.obnevio.caddies.jomt.jview.ThumbnailViewMode;

import java.util.Collection;

/**
 *
 * ダイアグラムのサムネイルダイアログを表示するコマンドの抽象基底クラス。<br>
 *
 */
public abstract class AbstractShowDiagramThumbnailCommand extends BaseCommand {

    /**
     * サムネイルダイアログにモードと要素をセットして表示します。<br>
     */
    @Override
    public void execute() {
        ThumbnailDialog dialog = ThumbnailDialog.getInstance();
        dialog.setViewMode(getThumbnailMode());
        dialog.setElements(getElements());
        dialog.setVisible(true);
        // Requests a garbage collection after showing the dialog. The JVM treats this only as a
        // hint.
        System.gc();
    }

    /**
     * サムネイルダイアログに追加する要素を取得します。<br>
     *
     * @return 追加する要素
     */
    protected abstract Collection getElements();

    /**
     * サムネイルダイアログのモードを返します。<br>
     * デフォルトは Owned です。<br>
     *
     * @return サムネイルダイアログのモード
     */
    protected ThumbnailViewMode getThumbnailMode() {
        // Subclasses override this to show the dialog in another mode.
        return ThumbnailViewMode.Owned;
    }
}
