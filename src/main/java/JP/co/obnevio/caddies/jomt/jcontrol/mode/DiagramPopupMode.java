/*
 * Shows the diagram editor's context menu on the platform's popup gesture, building it each time
 * from the diagram view resources with the editor's action table as the source of actions.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.util.BarFactory;
import JP.co.obnevio.caddies.golf.util.Resources;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

import unnamed.DiagramCanvas;

/**
 * 図エディタのポップアップメニューのモード。ポップアップの操作 (多くは右ボタン) で、
 * 図エディタのリソースの "diagramview.popupmenu" から作ったメニューを押した位置に出します。
 * メニューの項目はエディタのアクション表のアクションを使います。選択は先に並ぶ選択モードが決めます。
 */
public class DiagramPopupMode extends DiagramMode {

    /** 図エディタのポップアップメニューのリソースのキー */
    public static final String POPUP_MENU_KEY = "diagramview.popupmenu";

    /**
     * The popup trigger arrives on press on some platforms and on release on others, so both
     * handlers try.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        showPopupMenu(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        showPopupMenu(e);
    }

    private void showPopupMenu(MouseEvent e) {
        // An event that another mode has already consumed is ignored.
        if (isBlocked() || e.isConsumed() || !e.isPopupTrigger()) {
            return;
        }
        DiagramCanvas canvas = editor.getCanvas();
        Resources resource = SystemSettings.getDiagramViewResource();
        // If the canvas is hidden, the resource is missing or the menu key is undefined, nothing
        // is shown and the event stays unconsumed.
        if (canvas == null || !canvas.isShowing() || resource == null || resource.getString(POPUP_MENU_KEY) == null) {
            return;
        }
        BarFactory factory = new BarFactory(resource);
        factory.setBarActions(editor.getActionTable());
        JPopupMenu menu = factory.createPopupMenu(POPUP_MENU_KEY);
        menu.show(canvas, e.getX(), e.getY());
        // Consuming the event keeps the modes that follow from acting on the same click.
        e.consume();
    }
}
