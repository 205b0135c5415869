/*
 * Repaints the mode's current diagram view when run, looking the view up at run time rather than
 * at construction.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jview.DiagramView;

/**
 * モードの図エディタを後で描き直す処理。マウスの移動ごとに出し入れしたボタンを、入力の処理が
 * 終わってからまとめて描くために図エディタへ預けます。
 */
public class DeferredAction implements Runnable {

    private final DiagramMode mode;

    /**
     * @param mode 図エディタを描き直すモード
     */
    public DeferredAction(DiagramMode mode) {
        this.mode = mode;
    }

    /**
     * モードの図エディタのキャンバスを描き直します。
     */
    public void run() {
        DiagramView view = mode.getEditor();
        // A mode with no editor makes the run do nothing.
        if (view != null) {
            view.repaint();
        }
    }
}
