package com.fenralia.astah.extension.plugin.ui;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;

import com.fenralia.astah.extension.plugin.PluginManageListener;
import com.fenralia.astah.extension.plugin.PluginManager;
import com.fenralia.astah.extension.plugin.PluginMenuBuilder;

import java.awt.Frame;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathFactory;

import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * プラグインの画面部品 (メニュー、タブ) を管理します。メインウィンドウができあがると、
 * メインウィンドウの peer がこのオブジェクトのモニタで待っているスレッドを起こします。
 */
public class PluginUIManager implements PluginManageListener {

    private static final Logger logger = LoggerFactory.getLogger(PluginUIManager.class);

    /** 起こされなかったときにメインウィンドウを見直す間隔 (ミリ秒)。 */
    private static final long WAIT_INTERVAL = 1000;

    private static PluginUIManager instance;

    private PluginUIManager() {
    }

    /**
     * @return 唯一のインスタンス
     */
    public static synchronized PluginUIManager getInstance() {
        if (instance == null) {
            instance = new PluginUIManager();
        }
        return instance;
    }

    /**
     * メインウィンドウのメニューバーができるのを待ち、起動したプラグインの plugin.xml にある
     * メニューとアクションをイベントディスパッチスレッドでメニューバーに加えます。
     * 画面のないときは何もしません。
     */
    @Override
    public void pluginsStarted(List bundles) {
        logger.info("{} plugin(s) started: {}", bundles.size(), bundles);
        if (AppContext.isHeadless()) {
            return;
        }
        final BundleContext context = PluginManager.getInstance().getContext();
        final JMenuBar menuBar;
        try {
            menuBar = waitForMenuBar();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        SwingUtilities.invokeLater(() -> applyMenuBar(context, menuBar));
    }

    private synchronized JMenuBar waitForMenuBar() throws InterruptedException {
        JMenuBar menuBar = mainMenuBar();
        while (menuBar == null) {
            wait(WAIT_INTERVAL);
            menuBar = mainMenuBar();
        }
        return menuBar;
    }

    private static JMenuBar mainMenuBar() {
        if (AppContext.applicationContext == null) {
            return null;
        }
        ManagementView mainView = AppContext.applicationContext.getMainFrame();
        Frame frame = mainView != null ? mainView.getFrame() : null;
        return frame instanceof JFrame ? ((JFrame) frame).getJMenuBar() : null;
    }

    private static void applyMenuBar(BundleContext context, JMenuBar menuBar) {
        try {
            PluginMenuBuilder builder = new PluginMenuBuilder(XPathFactory.newInstance().newXPath(),
                    DocumentBuilderFactory.newInstance().newDocumentBuilder());
            builder.setBundleContext(context);
            builder.applyMenuBar(menuBar);
            menuBar.revalidate();
        } catch (ParserConfigurationException | RuntimeException e) {
            logger.warn("plugin menus not added", e);
        }
    }
}
