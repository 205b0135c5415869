/*
 * Once plugins start, adds their menus and extra-tab views to the main window. pluginsStarted
 * blocks its thread in waitForMenuBar until the main frame has a menu bar, then queues
 * applyMenuBar on the event dispatch thread. applyMenuBar builds the plugin menus and calls
 * applyExtraTabs, which places the extraTab views as tabs in the extra panel and adds the
 * show/hide item. createExtraTabs keeps each view informed of tab selection changes.
 */
package com.fenralia.astah.extension.plugin.ui;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;

import com.fenralia.astah.extension.plugin.PluginExtraTabUIView;
import com.fenralia.astah.extension.plugin.PluginManageListener;
import com.fenralia.astah.extension.plugin.PluginManager;
import com.fenralia.astah.extension.plugin.PluginMenuBuilder;
import com.fenralia.jude.api.inf.ui.IPluginExtraTabView;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathFactory;

import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.ComponentFacade;
import unnamed.ManagementViewContainer;
import unnamed.ViewPanel;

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
     * メニューとアクションをイベントディスパッチスレッドでメニューバーに加え、extraTab の
     * ビューをメインウィンドウの追加のビューにタブで並べます。画面のないときは何もしません。
     */
    @Override
    public void pluginsStarted(List bundles) {
        logger.info("{} plugin(s) started: {}", bundles.size(), bundles);
        // Without a display there is no menu bar to wait for, so nothing is added.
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
        // Swing components must be changed on the event dispatch thread, so the menu work is
        // queued there.
        SwingUtilities.invokeLater(() -> applyMenuBar(context, menuBar));
    }

    /**
     * Synchronized because wait needs this object's monitor; wait releases the monitor while
     * sleeping, so a notifier can take it.
     */
    private synchronized JMenuBar waitForMenuBar() throws InterruptedException {
        JMenuBar menuBar = mainMenuBar();
        while (menuBar == null) {
            // The timed wait rechecks every WAIT_INTERVAL milliseconds even without a notify; the
            // loop ends only when a menu bar exists.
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
        // Null at any missing step: no application context, no main view, no JFrame, or no menu
        // bar yet.
        return frame instanceof JFrame ? ((JFrame) frame).getJMenuBar() : null;
    }

    private static void applyMenuBar(BundleContext context, JMenuBar menuBar) {
        try {
            PluginMenuBuilder builder = new PluginMenuBuilder(XPathFactory.newInstance().newXPath(),
                    DocumentBuilderFactory.newInstance().newDocumentBuilder());
            builder.setBundleContext(context);
            builder.applyMenuBar(menuBar);
            // The menu bar was found through applicationContext; a missing main view passes a null
            // container, which skips the extra tabs.
            ManagementView mainView = AppContext.applicationContext.getMainFrame();
            applyExtraTabs(context, menuBar, mainView != null ? mainView.getManagementViewContainer() : null);
            menuBar.revalidate();
        } catch (ParserConfigurationException | RuntimeException e) {
            logger.warn("plugin menus not added", e);
        }
    }

    /**
     * 起動したプラグインの extraTab のビューを追加のビューにタブで並べ、それを表示・非表示にする
     * 項目を表示メニューに加えます。ビューがなければ何もしません。
     *
     * @param context フレームワークのバンドルコンテキスト
     * @param menuBar メインウィンドウのメニューバー
     * @param container メインウィンドウ右側の上下の分割。null なら何もしません
     * @return ビューを置いたら true
     * @throws ParserConfigurationException plugin.xml を読む準備ができないとき
     */
    static boolean applyExtraTabs(BundleContext context, JMenuBar menuBar,
            ManagementViewContainer container) throws ParserConfigurationException {
        // Checked first, so no parsers or views are loaded without a place to put them.
        if (container == null) {
            return false;
        }
        ExtraTabViewManager manager = new ExtraTabViewManager(XPathFactory.newInstance().newXPath(),
                DocumentBuilderFactory.newInstance().newDocumentBuilder(), context);
        manager.initialize();
        if (!manager.hasView()) {
            return false;
        }
        container.setExtraPanel(new ViewPanel(createExtraTabs(manager.getViews())));
        manager.applyMenuBar(menuBar);
        return true;
    }

    /**
     * ビューを一つずつタブにします。選ばれたタブのビューに選択を、外れたタブのビューに選択の
     * 解除を知らせます。IPluginExtraTabView でないものは飛ばします。
     */
    private static JTabbedPane createExtraTabs(List views) {
        final JTabbedPane tabs = new JTabbedPane(JTabbedPane.BOTTOM);
        // Only accepted views are added here and to the tabs, so a tab's index is also the index
        // of its view in this list.
        final List uiViews = new ArrayList();
        for (Object view : views) {
            if (!(view instanceof IPluginExtraTabView)) {
                logger.warn("extra tab {} is not an IPluginExtraTabView", view);
                continue;
            }
            PluginExtraTabUIView uiView = new PluginExtraTabUIView(
                    ProjectManager.getInstance().getCurrentStore(), (IPluginExtraTabView) view);
            tabs.addTab(uiView.getViewTitle(), null,
                    ((ComponentFacade) uiView.getComponent()).getComponent(), uiView.getViewDescription());
            uiViews.add(uiView);
        }
        // With no accepted view, no listener is attached and nothing is notified.
        if (uiViews.isEmpty()) {
            return tabs;
        }
        // One-element array so the change listener can replace the current view.
        final PluginExtraTabUIView[] selected = {(PluginExtraTabUIView) uiViews.get(0)};
        // The first added tab becomes the selected one, so its view is told up front.
        selected[0].viewSelected();
        tabs.addChangeListener(e -> {
            int index = tabs.getSelectedIndex();
            PluginExtraTabUIView next = index >= 0 ? (PluginExtraTabUIView) uiViews.get(index) : null;
            // The same view means no change; for tabs A and B, moving to B calls A.viewUnselected,
            // then B.viewSelected.
            if (next != selected[0]) {
                if (selected[0] != null) {
                    selected[0].viewUnselected();
                }
                if (next != null) {
                    next.viewSelected();
                }
                selected[0] = next;
            }
        });
        return tabs;
    }
}
