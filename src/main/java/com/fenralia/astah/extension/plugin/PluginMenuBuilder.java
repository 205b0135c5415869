/*
 * Turns menu and action entries declared by active plugin bundles into Swing menus and items and
 * merges them into the application menu bar. applyMenuBar adds every declared menu at its path
 * first. It then creates one item per action, wired to a PluginAction around a delegate from
 * PluginManager, and places it by its menubarPath. Paths resolve by matching component names of
 * the form managementview.menu. plus the dotted path, so names set here are what later entries
 * look up. setBundleContext must be called before applyMenuBar.
 */
package com.fenralia.astah.extension.plugin;

import com.fenralia.jude.api.inf.ui.IPluginActionDelegate;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.MenuElement;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.xpath.XPath;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * プラグインから設定できるメニューのビルダクラス。
 */
public class PluginMenuBuilder {
    /**
     * プラグインから設定可能なメニュー。
     */
    final JMenu menu = createRootMenu();

    private XPath xpath;
    private DocumentBuilder documentBuilder;
    private BundleContext bundleContext;

    /**
     * 新しいインスタンスを構築する。
     * 
     * @param xpath XPathオブジェクト。
     * @param documentBuilder DocumentBuilderオブジェクト。
     */
    public PluginMenuBuilder(XPath xpath, DocumentBuilder documentBuilder) {
        this.xpath = xpath;
        this.documentBuilder = documentBuilder;
    }

    /**
     * OSGi BundleContextを設定する。
     * 
     * @param context コンテキスト。
     */
    public void setBundleContext(BundleContext context) {
        this.bundleContext = context;
    }

    /**
     * Builds the fallback menu for action items whose path resolves nowhere; its name lets paths
     * starting with plugin find it once it is on the bar.
     */
    private JMenu createRootMenu() {
        JMenu root = new JMenu();
        String text = PluginLocalization.getBundle().getString("managementview.menu.plugin");
        setItemText(root, text);
        setItemMnemonic(root, text);
        root.setName("managementview.menu.plugin");
        return root;
    }

    /**
     * メニューバーにメニューオブジェクトを反映する。
     * 
     * @param menuBar メニューバー。
     */
    public void applyMenuBar(JMenuBar menuBar) {
        // A null list means the framework gave no bundles, and then nothing is added.
        List menuEntries = collectEntries("menu");
        if (menuEntries == null) {
            return;
        }
        
        // plugin と help の間にメニューを追加
        for (PluginMenuEntry entry: (List<PluginMenuEntry>) menuEntries) {
            NamedNodeMap map = entry.attributes;
            String id = getAttribute(map, "id");
            String label = getAttribute(map, "label");
            String menubarPath = getAttribute(map, "path");
            // All menus are added before any action so action paths can point into them; a nested
            // menu whose parent is not yet on the bar is dropped.
            addSubMenu(menuBar, menubarPath, createSubMenu(id, label, menubarPath));
        }
        
        // アクションのメニュー項目を追加
        List actionEntries = collectEntries("action");
        for (PluginMenuEntry entry: (List<PluginMenuEntry>) actionEntries) {
            NamedNodeMap map = entry.attributes;
            String className = getAttribute(map, "class");
            String label = getAttribute(map, "label");
            String menubarPath = getAttribute(map, "menubarPath");
            String id = getAttribute(map, "id");
            JMenuItem menuItem = createMenuItem(entry, className, label);
            addMenuItem(menuBar, menubarPath, menuItem);
            // A placed item's parent is the popup menu holding it, so only items that were
            // actually added get a name.
            if(menuItem.getParent() instanceof MenuElement) {
            	if(menubarPath == null || menubarPath.isEmpty()){
            		// An empty path means the item went to the root plugin menu, so id run is
            		// named managementview.menu.plugin.run.
            		menubarPath = "plugin/";
            	}
                menuItem.setName(buildItemName(id, menubarPath));
            }
        }
        // 残ったメニュを挿入
        if(menu.getMenuComponentCount()>0) {
            // Count minus one puts the root menu just before the current last menu; with file,
            // edit, help it lands at index 2.
            int idx = menuBar.getMenuCount() - 1;
            menuBar.add(menu, idx);
        }
    }

    /**
     * The class name both selects the delegate from the declaring bundle and becomes the action
     * command.
     */
    private JMenuItem createMenuItem(PluginMenuEntry entry, String className, String label) {
        JMenuItem menuItem = new JMenuItem();
        Bundle bundle = entry.bundle;
        IPluginActionDelegate delegate = PluginManager.getInstance().createAction(className, bundle);
        menuItem.setActionCommand(className);
        menuItem.addActionListener(new PluginAction(delegate));
        menuItem.setEnabled(true);
        setItemText(menuItem, label);
        setItemMnemonic(menuItem, label);
        return menuItem;
    }

