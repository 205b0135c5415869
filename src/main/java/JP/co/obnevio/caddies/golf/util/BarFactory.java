/*
 * Builds Swing menu bars, menus, tool bars and popup menus from a key-value resource. Each
 * container key lists item keys separated by whitespace, and per-item keys give the label, action,
 * type, shortcut and listener. The create methods walk these lists recursively. They treat "-" as
 * a separator, and any item with no action but with a value of its own as a nested container.
 * Actions come from a table keyed by action string that getAction fills lazily, so items with the
 * same action string share one Action. Items built before setBarActions keep the actions from the
 * earlier table.
 */
package JP.co.obnevio.caddies.golf.util;

import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;

import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.MenuListener;

import unnamed.ColorActionListener;
import unnamed.DropDownButton;

/**
 * バーリソースからメニューバー、ツールバー、ポップアップメニューを作ります。
 * <p>
 * リソースの書式:
 * <ul>
 * <li>{@code menubar}: メニューのキーを空白で区切って並べたもの。</li>
 * <li>メニュー、ツールバー、ポップアップのキー: 項目のキーを空白で区切って並べたもの。
 * {@code -} は区切り線。項目のキー自身が一覧であれば、下位のメニュー(ツールバー)になります。</li>
 * <li>{@code <key>.label}: 表示名 (なければキー)。</li>
 * <li>{@code <key>.action}: アクション文字列 "Name%arg"。jcontrol.&lt;Name&gt;Command が実行されます。</li>
 * <li>{@code <key>.type}: {@code check} (チェック付き項目、ツールバーでは切り替えボタン) または {@code dropdown} (一覧付きボタン)。</li>
 * <li>{@code <key>.items}: dropdown ボタンの一覧の項目のキー。</li>
 * <li>{@code <key>.color}: {@code true} なら色ボタン。dropdown ボタン本体はアクションを持たず、
 * アクション文字列を持つ ColorActionListener がそれを実行します (色を選ぶコマンドが書き換えます)。</li>
 * <li>{@code <key>.key}: KeyStroke.getKeyStroke が読めるショートカット ("ctrl S" など)。</li>
 * <li>{@code <key>.listener}: メニューに付ける MenuListener のクラス名 (引数なしのコンストラクタで作ります)。</li>
 * </ul>
 * 同じアクション文字列の項目は、同じアクションを共有します。
 */
public class BarFactory {

    /** メニューバーのキー。 */
    public static final String MENUBAR_KEY = "menubar";

    /**
     * Source of every key lookup; Resources.getString returns null for a missing key.
     */
    private final Resources resource;

    /**
     * Maps action string to Action; it starts empty and is filled by getAction or replaced by
     * setBarActions.
     */
    private Map barActions = new HashMap();

    /**
     * @param resource バーリソース
     */
    public BarFactory(Resources resource) {
        this.resource = resource;
    }

    /**
     * 作った項目が使うアクションの表を設定します。表にないアクションは作ってこの表に加えます。
     *
     * @param barActions アクション文字列からアクションへの表
     */
    public void setBarActions(Map barActions) {
        // The map is used directly, not copied, so actions that getAction creates later are added
        // to the caller's map.
        this.barActions = barActions;
    }

