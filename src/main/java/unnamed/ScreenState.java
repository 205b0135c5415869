package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;

/**
 * 画面に何が見えているか: 前面のエディタと、図エディタなら見えている範囲の左上 (モデル座標)。
 * ScreenContext が保存し、後で元に戻すのに使います。
 */
public class ScreenState {

    private final EditableElement editor;

    private final Vec2d position;

    /**
     * @param editor 前面のエディタ (無ければ null)
     * @param position 見えている範囲の左上のモデル座標 (図エディタ以外、またはキャンバスが無ければ null)
     */
    public ScreenState(EditableElement editor, Vec2d position) {
        this.editor = editor;
        this.position = position;
    }

    /** @return 前面のエディタ。無ければ null */
    public EditableElement getEditor() {
        return editor;
    }

    /** @return 見えている範囲の左上のモデル座標。無ければ null */
    public Vec2d getPosition() {
        return position;
    }
}