    private JMenu createSubMenu(String id, String label, String path) {
        JMenu menu = new JMenu();
        setItemText(menu, label);
        menu.setName(buildItemName(id, path));
        setItemMnemonic(menu, label);
        return menu;
    }
    
    private void setItemText(JMenuItem item, String text) {
        item.setText(text.replace("&", ""));
    }
    
    /**
     * The character after the first ampersand becomes the mnemonic, so &Tools sets T; with no
     * ampersand nothing is set, and an ampersand must not be the last character.
     */
    private void setItemMnemonic(JMenuItem item, String text) {
        int ind = text.indexOf("&");
        if(ind == -1) {
            return;
        }
        item.setMnemonic(text.substring(ind + 1, ind + 2).charAt(0));
    }
    
    private String getAttribute(NamedNodeMap attributes, String name) {
        String s = "";
        Node node = attributes.getNamedItem(name);
        if (node != null) {
            s = node.getNodeValue();
        }
        return s;
    }
    
    /**
     * For id open and path tools/file/ the name is managementview.menu.tools.file.open; a path
     * without a slash gives managementview.menu.open.
     */
    private String buildItemName(String id, String path) {
        StringBuilder b = new StringBuilder();
        b.append("managementview.menu.");
        String parentPath = parentPath(path);
        if (!parentPath.isEmpty()) {
            b.append(parentPath);
            b.append(".");
        }
        b.append(id);
        return b.toString();
    }
    
    private String toDotPath(String path) {
        return path.replace("/", ".");
    }
    
    /**
     * Cuts at the last slash and turns the remaining slashes into dots, so tools/file/ and
     * tools/file/x both give tools.file.
     */
    private String parentPath(String path) {
        if (!path.contains("/")) {
            return "";
        }
        return path.substring(0, path.lastIndexOf("/")).replace("/", ".");
    }
    
    /**
     * The counter rises before the checks, so the result is the slot just after a same-named
     * button, the slot of the help menu, or the element count. With file, tools, help, the name of
     * tools gives 2, and so does an unknown name.
     */
    private int findInsertIndex(Object[] elements, String name) {
    	int index=0;
        for (Object obj: elements) {
        	index++;
            if (obj instanceof AbstractButton) {
                AbstractButton component = (AbstractButton) obj;
                if (component.getName().equals(name)) {
                    return index;
                }
                if (component.getName().equals("managementview.menu.help")) {
                	// plugin と help の間に入れる。
                	return index-1;
                }
            }
        }
        return index;
    }
    
    /**
     * A path without a slash puts the menu directly on the bar. Otherwise the parent is searched
     * for anywhere in the bar, and the menu is dropped when that parent is missing. Only nested
     * additions return the added menu.
     */
    private JMenu addSubMenu(JMenuBar menuBar, String path, JMenu subMenu) {
        JMenu result = null;
        StringBuilder b = new StringBuilder();
        b.append("managementview.menu.");
        b.append(path.replace("/", "."));
        String name = b.toString();
        String parentPath = parentPath(path);
        if (parentPath.isEmpty()) {
            int insertIdx = findInsertIndex(menuBar.getSubElements(), name);
            menuBar.add(subMenu, insertIdx);
        } else {

            StringBuilder b2 = new StringBuilder();
            b2.append("managementview.menu.");
            b2.append(parentPath);
            String parentName = b2.toString();
            JMenu parent = findMenu(menuBar.getSubElements(), parentName);
            if (parent == null) {
                return null;
            }
            int insertIdx = findInsertIndex(parent.getMenuComponents(), name);
            if (parent.getMenuComponentCount() < insertIdx) {
                result =  (JMenu) parent.add(subMenu);
            } else {
                result = (JMenu) parent.add(subMenu, insertIdx);
            }
        }
        return result;
    }
    
    /**
     * Depth-first search that checks an element's children before the element itself and returns
     * the first JMenu with the name, or null.
     */
    private JMenu findMenu(MenuElement[] elements, String name) {
        for (MenuElement element: elements) {
            MenuElement[] subElements = element.getSubElements();
            if (subElements != null && subElements.length > 0) {
                JMenu found = findMenu(subElements, name);
                if (found != null) {
                    return found;
                }
            }
            if (element instanceof JMenu) {
                JMenu menu = (JMenu) element;
                if (menu.getName().equals(name)) {
                    return menu;
                }
            }
        }
        return null;
    }
    