    /**
     * @return メニューバー
     */
    public JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        // Each key in the menubar list becomes a top-level menu; a missing or blank list gives an
        // empty bar.
        for (String key : list(MENUBAR_KEY)) {
            menuBar.add(createMenu(key));
        }
        return menuBar;
    }

    /**
     * @param key メニューのキー
     * @return メニュー
     */
    public JMenu createMenu(String key) {
        JMenu menu = new JMenu(getLabel(key));
        // The component name is the resource key, which lets MenuUtil.findMenuItem locate it by
        // name.
        menu.setName(key);
        // The listener class is instantiated once for each created menu, so rebuilding a menu
        // gives it a fresh listener.
        String listener = getOptional(key + ".listener");
        if (listener != null) {
            menu.addMenuListener(createListener(listener));
        }
        for (String item : list(key)) {
            if ("-".equals(item)) {
                menu.addSeparator();
            } else if (isList(item)) {
                menu.add(createMenu(item));
            } else {
                menu.add(createMenuItem(item));
            }
        }
        return menu;
    }

    /**
     * @param key ツールバーのキー
     * @return ツールバー
     */
    public JToolBar createToolBar(String key) {
        JToolBar toolBar = new JToolBar(getLabel(key));
        toolBar.setName(key);
        toolBar.setFloatable(false);
        for (String item : list(key)) {
            if ("-".equals(item)) {
                toolBar.addSeparator();
            } else if (isList(item)) {
                // Nested lists inside a tool bar become nested tool bars, while menus and popups
                // nest JMenu submenus.
                toolBar.add(createToolBar(item));
            } else {
                toolBar.add(createButton(item));
            }
        }
        return toolBar;
    }

    /**
     * @param key ポップアップメニューのキー
     * @return ポップアップメニュー
     */
    public JPopupMenu createPopupMenu(String key) {
        JPopupMenu popup = new JPopupMenu(getLabel(key));
        popup.setName(key);
        for (String item : list(key)) {
            if ("-".equals(item)) {
                popup.addSeparator();
            } else if (isList(item)) {
                popup.add(createMenu(item));
            } else {
                popup.add(createMenuItem(item));
            }
        }
        return popup;
    }

    /**
     * 項目のショートカットを読みます。
     *
     * @param resource リソース
     * @param key 項目のキー ({@code <key>.key} に KeyStroke.getKeyStroke が読める形で書きます)
     * @return ショートカット。書かれていないか読めなければ null
     */
    public static KeyStroke getKeyStroke(Resources resource, String key) {
        // For example, "ctrl S" gives Ctrl+S. KeyStroke.getKeyStroke returns null for text it
        // cannot parse, so a malformed entry gives no shortcut instead of an error.
        String stroke = resource.getString(key + ".key");
        return stroke != null ? KeyStroke.getKeyStroke(stroke) : null;
    }

    private static MenuListener createListener(String className) {
        try {
            // Any reflective failure, such as a missing class or no no-argument constructor,
            // becomes an IllegalStateException that aborts the build; a class that is not a
            // MenuListener fails with ClassCastException instead.
            return (MenuListener) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("menu listener " + className + " cannot be created", e);
        }
    }

    private JMenuItem createMenuItem(String key) {
        // type=check gives a JCheckBoxMenuItem; any other or missing type gives a plain JMenuItem.
        boolean check = "check".equals(getOptional(key + ".type"));
        JMenuItem item = check ? new JCheckBoxMenuItem() : new JMenuItem();
        Action action = getAction(key);
        // SELECTED_KEY is set only when the shared action has none, so an action another item
        // already selected keeps its state.
        if (check && action != null && action.getValue(Action.SELECTED_KEY) == null) {
            // チェックの項目とアクションの選択の状態を結びます (作り直したメニューも今の状態を示します)
            action.putValue(Action.SELECTED_KEY, Boolean.FALSE);
        }
        // setUp binds the action only after SELECTED_KEY exists, so the check item reads the
        // action's selected state when it is bound.
        setUp(item, key);
        KeyStroke stroke = getKeyStroke(resource, key);
        if (stroke != null) {
            item.setAccelerator(stroke);
        }
        return item;
    }

    private AbstractButton createButton(String key) {
        AbstractButton button;
        if ("dropdown".equals(getOptional(key + ".type"))) {
            // A color button is given no Action. Clicks on its main part go to ColorActionListener
            // with the raw action string, which is also set as the action command.
            DropDownButton dropDown = new DropDownButton(isColorButton(key) ? null : getAction(key));
            if (isColorButton(key)) {
                dropDown.addActionListener(new ColorActionListener(getOptional(key + ".action")));
                dropDown.setActionCommand(getOptional(key + ".action"));
            }
            // Drop-down entries are built as menu items from "<key>.items", so each one can have
            // its own action, check type and shortcut.
            for (String item : list(key + ".items")) {
                dropDown.addItem(createMenuItem(item));
            }
            button = dropDown;
        } else if ("check".equals(getOptional(key + ".type"))) {
            Action action = getAction(key);
            // As for menu items, SELECTED_KEY is filled only when missing, so the toggle button
            // and any check item sharing the action stay in step.
            if (action != null && action.getValue(Action.SELECTED_KEY) == null) {
                // ボタンの押された状態とアクションの選択の状態を結びます
                action.putValue(Action.SELECTED_KEY, Boolean.FALSE);
            }
            button = new JToggleButton(action);
        } else {
            // A key with no action string gives a button with a null action, which still gets its
            // name and label from setUp.
            button = new JButton(getAction(key));
        }
        setUp(button, key);
        button.setToolTipText(getLabel(key));
        // Buttons are not focusable, so clicking one does not move keyboard focus onto the tool
        // bar.
        button.setFocusable(false);
        return button;
    }

    private void setUp(AbstractButton button, String key) {
        // Color buttons are skipped so the DropDownButton keeps its null action; the identity
        // check avoids re-binding an action the constructor already set.
        Action action = isColorButton(key) ? null : getAction(key);
        if (action != null && button.getAction() != action) {
            button.setAction(action);
        }
        button.setName(key);
        // The text is set after setAction because binding an action overwrites the button text
        // with the action's name.
        button.setText(getLabel(key));
    }

    /**
     * 項目のアクションを返します。表になければアクション文字列から作って表に加えます。
     */
    private Action getAction(String key) {
        String command = getOptional(key + ".action");
        if (command == null) {
            return null;
        }
        // Lookup is by action string, not by item key, so two keys whose action strings are equal
        // share one ActionAdapter.
        Action action = (Action) barActions.get(command);
        if (action == null) {
            action = new ActionAdapter(command);
            barActions.put(command, action);
        }
        return action;
    }

    /**
     * 表示名を返します。"$" は表示名から除きます (メニューの比較で使う形と同じにするため)。
     */
    private String getLabel(String key) {
        String label = getOptional(key + ".label");
        // For example, the label "$Open" becomes "Open"; with no label, the key itself is shown.
        return label != null ? label.replace("$", "") : key;
    }

    private boolean isColorButton(String key) {
        return "true".equals(getOptional(key + ".color"));
    }

    private boolean isList(String key) {
        // An empty string value still counts as a list, and list turns it into an empty container.
        return getOptional(key + ".action") == null && getOptional(key) != null;
    }

    private String[] list(String key) {
        String value = getOptional(key);
        // Null or blank values give an empty array, so a missing list key produces no items.
        if (value == null || value.trim().isEmpty()) {
            return new String[0];
        }
        // Trimming first keeps split from giving a leading empty token; for example, " file  edit
        // " gives {file, edit}.
        return value.trim().split("\\s+");
    }

    private String getOptional(String key) {
        return resource.getString(key);
    }
}
