package com.fenralia.astah.extension.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.fenralia.jude.api.inf.ui.IPluginActionDelegate;
import com.fenralia.jude.api.inf.ui.IWindow;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * プラグインの plugin.xml のアクションがメニューに入り、選ぶとアクションが動くことを確かめる。
 */
class PluginMenuBuilderTest {

    /** メニューから動かすアクション。動いた回数と渡されたウィンドウを覚える。 */
    public static class CountingAction implements IPluginActionDelegate {
        static int runs;
        static IWindow lastWindow;

        @Override
        public Object run(IWindow window) throws UnExpectedException {
            lastWindow = window;
            runs++;
            if (runs > 1) {
                throw new UnExpectedException();
            }
            return "done";
        }
    }

    @Test
    void pluginActionGoesBetweenPluginAndHelpAndRunsItsDelegate(@TempDir Path dir) throws Exception {
        Path xml = dir.resolve("plugin.xml");
        Files.writeString(xml, "<plugin><extension point=\"actionSets\"><actionSet>"
                + "<action id=\"count\" label=\"&amp;Count\" class=\"" + CountingAction.class.getName()
                + "\" menubarPath=\"\"/></actionSet></extension></plugin>");
        Bundle bundle = (Bundle) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {Bundle.class}, (proxy, method, args) -> switch (method.getName()) {
                    case "getEntry" -> xml.toUri().toURL();
                    case "getState" -> Bundle.ACTIVE;
                    case "getBundleId" -> 7L;
                    case "loadClass" -> Class.forName((String) args[0]);
                    case "getSymbolicName" -> "counting";
                    default -> null;
                });
        BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {BundleContext.class},
                (proxy, method, args) -> method.getName().equals("getBundles") ? new Bundle[] {bundle} : null);
        JMenuBar menuBar = new JMenuBar();
        JMenu file = new JMenu("File");
        file.setName("managementview.menu.file");
        JMenu help = new JMenu("Help");
        help.setName("managementview.menu.help");
        menuBar.add(file);
        menuBar.add(help);

        PluginMenuBuilder builder = new PluginMenuBuilder(XPathFactory.newInstance().newXPath(),
                DocumentBuilderFactory.newInstance().newDocumentBuilder());
        builder.setBundleContext(context);
        builder.applyMenuBar(menuBar);

        assertEquals(3, menuBar.getMenuCount());
        JMenu plugin = menuBar.getMenu(1);
        assertEquals("managementview.menu.plugin", plugin.getName());
        assertSame(help, menuBar.getMenu(2));
        JMenuItem item = plugin.getItem(0);
        assertEquals("Count", item.getText());
        assertEquals('C', item.getMnemonic());
        assertEquals("managementview.menu.plugin.count", item.getName());

        item.doClick();
        assertEquals(1, CountingAction.runs);
        PluginAction action = (PluginAction) item.getActionListeners()[0];
        assertEquals("done", action.getActionRunResult());
        assertNotNull(CountingAction.lastWindow);

        // 予期しないエラーでは前の結果が残る。
        item.doClick();
        assertEquals(2, CountingAction.runs);
        assertEquals("done", action.getActionRunResult());
    }
}
