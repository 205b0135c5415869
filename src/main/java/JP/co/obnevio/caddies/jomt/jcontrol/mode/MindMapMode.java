/*
 * Turns key presses on a mind-map diagram into topic actions. keyPressed maps the key code to an
 * action name through actionFor, and acts only when exactly one topic presentation is selected. It
 * then runs the action stored under that name in the shared action table, or an ActionAdapter
 * built from the name when the table has none, and consumes the event.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.Action;

/**
 * マインドマップのキー操作のモード。トピックが一つ選択されているとき、Tab か Insert で子のトピックを作り
 * (CreateMMTopic)、Space でトピックを開閉します (OpenCloseMMTopic)。アクションは図エディタのアクション表
 * ("Name%arg" からアクションへ) から取り、なければその名前のコマンドを実行します。
 */
public class MindMapMode extends DiagramMode {

    /** 子のトピックを作るアクションの名前。 */
    static final String CREATE_CHILD = "CreateMMTopic";

    /** トピックを開閉するアクションの名前。 */
    static final String OPEN_CLOSE = "OpenCloseMMTopic";

    /**
     * Can be null; keyPressed then always builds an ActionAdapter from the name.
     */
    private final Map actionTable;

    /**
     * @param actionTable 図エディタのアクション表
     */
    public MindMapMode(Map actionTable) {
        this.actionTable = actionTable;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Any modifier held, such as Shift with Tab, leaves the key to other handlers.
        if (isBlocked() || e.isConsumed() || e.getModifiersEx() != 0) {
            return;
        }
        String name = actionFor(e.getKeyCode());
        UPresentation[] selected = editor.getSelectedPresentations();
        if (name == null || selected.length != 1 || !(selected[0] instanceof IMMTopicPresentation)) {
            return;
        }
        Action action = actionTable != null ? (Action) actionTable.get(name) : null;
        if (action == null) {
            action = new ActionAdapter(name);
        }
        // The action name also serves as the command string of the event, and the key event's
        // modifiers are passed on.
        action.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, name, e.getModifiers()));
        e.consume();
    }

    /**
     * @param keyCode 押されたキー
     * @return そのキーで実行するアクションの名前。割り当てがなければ null
     */
    static String actionFor(int keyCode) {
        switch (keyCode) {
        case KeyEvent.VK_TAB:
        case KeyEvent.VK_INSERT:
            return CREATE_CHILD;
        case KeyEvent.VK_SPACE:
            return OPEN_CLOSE;
        default:
            return null;
        }
    }
}
