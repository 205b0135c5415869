/*
 * Cleans up what the current editor operation left behind: the move and resize feedback, the
 * temporary feedback layer, auto-scrolling and the selection. Every step that needs the canvas
 * does nothing while the view has no canvas yet.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jview.DiagramView;

/**
 * 図エディタの途中の操作の状態。モードを切り替える前に、前のモードの操作の跡を片付けます。
 * キャンバスがまだ無ければ、キャンバスの片付けは何もしません。
 */
public class EditorState {

    private final DiagramView view;

    /**
     * @param view 図エディタ
     */
    public EditorState(DiagramView view) {
        this.view = view;
    }

    /**
     * 移動中、大きさの変更中の表示を消します。
     */
    public void reset() {
        DiagramCanvas canvas = view.getCanvas();
        if (canvas != null) {
            canvas.clearFeedback();
        }
    }

    /**
     * ドラッグ中の線や枠 (一時的な図形の層) を消します。
     */
    public void clear() {
        DiagramCanvas canvas = view.getCanvas();
        if (canvas != null) {
            // The layer is emptied before the repaint, so the next paint no longer draws the
            // dragged shapes.
            canvas.getFeedbackLayer().clear();
            canvas.repaint();
        }
    }

    /**
     * ドラッグの自動スクロールを止めます。
     */
    public void release() {
        DiagramCanvas canvas = view.getCanvas();
        if (canvas != null) {
            canvas.stopScrolling();
        }
    }

    /**
     * 図エディタの選択を外します。
     */
    public void cancel() {
        view.clearSelection();
        DiagramCanvas canvas = view.getCanvas();
        if (canvas != null) {
            canvas.updateSelection();
        }
    }
}
