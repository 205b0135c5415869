/*
 * Fills the look-and-feel menus each time one is opened. menuSelected compares the opened menu's
 * text with four localized labels and rebuilds the matching menu. The top menu lists installed
 * look-and-feels except FlatIJLookAndFeelInfo entries, then adds three empty submenus that
 * register this same listener. Each submenu lists FlatIJLookAndFeelInfo entries chosen by a
 * predicate. Every item is a radio button in a fresh group, preselected when its class is the
 * current look-and-feel, and it fires a "ChangeLookAndFeel%" command carrying its name.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import com.formdev.flatlaf.intellijthemes.FlatAllIJThemes;

import java.util.function.Predicate;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;

public class LookAndFeelMenuListener implements MenuListener {

    /**
     * The labels are resolved once, when the class loads, and compared with menu texts in
     * menuSelected.
     */
    private static final String viewMenuLabel = localize(
            "managementview.menu.view.ui.label");

    private static final String lightThemesLabel = localize(
            "managementview.menu.view.ui.light_themes.label");

    private static final String darkThemesLabel = localize(
            "managementview.menu.view.ui.dark_themes.label");

    private static final String darkMaterialThemesLabel = localize(
            "managementview.menu.view.ui.dark_themes_material.label");

    @Override
    public void menuCanceled(MenuEvent e) {
    }

    @Override
    public void menuDeselected(MenuEvent e) {
    }

    @Override
    public void menuSelected(MenuEvent e) {

        JMenu menu = (JMenu) e.getSource();

        if (menu != null) {

            final String label = menu.getText();

            // The test is label.startsWith(menuText), so a menu text that is a prefix of a label
            // also matches. The branches are tried in order, and the first label that matches
            // decides which menu is built.
            if (viewMenuLabel.startsWith(label)) {

                populateAllThemes(menu);

            } else if (lightThemesLabel.startsWith(label)) {

                populateLightThemes(menu);

            } else if (darkThemesLabel.startsWith(label)) {

                populateDarkThemes(menu);

            } else if (darkMaterialThemesLabel.startsWith(label)) {

                populateDarkMaterialThemes(menu);
            }
        }
    }

    private void populateAllThemes(JMenu menu) {

        UIManager.LookAndFeelInfo[] lafs = UIManager.getInstalledLookAndFeels();
        String currentLnF = UIManager.getLookAndFeel().getClass().getName();
        // Clearing first keeps reopened menus from collecting duplicate items. A new ButtonGroup
        // per rebuild keeps selection exclusive among the current items only.
        menu.removeAll();
        ButtonGroup group = new ButtonGroup();
        JMenuItem item;
        for (UIManager.LookAndFeelInfo laf : lafs) {
            // Theme entries are left out here because the three submenus list them.
            if (laf instanceof FlatAllIJThemes.FlatIJLookAndFeelInfo) {
                continue;
            }
            item = createThemeItem(laf.getName());
            menu.add(item);
            group.add(item);
            if (laf.getClassName().equals(currentLnF)) {
                item.setSelected(true);
            }
        }

        JMenu lightThemesMenu = new JMenu(lightThemesLabel);
        menu.add(lightThemesMenu);
        // Registering this listener on each submenu lets it be filled when it is opened, through
        // the label match in menuSelected.
        lightThemesMenu.addMenuListener(this);

        JMenu darkThemesMenu = new JMenu(darkThemesLabel);
        menu.add(darkThemesMenu);
        darkThemesMenu.addMenuListener(this);

        JMenu darkMaterialThemesMenu = new JMenu(darkMaterialThemesLabel);
        menu.add(darkMaterialThemesMenu);
        darkMaterialThemesMenu.addMenuListener(this);

    }

    private void populateLightThemes(JMenu menu) {
        populateThemes(menu, (i) -> {
            // Light themes are filtered only by isDark, with no check on the name.
            return !i.isDark();
        });
    }

    private void populateDarkThemes(JMenu menu) {
        populateThemes(menu, (i) -> {
            // A dark theme goes here only with a non-null name that does not end in "(Material)".
            // Names ending in it go to the material submenu instead.
            return i.isDark() && i.getName() != null && !i.getName().endsWith("(Material)");
        });
    }

    private void populateDarkMaterialThemes(JMenu menu) {
        populateThemes(menu, (i) -> {
            return i.isDark() && i.getName() != null && i.getName().endsWith("(Material)");
        });
    }

    private void populateThemes(JMenu menu, Predicate<FlatAllIJThemes.FlatIJLookAndFeelInfo> test) {
        UIManager.LookAndFeelInfo[] lafs = UIManager.getInstalledLookAndFeels();
        String currentLnF = UIManager.getLookAndFeel().getClass().getName();
        menu.removeAll();
        ButtonGroup group = new ButtonGroup();
        JMenuItem item;
        for (UIManager.LookAndFeelInfo laf : lafs) {
            // Only FlatIJLookAndFeelInfo entries that pass the predicate become items. Other
            // look-and-feels stay in the top menu.
            if (laf instanceof FlatAllIJThemes.FlatIJLookAndFeelInfo && test.test((FlatAllIJThemes.FlatIJLookAndFeelInfo) laf)) {
                item = createThemeItem(laf.getName());
                menu.add(item);
                group.add(item);
                if (laf.getClassName().equals(currentLnF)) {
                    item.setSelected(true);
                }
            }
        }
    }

    private JMenuItem createThemeItem(String text) {

        JMenuItem result = new JRadioButtonMenuItem(text);
        // Example: an item named "Metal" fires "ChangeLookAndFeel%Metal". The display name is the
        // only identifier passed on.
        String command = "ChangeLookAndFeel%" + text;
        result.setActionCommand(command);
        result.addActionListener(new ActionAdapter(command));
        return result;
    }

    /**
     * A missing key returns the key unchanged. A found text has every "$" removed, so it can be
     * compared with the text shown on a JMenu.
     */
    private static String localize(String key) {

        String result = SystemSettings.getManagementViewResource().getString(key);
        if (result == null) {
            return key;
        }
        return result.replace("$", "");
    }
}
