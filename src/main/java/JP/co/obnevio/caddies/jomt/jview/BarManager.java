/*
 * Keeps the action table shared by the menu bar and tool bar, and keeps their buttons in step with
 * it. update walks every menu and the tool bar recursively, copying each attached action's enabled
 * state to its button; setItemState walks the same tree to set the check state of items whose
 * component name matches. Both walks skip a bar that has not been set.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

/**
 * メインウィンドウのメニューバーとツールバー、それらが使うアクションを管理します。
 */
public class BarManager {

    /** アクション文字列からアクションへの表。BarFactory が作ったアクションもここに入ります。 */
    private final Map barActions = new HashMap();

    /**
     * Null until setMenuBar is called.
     */
    private JMenuBar menuBar;

    private JToolBar toolBar;

    /**
     * @return アクション文字列 ("Name%arg") からアクションへの表
     */
    public Map getBarActions() {
        // The map itself is returned, so entries put by callers are what getAction later finds.
        return barActions;
    }

    /**
     * @param command アクション文字列
     * @return 登録されたアクション、なければ null
     */
    public Action getAction(String command) {
        return (Action) barActions.get(command);
    }

    /**
     * @param menuBar メニューバー
     */
    public void setMenuBar(JMenuBar menuBar) {
        this.menuBar = menuBar;
    }

    /**
     * @param toolBar ツールバー
     */
    public void setToolBar(JToolBar toolBar) {
        this.toolBar = toolBar;
    }

    /**
     * アクションの有効状態を、それを持つメニュー項目とボタンに反映します。
     */
    public void update() {
        if (menuBar != null) {
            for (int i = 0; i < menuBar.getMenuCount(); i++) {
                updateButtons(menuBar.getMenu(i));
            }
        }
        if (toolBar != null) {
            updateButtons(toolBar);
        }
    }

    /**
     * 名前 (項目のキー) が name のメニュー項目とボタンのチェック状態を state にします。
     *
     * @param name 項目の名前
     * @param state チェックするなら true
     */
    public void setItemState(String name, boolean state) {
        if (menuBar != null) {
            for (int i = 0; i < menuBar.getMenuCount(); i++) {
                setItemState(menuBar.getMenu(i), name, state);
            }
        }
        if (toolBar != null) {
            setItemState(toolBar, name, state);
        }
    }

    private void setItemState(Component component, String name, boolean state) {
        // name must not be null, since equals is called on it; components with no name never
        // match.
        if (component instanceof AbstractButton && name.equals(component.getName())) {
            ((AbstractButton) component).setSelected(state);
        }
        Component[] children;
        // Only menus and tool bars are descended; a submenu is itself a JMenu, so nested items are
        // reached too.
        if (component instanceof JMenu) {
            children = ((JMenu) component).getMenuComponents();
        } else if (component instanceof JToolBar) {
            children = ((JToolBar) component).getComponents();
        } else {
            // Any other component ends the walk, so buttons inside other containers are not
            // visited.
            return;
        }
        for (int i = 0; i < children.length; i++) {
            setItemState(children[i], name, state);
        }
    }

    private void updateButtons(Component component) {
        if (component instanceof AbstractButton) {
            AbstractButton button = (AbstractButton) component;
            Action action = button.getAction();
            // Buttons without an Action keep their enabled state.
            if (action != null) {
                button.setEnabled(action.isEnabled());
            }
        }
        Component[] children;
        if (component instanceof JMenu) {
            children = ((JMenu) component).getMenuComponents();
        } else if (component instanceof JToolBar) {
            children = ((JToolBar) component).getComponents();
        } else {
            return;
        }
        for (int i = 0; i < children.length; i++) {
            updateButtons(children[i]);
        }
    }
}
