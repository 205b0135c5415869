/*
 * Helpers that icon buttons on a diagram canvas call to hand input back to the editor. They
 * forward a drag as a press to the mode manager, select an element and show the editor's popup
 * menu, pick hover targets, detect an open canvas popup, and check whether buttons are suppressed.
 * The event-based methods act only when the event source is a DiagramCanvas and otherwise do
 * nothing.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.golf.util.BarFactory;
import JP.co.obnevio.caddies.golf.util.Resources;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.DiagramPopupMode;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramElementView;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import unnamed.DiagramCanvas;
import unnamed.DiagramElement;
import unnamed.ModeGuard;

/**
 * 図エディタのアイコンボタンのための、キャンバスの操作の補助。
 */
public final class DiagramUIUtil {

    private DiagramUIUtil() {
    }

    /**
     * ボタンの上で始まったドラッグを普通のドラッグにします。今の点での押下を、アイコンボタンモード
     * を止めたまま図エディタのモード (選択、移動など) に渡し、続くドラッグをそれらのモードが扱います。
     *
     * @param evt ドラッグのイベント (キャンバスから来たもの)
     */
    public static void beginDrag(MouseEvent evt) {
        if (!(evt.getSource() instanceof DiagramCanvas)) {
            return;
        }
        DiagramCanvas canvas = (DiagramCanvas) evt.getSource();
        // The synthetic press keeps the drag's time, modifiers and position, but it is a single
        // click of button 1, so the mode manager treats it as the start of a left-button drag.
        MouseEvent press = new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, evt.getWhen(), evt.getModifiersEx(),
                evt.getX(), evt.getY(), 1, false, MouseEvent.BUTTON1);
        // The previous ModeGuard.disabled value is saved and restored in finally. It therefore
        // returns to its earlier state even if mousePressed throws, and a nested call keeps the
        // outer value.
        boolean guarded = ModeGuard.disabled;
        ModeGuard.disabled = true;
        try {
            canvas.getContext().getModeManager().mousePressed(press);
        } finally {
            ModeGuard.disabled = guarded;
        }
    }

    /**
     * 要素だけを選択して、図エディタのポップアップメニューを押された位置に出します。
     *
     * @param evt マウスのイベント (キャンバスから来たもの)
     * @param element メニューの対象の要素
     */
    public static void showPopupMenu(MouseEvent evt, DiagramElement element) {
        if (!(evt.getSource() instanceof DiagramCanvas)) {
            return;
        }
        DiagramCanvas canvas = (DiagramCanvas) evt.getSource();
        DiagramView view = canvas.getContext();
        if (element != null && element.getPresentation() != null) {
            // Selection happens before the checks below, so the element stays selected even when
            // no menu is shown.
            view.selectPresentation(element.getPresentation());
        }
        Resources resource = SystemSettings.getDiagramViewResource();
        // No menu appears when the canvas is not on screen, when there is no diagram view
        // resource, or when the resource has no popup menu entry.
        if (!canvas.isShowing() || resource == null
                || resource.getString(DiagramPopupMode.POPUP_MENU_KEY) == null) {
            return;
        }
        BarFactory factory = new BarFactory(resource);
        // Binding the view's action table lets the menu items run that view's actions.
        factory.setBarActions(view.getActionTable());
        JPopupMenu menu = factory.createPopupMenu(DiagramPopupMode.POPUP_MENU_KEY);
        menu.show(canvas, evt.getX(), evt.getY());
    }

    /**
     * @param elements キャンバスの要素
     * @return そのうち、表示されていてプレゼンテーションを表すビュー (ボタンを出せる要素)
     */
    public static List collectHoverTargets(List elements) {
        List targets = new ArrayList();
        for (Object element : elements) {
            if (element instanceof DiagramElementView && ((DiagramElementView) element).isShown()
                    && ((DiagramElementView) element).getPresentation() != null) {
                targets.add(element);
            }
        }
        return targets;
    }

    /**
     * @param view 図エディタ
     * @return その図エディタのキャンバスから出したポップアップメニューが表示中なら true
     */
    public static boolean isPopupMenuShowing(DiagramView view) {
        DiagramCanvas canvas = view != null ? view.getCanvas() : null;
        if (canvas == null) {
            return false;
        }
        // The menu selection path holds the menus that are currently open; only a visible popup
        // whose invoker is this canvas counts.
        for (MenuElement element : MenuSelectionManager.defaultManager().getSelectedPath()) {
            if (element instanceof JPopupMenu && ((JPopupMenu) element).getInvoker() == canvas
                    && ((JPopupMenu) element).isVisible()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return 図を変えられない版 (ビューア) か読み取り専用で、アイコンボタンを出さないなら true
     */
    public static boolean isButtonSuppressed() {
        return SystemSettings.isViewerEdition() || SystemSettings.isReadOnlyMode();
    }
}
