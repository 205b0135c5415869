/*
 * Maps presses and double clicks on the diagram canvas to selection changes and creation commands
 * through the editor's canvas and selection manager.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CommandEvent;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubmachineStatePresentation;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import unnamed.DiagramCanvas;
import unnamed.DiagramElement;
import unnamed.SelectionModel;

/**
 * 図エディタの選択モード。押された要素を選択します。
 * Shift か Ctrl を押していれば選択に加え、何もないところが押されれば選択を外します。
 * 既に選択されている要素を押したときと、大きさを変えるつまみを押したときは、選択を変えません
 * (まとめて動かしたり大きさを変えたりできるように)。
 * 左ボタンのダブルクリックは、サブマシン状態の上ならそのネスト図を開き、何もないところか箱の上なら
 * {@link DiagramCommandFactory} が図の種類と箱 (入れ物にするかはファクトリが決める) に合わせて選ぶ要素を
 * そこに作ります。
 */
public class DefaultSelectionMode extends DiagramMode {

    @Override
    public void mousePressed(MouseEvent e) {
        // Events already consumed by another listener are left alone.
        if (isBlocked() || e.isConsumed()) {
            return;
        }
        DiagramCanvas canvas = editor.getCanvas();
        // Without a canvas there is nothing to hit test, so the press is ignored.
        if (canvas == null || canvas.getHandleAt(e.getX(), e.getY()) != null) {
            return;
        }
        DiagramElement element = canvas.getElementAt(e.getX(), e.getY());
        SelectionModel selection = editor.getSelectionManager();
        if (element == null) {
            selection.clear();
        } else if (e.isShiftDown() || e.isControlDown()) {
            selection.add(element.getPresentation());
        } else if (!selection.isSelected(element.getPresentation())) {
            // select is given a one-element list, replacing the previous selection.
            List single = new ArrayList();
            single.add(element.getPresentation());
            selection.select(single);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Only a left-button click with a count of exactly 2 is handled; a third click has count 3
        // and is ignored.
        if (isBlocked() || e.isConsumed() || e.getClickCount() != 2 || !SwingUtilities.isLeftMouseButton(e)
                || editor.getCanvas() == null) {
            return;
        }
        DiagramElement element = editor.getCanvas().getElementAt(e.getX(), e.getY());
        Object p = element == null ? null : element.getPresentation();
        CommandEvent event = null;
        if (p instanceof ISubmachineStatePresentation) {
            event = DiagramCommandFactory.createOpenNestedDiagram(e, (ISubmachineStatePresentation) p);
        } else if (p == null || p instanceof IRectPresentation) {
            event = DiagramCommandFactory.createPresentationCommand(e, editor, converter, (IRectPresentation) p);
        }
        // A null event from either factory call means nothing is executed.
        if (event != null) {
            executeCommand(event);
        }
    }
}
