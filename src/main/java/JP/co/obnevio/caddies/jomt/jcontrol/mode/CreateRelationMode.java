/*
 * Drives a press, drag and release gesture that turns two presentations into a relation.
 * mousePressed records the start end and sets pressing, and mouseDragged draws a two-point
 * feedback line into feedbackLayer. mouseReleased records the end, may swap the ends, then calls
 * createRelation, which validates them and runs the subclass's command. The presentations array,
 * the points list and the lineSettings figure are shared state that each press resets.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CommandEvent;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateRelationCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.DiagramModeManager;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import unnamed.DiagramElement;
import unnamed.PolylineFigure;

/**
 * 二つの表示のあいだを左ボタンでドラッグして関係の線を作るモードの基底クラス。
 * 押した表示から始められるか (canStartFrom) をサブクラスが決め、離した表示までつなぎます。
 * 設定 basic.change_direction_of_relation が切られていれば、ドラッグは線の終点から始まるものとして両端を入れ替えます。
 * つないだ両端がサブクラスの条件 (isValidConnection) に合えば、関係を作るコマンドを実行し、合わなければ
 * サブクラスのメッセージを出します。
 */
public abstract class CreateRelationMode extends DiagramMode {

    /** 線の始点 [0] と終点 [1] の表示。 */
    protected IJomtPresentation[] presentations = new IJomtPresentation[2];

    /** 押したことを扱うなら true。 */
    private boolean enabled = true;

    /** ドラッグ中の線の点 (モデル座標): 押した点。 */
    protected List points = new ArrayList();

    /** ドラッグ中に押した点からマウスまで描く線。サブクラスが configureLine で様式を決めます。 */
    protected PolylineFigure lineSettings = new PolylineFigure();

    /** ドラッグを始めたときの線の様式 (lineSettings と同じ図形)。サブクラスが setupDefaults で決めます。 */
    protected PolylineFigure defaults = lineSettings;

    /**
     * @param enabled 押したことを扱う (ドラッグで線を作る) なら true
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @param p 押した表示
     * @return その表示からドラッグを始められるなら true。基底クラスでは表示があれば true
     */
    public boolean canStartFrom(IJomtPresentation p) {
        // Null, meaning no presentation under the mouse, can never start a drag here.
        return p != null;
    }

    /**
     * @return presentations の両端で線を作れるなら true。基底クラスでは両端があれば true
     */
    protected boolean isValidConnection() {
        return presentations[0] != null && presentations[1] != null;
    }

    /**
     * @return 作れない両端をつないだときのメッセージのキー ("uml" のメッセージ)
     */
    protected abstract String getInvalidMessage();

    /**
     * @return 関係を作るコマンドを実行するときの名前
     */
    protected abstract String getRelationCommandName();

    /**
     * @return 関係を作るコマンド
     */
    protected abstract CreateRelationCommand createRelationCommand();

    /**
     * @return 作る関係の線の表示
     */
    protected abstract IBinaryRelationPresentation createPresentation();

    /**
     * 左ボタンで押した表示から始められれば、それを始点にします。
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // Both ends are cleared first, so a press that cannot start a drag leaves no stale ends
        // from the previous gesture.
        presentations[0] = null;
        presentations[1] = null;
        if (!enabled || isBlocked() || !SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        IJomtPresentation p = presentationAt(e);
        if (canStartFrom(p)) {
            presentations[0] = p;
            // pressing is what lets the drag and release handlers act; it stays false when the
            // press is refused.
            pressing = true;
            points = new ArrayList();
            points.add(toModelPoint(e));
            // A fresh figure on each press keeps styles from the previous drag, and defaults
            // points at the same figure so setupDefaults styles the line that will be drawn.
            lineSettings = new PolylineFigure();
            defaults = lineSettings;
            setupDefaults();
        }
    }

    /**
     * ドラッグ中は、押した点からマウスまでの線を描きます。線の様式は configureLine で決めます。
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        if (!pressing) {
            return;
        }
        IJomtPresentation p = presentationAt(e);
        // hasTarget is false over the start presentation itself, so hovering back over the source
        // does not look like a valid end.
        configureLine(presentations[0] != null, p != null && p != presentations[0]);
        // The line always has exactly two points: the pressed point and the current mouse point in
        // model coordinates.
        lineSettings.setPoints(new Pnt2d[] {(Pnt2d) points.get(0), toModelPoint(e)});
        // Clearing first keeps only the latest line on the feedback layer.
        feedbackLayer.clear();
        feedbackLayer.add(lineSettings);
        if (canvas != null) {
            canvas.repaint();
        }
    }

    /**
     * ドラッグを始めたときの線の様式を defaults に設定します。基底クラスでは何も変えません。
     */
    protected void setupDefaults() {
    }

