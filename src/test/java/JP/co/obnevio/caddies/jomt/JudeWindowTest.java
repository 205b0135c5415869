package JP.co.obnevio.caddies.jomt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import JP.co.obnevio.caddies.golf.util.BarFactory;
import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import org.junit.jupiter.api.Test;

import unnamed.DropDownButton;

/**
 * メインウィンドウ: バーリソースから作るメニューとツールバー。
 */
class JudeWindowTest {

    @Test
    void barResourceGivesFileExitAndColorButtonsHoldingTheirApplyDefaultItems() {
        BarFactory factory = new BarFactory(ManagementView.getBarResource());
        JMenuBar menuBar = factory.createMenuBar();
        JMenu file = menuBar.getMenu(0);
        assertEquals("managementview.menu.file", file.getName());
        JMenuItem exit = file.getItem(file.getItemCount() - 1);
        assertEquals("managementview.menu.file.exit", exit.getName());
        assertEquals("Quit", ((ActionAdapter) exit.getAction()).getCommand());

        // The peer finds the colour drop-downs by name in nested tool bars and ticks their items.
        JToolBar toolBar = factory.createToolBar("managementview.menu.edit_toolbar");
        JToolBar colors = (JToolBar) toolBar.getComponent(1);
        DropDownButton color = (DropDownButton) colors.getComponent(0);
        assertEquals("managementview.tool_button.drop_down_set_color", color.getName());
        assertInstanceOf(JCheckBoxMenuItem.class,
            color.findItem("managementview.menu.edit.apply_default_body_color"));
    }
}
