/*
 * Handles mouse and key input on the project's diagram tree. attachView must run first, because
 * every other method dereferences diagramView; it stores the view, sets the Enter binding and
 * registers this mode as mouse and key listener on the tree. dispose removes those listeners and
 * clears the fields. A right click selects the row under the pointer and shows the diagram popup
 * menu, while a double click or an Enter release dispatches an OpenDiagramEditorFromTabCommand.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.view.swing.MouseEventUtil;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenDiagramEditorFromTabCommand;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ProjectDiagramView;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.undo.StateEditable;

import JP.co.obnevio.caddies.jomt.jcontrol.CommandEvent;
import unnamed.DiagramPopupMenu;

/**
 * ダイアグラムツリー{@code のモードクラスです。}
 */
public class DiagramViewMode extends JomtMode {

    /** view */
    protected ProjectDiagramView diagramView;
    /**
     * Fetched from the current project on every click and used only to check that the selected
     * object belongs to that project.
     */
    private EntityStore entityStore = null;

    /**
     * ビューを設定し、MouseListener と KeyListener を登録します。
     * 
     * @param view
     */
    public void attachView(ProjectDiagramView view) {
        this.diagramView = view;
        installKeyBinding();
        diagramView.getTreePanel().getTree().addMouseListener(this);
        diagramView.getTreePanel().getTree().addKeyListener(this);
    }

    @Override
    public void dispose() {
        diagramView.getTreePanel().getTree().removeMouseListener(this);
        diagramView.getTreePanel().getTree().removeKeyListener(this);
        diagramView = null;
        entityStore = null;
        super.dispose();
    }

    /**
     * Enter キーの InputMap を設定します。
     */
    public void installKeyBinding() {
        // Enter on the tree is bound to the name "enterKeyDispose", and the next line maps that
        // name to null in the tree panel's action map; Enter is acted on in keyReleased.
        diagramView.getTreePanel().getTree().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enterKeyDispose");
        diagramView.getTreePanel().getActionMap().put("enterKeyDispose", null);
    }

    /**
     * マウスクリック時の処理です。ポップアップメニューを表示するか、ダブルクリックでエディタを開きます。
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        entityStore = AppContext.projectManager.getCurrentProject().doc;
        ProjectDiagramView view = AppContext.applicationContext.getMainFrame().getDiagramTabPanel();
        // ポップアップメニュー表示の設定
        if (MouseEventUtil.isRightButton(e) && !MouseEventUtil.isLeftButton(e)) {
            // [ 現在の選択表示を変えてから ]
            view.selectRowAt(e.getPoint().y);
        }
        // 選択されたダイアグラムを取得する
        // [ 選択ダイアグラムがstateeditableかどうかを判定 ]
        Object selectedDiagramOwner = view.getSelectedObject();
        // A click with no selected object does nothing.
        if (selectedDiagramOwner == null) {
            return;
        }
        // The selected object is cast to StateEditable, and only objects contained in the current
        // project's store go on to the popup or the editor.
        if (!entityStore.contains((StateEditable) selectedDiagramOwner)) {
            return;
        }
        // A right click without the left button opens the popup; otherwise two or more clicks open
        // the editor, and a single left click does nothing here.
        if (MouseEventUtil.isRightButton(e) && !MouseEventUtil.isLeftButton(e)) {
            openPopupMenu(selectedDiagramOwner, e);
        } else if (e.getClickCount() >= 2) {
            // [ エディタを開く ]
            openDiagramEditor(e);
        }
    }

    protected void openPopupMenu(Object selectedDiagram, MouseEvent e) {
        // ポップアップメニュー配置
        DiagramPopupMenu popup = diagramView.createPopupMenu("projectview.popupmenu.diagram_view");
        showPopupMenu(popup, e);
    }

    /**
     * @param popup 表示するポップアップメニュー
     */
    protected void showPopupMenu(DiagramPopupMenu popup, MouseEvent e) {
        // 表示
        popup.showAt(e.getComponent(), e.getX(), e.getY());
    }

    private void openDiagramEditor(MouseEvent e) {
        dispatchOpenDiagramEditor(e);
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // The inherited handling runs first; Enter then dispatches the open command whatever the
        // modifiers are.
        super.keyReleased(e);
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            dispatchOpenDiagramEditor(e);
        }
    }

    /**
     * コマンドをディスパッチします。
     * 
     * @param event {@link InputEvent}
     */
    private void dispatchOpenDiagramEditor(InputEvent event) {
        OpenDiagramEditorFromTabCommand command = new OpenDiagramEditorFromTabCommand();
        // The event copies the source, id and modifiers of either a mouse or a key event, since
        // both arrive as InputEvent.
        CommandEvent evt = new CommandEvent(event.getSource(), event.getID(), "OpenDiagramEditorFromTab", command, event.getModifiers());
        dispatchCommand(evt);
    }
}
