package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import unnamed.EditMode;

/**
 * 図エディタのモードの基底クラス。結びつけた図エディタを editor (diagramView) に持ちます。
 * 入力の処理は何もしないので、サブクラスが扱う入力だけを上書きします。
 */
public abstract class DiagramMode implements EditMode {

    private static boolean autoPanToShow = true;

    /** このモードの図エディタ。 */
    protected DiagramView editor;

    /** このモードの図エディタ (editor と同じもの)。 */
    protected DiagramView diagramView;

    /**
     * @param autoPan 操作した要素が見えるように図を自動で動かすなら true
     */
    public static void setAutoPanToShow(boolean autoPan) {
        autoPanToShow = autoPan;
    }

    /**
     * @return 操作した要素が見えるように図を自動で動かすなら true
     */
    public static boolean isAutoPanToShow() {
        return autoPanToShow;
    }

    /**
     * @param editor このモードの図エディタ
     */
    public void setEditor(DiagramView editor) {
        this.editor = editor;
        this.diagramView = editor;
    }

    /**
     * @return このモードの図エディタ
     */
    public DiagramView getEditor() {
        return editor;
    }

    /**
     * @return 図エディタがなく入力を処理できないなら true
     */
    protected boolean isBlocked() {
        return editor == null;
    }

    /**
     * @return 図エディタが表示している図、なければ null
     */
    protected UDiagram getDiagram() {
        return editor != null ? editor.getDiagram() : null;
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }
}
