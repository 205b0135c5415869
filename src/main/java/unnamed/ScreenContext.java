/*
 * Captures and restores which editor is in front and, for diagram editors, where they are scrolled
 * to. The view manager is the source of both the current editor and the list of open editors.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.ViewManager;

/**
 * メインウィンドウの画面 (前面のエディタとそのスクロール位置) を保存し、切り替え、元に戻します。
 */
public class ScreenContext {

    private final ViewManager viewManager;

    /**
     * @param viewManager 開いているエディタを持つビューマネージャ
     */
    public ScreenContext(ViewManager viewManager) {
        this.viewManager = viewManager;
    }

    /**
     * 今の画面を保存します。
     *
     * @return 前面のエディタとその見えている位置
     */
    public ScreenState saveState() {
        EditableElement editor = viewManager.getCurrentEditor();
        // Diagram editors supply their own state, including the visible position. Any other
        // editor, or no editor at all, is saved with a null position.
        if (editor instanceof DiagramView) {
            return ((DiagramView) editor).getScreenState();
        }
        return new ScreenState(editor, null);
    }

    /**
     * 保存した画面に戻します。そのエディタがまだ開いていれば前面に出し、位置があればそこへスクロールします。
     * 閉じられたエディタの状態や null は何もしません。
     *
     * @param state 戻す画面
     */
    public void apply(ScreenState state) {
        if (state == null || state.getEditor() == null
                || !viewManager.getEditors().contains(state.getEditor())) {
            return;
        }
        EditableElement editor = state.getEditor();
        // The editor is switched only when it is not already current.
        if (viewManager.getCurrentEditor() != editor) {
            viewManager.setCurrentEditor(editor);
        }
        // Scrolling needs both a saved position and a diagram editor; a state without them only
        // brings its editor to the front.
        if (state.getPosition() != null && editor instanceof DiagramView) {
            ((DiagramView) editor).scrollTo(state.getPosition());
        }
    }
}