    /**
     * ドラッグ中の線の様式を、始点と終点の表示があるかどうかに合わせて lineSettings に設定します。
     * 基底クラスでは何も変えません。
     *
     * @param hasSource 始点の表示があれば true
     * @param hasTarget マウスの下に終点にできる表示があれば true
     */
    protected void configureLine(boolean hasSource, boolean hasTarget) {
    }

    /**
     * 線を作るのをやめ、次のドラッグを初めからにします (両端を忘れ、ドラッグ中の線を消します)。
     */
    protected void resetState() {
        pressing = false;
        presentations[0] = null;
        presentations[1] = null;
        feedbackLayer.clear();
        if (canvas != null) {
            canvas.repaint();
        }
    }

    /**
     * 離した表示を終点にして、線を作れれば関係を作るコマンドを実行します。
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        if (!pressing) {
            return;
        }
        // The feedback line is removed before any checks, so it disappears even when no relation
        // is made.
        pressing = false;
        feedbackLayer.clear();
        if (canvas != null) {
            canvas.repaint();
        }
        IJomtPresentation p = presentationAt(e);
        // Releasing over empty canvas abandons the gesture without a message or command.
        if (p == null) {
            presentations[0] = null;
            return;
        }
        presentations[1] = p;
        // With no preferences the drag direction is kept. Example: dragging from A to B with
        // basic.change_direction_of_relation false gives presentations [B, A], so B becomes the
        // source.
        if (AppContext.preferences != null && !AppContext.preferences.getBoolean("basic.change_direction_of_relation")) {
            reverseDirection();
        }
        createRelation(e);
    }

    /**
     * 線の向きを逆にします (始点と終点の表示を入れ替えます)。
     */
    protected void reverseDirection() {
        IJomtPresentation first = presentations[0];
        presentations[0] = presentations[1];
        presentations[1] = first;
    }

    /**
     * 両端が正しければ関係を作るコマンドを実行し、正しくなければメッセージを出します。
     *
     * @param e 線を終えたマウスのイベント
     */
    public void createRelation(MouseEvent e) {
        // Validation runs after any swap, so subclasses see the ends in their final order.
        if (!isValidConnection()) {
            ErrorReporter.showMessage("uml", getInvalidMessage());
            return;
        }
        CreateRelationCommand command = createRelationCommand();
        command.setDiagram(getDiagram());
        // Each command gets a newly created line presentation from the subclass.
        command.setPresentation(createPresentation());
        command.setSourcePresentation(presentations[0]);
        command.setTargetPresentation(presentations[1]);
        executeCommand(new CommandEvent(e.getSource(), e.getID(), getRelationCommandName(), command, e.getModifiers()));
    }

    private IJomtPresentation presentationAt(MouseEvent e) {
        DiagramElement element = pickElement(findElementsAt(e, 1, false));
        // Only the topmost element is considered; one whose presentation is not an
        // IJomtPresentation counts as nothing.
        return element != null && element.getPresentation() instanceof IJomtPresentation
                ? (IJomtPresentation) element.getPresentation() : null;
    }

    /**
     * 関係を作るコマンドを実行し、図エディタを既定のモード (選択) に戻します。
     * モードのツールバーの固定 (diagramview.modetoolbar.lock) が入っていれば、このモードのままです。
     */
    @Override
    protected void executeCommand(CommandEvent event) {
        super.executeCommand(event);
        DiagramModeManager.getInstance().resetMode(false);
    }
}
