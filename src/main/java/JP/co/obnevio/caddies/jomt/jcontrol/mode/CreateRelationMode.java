package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CommandEvent;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateRelationCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import unnamed.DiagramElement;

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
        presentations[0] = null;
        presentations[1] = null;
        if (!enabled || isBlocked() || !SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        IJomtPresentation p = presentationAt(e);
        if (canStartFrom(p)) {
            presentations[0] = p;
            pressing = true;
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
        pressing = false;
        IJomtPresentation p = presentationAt(e);
        if (p == null) {
            presentations[0] = null;
            return;
        }
        presentations[1] = p;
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
        if (!isValidConnection()) {
            ErrorReporter.showMessage("uml", getInvalidMessage());
            return;
        }
        CreateRelationCommand command = createRelationCommand();
        command.setDiagram(getDiagram());
        command.setPresentation(createPresentation());
        command.setSourcePresentation(presentations[0]);
        command.setTargetPresentation(presentations[1]);
        executeCommand(new CommandEvent(e.getSource(), e.getID(), getRelationCommandName(), command, e.getModifiers()));
    }

    private IJomtPresentation presentationAt(MouseEvent e) {
        DiagramElement element = pickElement(findElementsAt(e, 1, false));
        return element != null && element.getPresentation() instanceof IJomtPresentation
                ? (IJomtPresentation) element.getPresentation() : null;
    }
}
