/*
 * Handles a left press on a diagram by building a label presentation at the pressed point and
 * running the subclass's create command with it. The topmost presentation under the point, if any,
 * becomes the container, and subclasses narrow which containers are allowed through acceptsTarget.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CommandEvent;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateClassifierCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.DiagramModeManager;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.SwingUtilities;

import unnamed.DiagramElement;

/**
 * 図の上を押した点に分類子とその表示を作るモードの基底クラス。サブクラスが作るコマンドと表示、
 * 置き場にできる表示を決めます。押した点に表示があれば、それが置き場として受け入れられるときだけ、
 * その中 (その名前空間) に作ります。受け入れられない表示の上では何も作りません。
 */
public abstract class CreateClassifierMode extends DiagramMode {

    /**
     * @return 分類子を作るコマンド
     */
    protected abstract CreateClassifierCommand createCommand();

    /**
     * @return 作る分類子の表示
     */
    protected abstract ILabelPresentation createPresentation();

    /**
     * @return コマンドを実行するときの名前
     */
    protected abstract String getCommandName();

    /**
     * @param p 押した点にある一番手前の表示
     * @return その表示を置き場にできるなら true。基底クラスでは、モデル要素が名前空間の表示
     */
    protected boolean acceptsTarget(IJomtPresentation p) {
        // Both a null presentation and one whose model is not a namespace are refused.
        return p != null && p.getModel() instanceof UNamespace;
    }

    /**
     * 左ボタンで押した点に表示を置き、分類子を作るコマンドを実行します。
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // Blocked modes and presses with other buttons create nothing.
        if (isBlocked() || !SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        IJomtPresentation target = null;
        List hits = findElementsAt(e, 1, false);
        DiagramElement hit = pickElement(hits);
        // A hit whose presentation is not an IJomtPresentation is treated like empty canvas,
        // leaving the container null.
        if (hit != null && hit.getPresentation() instanceof IJomtPresentation) {
            target = (IJomtPresentation) hit.getPresentation();
            if (!acceptsTarget(target)) {
                return;
            }
        }
        ILabelPresentation presentation = createPresentation();
        // The location is converted from the mouse position to model coordinates.
        presentation.setLocation(toModelPoint(e));
        CreateClassifierCommand command = createCommand();
        command.setDiagram(getDiagram());
        command.setPresentation(presentation);
        // A null container means the classifier is created without an enclosing presentation.
        command.setContainer(target);
        // The new presentation is selected once the command creates it.
        command.setSelectOnCreate(true);
        executeCommand(new CommandEvent(e.getSource(), e.getID(), getCommandName(), command, e.getModifiers()));
    }

    /**
     * 分類子を作るコマンドを実行し、図エディタを既定のモード (選択) に戻します。
     * モードのツールバーの固定 (diagramview.modetoolbar.lock) が入っていれば、このモードのままです。
     */
    @Override
    protected void executeCommand(CommandEvent event) {
        super.executeCommand(event);
        DiagramModeManager.getInstance().resetMode(false);
    }
}
