/*
 * Reorders a feature inside its classifier by dragging. mouseMoved records the single selected
 * feature while the mouse hovers, and mousePressed starts a drag only when the press lands on that
 * feature's presentation, storing the model y. mouseReleased turns the vertical distance into a
 * row count, restores the feature as the selection and runs the move-up or move-down command once
 * per row.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CommandEvent;
import JP.co.obnevio.caddies.jomt.jcontrol.CommandFactory;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;

import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import unnamed.DiagramElement;

/**
 * 分類子の中で属性や操作 (フィーチャ) の順を変えるモード。フィーチャが一つ選択されているとき、
 * その分類子の箱を左ボタンで上下にドラッグすると、離したところで、ドラッグした行の数だけ
 * フィーチャを上 (DgmEditorMoveUp) か下 (DgmEditorMoveDown) へ動かします。
 * 押した時には先の選択モードが選択を箱に変えているので、押す前 (マウスの移動) に見た選択を覚えておき、
 * 離したときにその選択に戻してからコマンドを実行します。
 */
public class MoveFeatureMode extends DiagramMode {

    /** 押す前に選択されていたフィーチャの組 (モデルとプレゼンテーション)。 */
    private PresentationHolder selectedFeature;

    /** ドラッグしているフィーチャの組。ドラッグしていなければ null。 */
    private PresentationHolder movingFeature;

    /**
     * Model y of the press, compared with the release y to count rows.
     */
    private double pressY;

    @Override
    public void mouseMoved(MouseEvent e) {
        if (!isBlocked()) {
            selectedFeature = findSelectedFeature(editor.getSelection());
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Cleared first so a press that fails any check below leaves no drag for mouseReleased.
        movingFeature = null;
        if (isBlocked() || e.isConsumed() || !SwingUtilities.isLeftMouseButton(e) || canvas == null
                || selectedFeature == null) {
            return;
        }
        DiagramElement element = canvas.getElementAt(e.getX(), e.getY());
        if (element == null || element.getPresentation() != selectedFeature.getPresentation()) {
            return;
        }
        movingFeature = selectedFeature;
        pressY = converter.toModelY(e.getY());
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (movingFeature == null || isBlocked()) {
            return;
        }
        PresentationHolder feature = movingFeature;
        // Cleared before the commands run so a second release without a new press does nothing.
        movingFeature = null;
        int rows = rowsMoved(converter.toModelY(e.getY()) - pressY, rowHeight());
        List selection = new ArrayList();
        selection.add(feature);
        // The selection is set back to the feature before any command runs; when rows is zero the
        // loop runs no command, but this reselection still happens.
        editor.getSelectionManager().select(selection);
        String name = rows < 0 ? "DgmEditorMoveUp" : "DgmEditorMoveDown";
        for (int i = 0; i < Math.abs(rows); i++) {
            BaseCommand command = CommandFactory.createCommand(name);
            executeCommand(new CommandEvent(e.getSource(), e.getID(), name, command, e.getModifiers()));
        }
    }

    /**
     * @param dy 縦にドラッグした量 (モデル座標、下が正)
     * @param rowHeight 一行の高さ (モデル座標)
     * @return 動かす行の数 (上へは負)。半行に満たない分は切り捨てます
     */
    static int rowsMoved(double dy, double rowHeight) {
        if (rowHeight <= 0) {
            return 0;
        }
        // Rounds half away from zero: dy 25 with rowHeight 10 gives 2.5 + 0.5 = 3, while dy -14
        // gives -1.4 - 0.5 = -1.9, truncated to -1.
        return (int) (dy / rowHeight + (dy < 0 ? -0.5 : 0.5));
    }

    /**
     * @return キャンバスの文字一行の高さ (モデル座標)
     */
    private double rowHeight() {
        Font font = canvas.getFont() != null ? canvas.getFont() : new Font(Font.DIALOG, Font.PLAIN, 12);
        // Font height in pixels divided by the view scale; at scale 2 a 16-pixel line is 8 model
        // units.
        return canvas.getFontMetrics(font).getHeight() / converter.getScale();
    }

    private static PresentationHolder findSelectedFeature(Object[] selection) {
        if (selection.length == 1 && selection[0] instanceof PresentationHolder
                && ((PresentationHolder) selection[0]).getElement() instanceof UFeature) {
            return (PresentationHolder) selection[0];
        }
        return null;
    }
}