    /**
     * If nothing is found, the item goes to the root menu. If a menu path ends in a slash, the
     * item is put first in that menu. For a menu path without the slash, the item goes right after
     * that menu in its parent, or into the root menu when that menu sits on the bar. For an item
     * path, it goes right after that item, or nowhere if that item has no menu parent.
     */
    private void addMenuItem(JMenuBar menuBar, String path, JMenuItem menuItem) {
        MenuElement element = findElement(menuBar, path);
        if (element == null) {
            menu.add(menuItem);
        } else if (element instanceof JMenu) {
            JMenu menu = (JMenu) element;
            if (path != null && !path.isEmpty()) {
                if (path.endsWith("/")) {
                    menu.add(menuItem, 0); // 先頭に追加
                } else {
                    Container parent = menu.getParent();
                    int idx = indexOfItem(parent, (JMenuItem) element);
                    if (parent instanceof JMenuBar) {
                        this.menu.add(menuItem);
                    } else {
                        parent.add(menuItem, idx + 1);
                    }
                }
            } else {
                this.menu.add(menuItem);
            }
        } else if (element instanceof JMenuItem) {
            Container parent = ((JMenuItem) element).getParent();
            if (parent instanceof MenuElement) {
                int idx = indexOfItem(parent, (JMenuItem) element);
                parent.add(menuItem, idx + 1);
            }
        }
    }
    
    /**
     * The JPopupMenu test comes first because a JPopupMenu is also a MenuElement. Its
     * getComponents counts every child, so the index matches Container.add positions. A null
     * container gives 0, and a missing item gives the child count.
     */
    private int indexOfItem(Container container, JMenuItem item) {
        if(container == null) {
            return 0;
        }
        int index = 0;
        Object[] items = new Object[0];
        if (container instanceof JPopupMenu) {
            items = ((JPopupMenu) container).getComponents();
        } else if (container instanceof MenuElement) {
            items = ((MenuElement) container).getSubElements();
        }
        for (Object obj : items) {
            if (obj == item) {
                return index;
            }
            index += 1;
        }
        return index;
    }
    
    /**
     * Names are built one segment at a time. For tools/open, managementview.menu.tools is found
     * anywhere in the bar, then managementview.menu.tools.open inside it. A trailing slash adds no
     * segment because split drops trailing empty strings, and any unresolved segment gives null.
     */
    private MenuElement findElement(JMenuBar menuBar, String name) {
        String[] captions = toDotPath(name).split("\\.");
        MenuElement[] elements = menuBar.getSubElements();
        MenuElement result = null;
        StringBuilder fullPath = new StringBuilder();
        fullPath.append("managementview.menu.");
        for(String caption: captions) {
            fullPath.append(caption);
            MenuElement caption_result = findElementIn(elements, fullPath.toString());
            if(caption_result == null) {
                return null;
            }
            result = caption_result;
            if(caption_result instanceof JMenu) {
                 elements = ((JMenu) caption_result).getSubElements();
            }
            fullPath.append(".");
        }
        return result;
    }
    
    /**
     * JMenu is tested before JMenuItem because a JMenu is also a JMenuItem and would otherwise
     * never be searched into.
     */
    private MenuElement findElementIn(MenuElement[] elements, String name) {
        for (MenuElement obj: elements) {
            if (obj instanceof JMenu) {
                JMenu menu = (JMenu) obj;
                if (menu.getName().equals(name)) {
                    return menu;
                }
                MenuElement elem = findElementIn(menu.getSubElements(), name);
                if (elem != null) {
                    return elem;
                }
            } else if (obj instanceof JPopupMenu) {
                MenuElement elem = findElementIn(((JPopupMenu) obj).getSubElements(), name);
                if (elem != null) {
                    return elem;
                }
            } else if (obj instanceof JMenuItem) {
                JMenuItem menuItem = (JMenuItem) obj;
                if (menuItem.getName().equals(name)) {
                    return menuItem;
                }
            }
        }
        return null;
    }
    
    /**
     * ツールバーにツールバーのオブジェクトを反映する。
     * 
     * @param toolBar ツールバー。
     */
    public void applyToolBar(JToolBar toolBar) {
        // ignore
    }

    /**
     * Returns null only when there is no bundle array; null entries, the system bundle and bundles
     * that are not ACTIVE are skipped.
     */
    private List collectEntries(String name) {
        List list = new ArrayList();
        Bundle[] bundles = bundleContext.getBundles();
        if (bundles == null) {
            return null;
        }
        for (Bundle bundle: bundles) {
            if (bundle == null) {
                continue;
            }
            if (isFrameworkBundle(bundle)) {
                continue;
            }
            if (bundle.getState() == Bundle.ACTIVE) {
                list.addAll(loadEntries(bundle, name));
            }
        }
        return list;
    }

    private List loadEntries(Bundle bundle, final String extentionPointName) {
        return new ExtensionPointReader(xpath, documentBuilder, bundle).readEntries("/plugin/extension/actionSet/*", extentionPointName);
    }

    private boolean isFrameworkBundle(Bundle bundle) {
        return bundle.getBundleId() == 0;
    }
}
