/*
 * Builds and runs the Swing side of the main application window: a frame holding a menu bar, an
 * edit toolbar, editor tabs, a desktop pane for diagrams, split panes and a status panel.
 * buildView must run first, because nearly every other method reads the fields it fills. Each tab
 * holds a ViewTab, and indexOf, getView, getViews and the tab-close callback map tab positions
 * back to the EditableElement controllers. The color drop-down buttons and check items in the edit
 * toolbar are found by name and set from ColorUtil's stored defaults. Floating dialogs owned by
 * the main frame can be hidden and then shown again through a shared list.
 */
package JP.co.obnevio.caddies.jomt.jview.swing;

import JP.co.obnevio.caddies.golf.util.BarFactory;
import JP.co.obnevio.caddies.golf.util.DebugLog;
import JP.co.obnevio.caddies.golf.util.LafUtil;
import JP.co.obnevio.caddies.golf.view.swing.CustomTabbedPane;
import JP.co.obnevio.caddies.golf.view.swing.StatusBar;
import JP.co.obnevio.caddies.golf.view.swing.SwingViewPeer;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.FileDnDMode;
import JP.co.obnevio.caddies.jomt.jmodel.ColorUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities2;
import JP.co.obnevio.caddies.jomt.jutil.BackgroundRunner;
import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import JP.co.obnevio.caddies.jomt.jview.DefaultView;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.ManagementViewPeer;
import JP.co.obnevio.caddies.jomt.jview.ManagementViewState;

import com.fenralia.astah.extension.plugin.ui.PluginUIManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import javax.accessibility.AccessibleSelection;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.ComponentFacade;
import unnamed.DesktopFacade;
import unnamed.DropDownButton;
import unnamed.FrameFacade;
import unnamed.IconHolder;
import unnamed.MenuBarFacade;
import unnamed.ColorActionListener;
import unnamed.ColorValue;
import unnamed.PanelFacade;
import unnamed.SplitPaneFacade;
import unnamed.SwingDesktopFacade;
import unnamed.SwingFrameFacade;
import unnamed.SwingMenuBarFacade;
import unnamed.SwingPanelFacade;
import unnamed.SwingSplitPaneFacade;
import unnamed.SwingTabbedFacade;
import unnamed.TabbedFacade;

/**
 * 起動時のメインウィンドウに関する、Swing依存のコードをあつめたもの。
 */
public class SwingManagementViewPeer extends SwingViewPeer
		implements ManagementViewPeer, DefaultView {

    /**
	 * コンストラクタ。
	 */
    public SwingManagementViewPeer() {
        // The look-and-feel shadow color is the highlight for buttons with a default color
        // applied; when it is missing or pure black, a fixed light color is used so the highlight
        // stays visible.
        defaultButtonColor = UIManager.getColor("Button.shadow");
        if (defaultButtonColor == null || isBlack(defaultButtonColor)) {
            defaultButtonColor = new Color(184, 207, 229);
        }
    }

    /** ロガー。 */
    private static final Logger logger =
        LoggerFactory.getLogger(SwingManagementViewPeer.class);

    /**
     * Used only when SystemSettings.isDesktopColored() is true; otherwise the desktop keeps the
     * look-and-feel background.
     */
    private static final Color desktopBackground = new Color(16, 74, 80);

    /**
     * クローズします。
     */
    @Override
	public void release() {
        // Detaches the listener that buildView added; desktopPane stays null when buildView has
        // not run.
        if (desktopPane != null) {
            desktopPane.removeComponentListener(this);
        }
        super.release();
    }

	/** メニューバー。 */
	private JMenuBar menuBar;

	/**
	 * 編集系ツールバー。
	 */
	private JToolBar editToolBar;

	/**
	 * JFrame のプロダクトアイコン。
	 */
	protected transient ImageIcon productIcon;

	/** 表示倍率に合わせて読み直したプロダクトアイコン (SwingManagementFrame が設定)。 */
	ImageIcon icon;

	/** タブをドラッグで移動しているあいだ true。 */
	boolean moving;

	@Override
    public void buildView() {
	    // Without a display, only the view state and a desktop pane are created, so frame,
	    // menuBar, editToolBar and tabbedPane stay null and methods that use them must not be
	    // called.
	    if (GraphicsEnvironment.isHeadless()) {
	        ((ManagementView) view).setViewState(createViewState());
	        desktopPane = createDesktopPane();
	        return;
	    }

		frame = new SwingManagementFrame(this);
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // The close operation is left to the application rather than Swing, and file drag-and-drop
        // onto the frame is enabled.
        new FileDnDMode().install(frame);
		view.addComponent(new SwingFrameFacade(frame));
		frame.removeMouseWheelListener(this);

		// JFrame のアイコンを設定。
		productIcon =
			JomtUtilities2.getIcon(
				 SystemSettings.getJudeProperties().getString("product.icon.name"));
		if (productIcon == null) {
			DebugLog.log();
		}
		if (frame == null) {
			return;
		}
		if (productIcon != null) {
			frame.setIconImage(productIcon.getImage());
		}

		contentPanel = null;
		BorderLayout layout = new BorderLayout();
		contentPanel = new JPanel(layout);
		ManagementView managementView = (ManagementView) view;

        managementView.setViewState(createViewState());

        BarFactory barfac =
            new BarFactory(ManagementView.getBarResource());

        barfac.setBarActions(managementView.getBarManager().getBarActions());
        // Preferences are prepared before the bars are built, because updateSaveAction and
        // getToolbarPosition read them below.
        AppContext.preferences.prepare();
        menuBar = barfac.createMenuBar();
        menuBar.grabFocus();
        for (int i = 0; i < menuBar.getMenuCount(); ++i) {
            JMenu menu = menuBar.getMenu(i);
            // JMenuBar.getMenu returns null for any top-level item that is not a JMenu, so
            // validateMenu stops the build with an IllegalStateException in that case.
            validateMenu(menu);
            if ("managementview.menu.collaboration".equals(menu.getName())) {
                boolean available = false;
                if (available) {
                    menu.addFocusListener(this);
                } else {
                    menuBar.remove(menu);
                    // Removing a menu shifts later menus down one slot, so i is decremented and
                    // the menu now at i is still visited.
                    --i;
                }
            } else {
                menu.addFocusListener(this);
            }
        }
        frame.setJMenuBar(menuBar);

        // 編集系ツールバーのフォーカス処理を接続。
        editToolBar = barfac.createToolBar("managementview.menu.edit_toolbar");

        for (int i = 0; i < editToolBar.getComponentCount(); ++i) {
            // Only the direct children of the edit toolbar get the focus listener, not the buttons
            // inside nested toolbars.
            editToolBar.getComponentAtIndex(i).addFocusListener(this);
        }

        // Both calls look up buttons inside editToolBar, so they must come after createToolBar.
        updateSaveAction();
        applyDefaultColors(); // 保存処理よりあと

        managementView.getBarManager().setMenuBar(menuBar);
        managementView.getBarManager().setToolBar(editToolBar);
		managementView.getBarManager().update();

		// Built in this order because createEditorPanel adds tabbedPane, and createRightPane
		// places editorPanel and desktopPane; running any earlier would add null components.
		frame.getContentPane().add(contentPanel);

    	setupTabbedPane(barfac);
    	createStatusPanel();
    	createEditorPanel();
    	desktopPane = createDesktopPane();
    	desktopPane.setDragMode(
    	        JDesktopPane.OUTLINE_DRAG_MODE);
    	desktopPane.addComponentListener(this);

    	JComponent rightPane = createRightPane();

        baseSplitPane = new JSplitPane();
        baseSplitPane.setName("base");
    	baseSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        // The left side starts empty with the divider fully left; the controller can fill it later
        // through getBaseSplitFacade.
        baseSplitPane.setDividerLocation(0d);
        baseSplitPane.setRightComponent(rightPane);
        baseSplitPane.setLeftComponent(null);
        baseSplitPane.setOneTouchExpandable(true);

        if (LafUtil.isFlatLaf()) {
            baseSplitPane.setUI(new CustomSplitPaneUI());
            Insets inset = new Insets(2, 2, 2, 2);
            baseSplitPane.setBorder(
                    new MatteBorder(inset, UIManager.getColor(
                            "Borders.color")));
        }

        JPanel panel = new JPanel(new BorderLayout());
        // The preference string is used directly as a BorderLayout constraint, such as "North" or
        // "West"; a side position makes the toolbar vertical.
        if (getToolbarPosition().equals("West")
            || getToolbarPosition().equals("East")) {
            editToolBar.setOrientation(javax.swing.SwingConstants.VERTICAL);
        }

        panel.add(getToolbarPosition(), editToolBar);
        panel.add(BorderLayout.CENTER, baseSplitPane);
        contentPanel.add(BorderLayout.CENTER, panel);

        managementView.onViewBuilt();

        // ショートカットキーを登録
        contentPanel.getActionMap().put(
                "ModelValidation", managementView.getAction("ModelValidation"));
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the shortcut work whenever focus is anywhere
        // inside contentPanel, not only on the panel itself.
        contentPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke("shift ctrl F12"),
                "ModelValidation");
        contentPanel.getActionMap().put(
                "CollectAllProperties", managementView.getAction("CollectAllProperties"));
        contentPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke("shift ctrl F9"),
                "CollectAllProperties");
        frameHelper.register(frame);
        if (JomtUtilities2.isPluginEnabled()) {
            PluginUIManager pluginUIManager = PluginUIManager.getInstance();
            // Object.notify needs the monitor held, so the lock is taken on the same object; this
            // wakes one thread waiting on the plugin UI manager.
            synchronized (pluginUIManager) {
                pluginUIManager.notify();
            }
        }
    }

    private JDesktopPane createDesktopPane() {
        JDesktopPane desktop = new JDesktopPane();
        // Gives the diagram area a fixed dark background only when the setting asks for it.
        if (SystemSettings.isDesktopColored()) {
            desktop.setBackground(
                    desktopBackground);
        }
        return desktop;
    }

	protected ManagementViewState createViewState() {
		return new ManagementViewState();
	}

    private void validateMenu(JMenu menu) {
        if (menu == null) {
            throw new IllegalStateException(
                "Menubar needs to add only JMenu instances."
                + "(Maybe you added MenuItem directly.)");
        }
    }

    /**
     * Places the editor tabs above the diagram area in the top of a vertical split; the bottom
     * starts empty.
     */
    protected JComponent createRightPane() {
        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(editorPanel, BorderLayout.NORTH);
        topPanel.add(desktopPane, BorderLayout.CENTER);

        rightSplitPane = new JSplitPane();
        rightSplitPane.setName("right");
        rightSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // A resize weight of 1 gives all extra height to the top, and a divider location of 1.0
        // pushes the divider to the bottom edge.
        rightSplitPane.setResizeWeight(1);
        rightSplitPane.setTopComponent(topPanel);
        rightSplitPane.setOneTouchExpandable(true);
        rightSplitPane.setDividerLocation(1D);
        rightSplitPane.setBottomComponent(null);

        if (LafUtil.isFlatLaf()) {
            rightSplitPane.setUI(new CustomSplitPaneUI());
            Insets inset = new Insets(2, 2, 2, 2);
            rightSplitPane.setBorder(
                    new MatteBorder(inset, UIManager.getColor(
                            "Borders.color")));
        }
        return rightSplitPane;
    }

    /** エディタタブを持つパネル。 */
    private JPanel editorPanel;

    private void createEditorPanel() {
        editorPanel = new JPanel(new BorderLayout());
        editorPanel.add(tabbedPane, BorderLayout.CENTER);
    }

    /** ステータス表示用パネル。 */
    private JPanel statusPanel;

    private void createStatusPanel() {
        statusPanel = new JPanel(new BorderLayout());
        statusPanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 1));
        statusPanel.add(new StatusBar(), BorderLayout.CENTER);
    }

    /**
     * FlatLaf provides tab close buttons through client properties; other look-and-feels get the
     * CustomTabbedPane instead.
     */
    private void setupTabbedPane(BarFactory barfac) {
        if (LafUtil.isFlatLaf()) {
            tabbedPane = new JTabbedPane();
            tabbedPane.putClientProperty("JTabbedPane.tabClosable", true);
            tabbedPane.putClientProperty("JTabbedPane.tabCloseCallback",
                    (IntConsumer) i -> BackgroundRunner.invokeLater(() -> {
                        // The tab index is captured when the close button is pressed but turned
                        // into a view only when the deferred task runs through the application's
                        // management view.
                        EditableElement view =
                            AppContext.applicationContext.getManagementView().getView(i);
                        AppContext.applicationContext.closeEditor(view);
                    }));
            String tooltip =
                SystemSettings.getMessageResource().getString("managementview.tabbed_panel.close_button.tooltip");
            tabbedPane.putClientProperty(
                    "JTabbedPane.tabCloseToolTipText", tooltip);
        } else {
            tabbedPane =
                new CustomTabbedPane();
        }
        initTabSize();
        tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        tabChangeListener = new TabChangeListener(this);
        tabbedPane.addChangeListener(tabChangeListener);
        // Selection changes go to TabChangeListener, which selectView can mute, and to a listener
        // that brings the selected tab's content forward.
        tabbedPane.addChangeListener(new SelectedTabFrontListener(this));
        // A single listener object handles both press/release and drag events, so tabs can be
        // reordered by dragging.
        TabDragReorderListener dragListener = new TabDragReorderListener(this);
        tabbedPane.addMouseListener(dragListener);
        tabbedPane.addMouseMotionListener(dragListener);
        JPopupMenu popupMenu = barfac.createPopupMenu("managementview.editor_tab.popup");
        TabPopupListener tabPopup = createTabPopup(popupMenu, new ActionAdapter("ShowHideProjectView%projectView"));
        tabbedPane.addMouseListener(tabPopup);
    }

    private void initTabSize() {
        if (JomtUtilities2.isMacLookAndFeel()) {
            tabbedPane.setPreferredSize(new Dimension(100, 30));
        } else {
            // Adding and removing a throwaway tab fixes the preferred size at the height of one
            // tab row, so the strip keeps its height while no editor is open.
            tabbedPane.addTab("dummy tab", null);
            tabbedPane.setPreferredSize(tabbedPane.getPreferredSize());
            tabbedPane.remove(0);
        }
    }

    /**
     * Overridable so a subclass can supply its own popup listener; the action shows or hides the
     * project view.
     */
    protected TabPopupListener createTabPopup(JPopupMenu popupMenu,
            ActionAdapter action) {
        return new TabPopupListener(tabbedPane, popupMenu, action);
    }

    /**
     * Defaults to "North" when no preferences exist.
     */
    private String getToolbarPosition() {
        if (AppContext.preferences != null) {
            return AppContext.preferences.getString("view.toolbar.selected");
        } else {
            return "North";
        }
    }

	/**
	 * アプリケーションフレームの位置を返します。
	 *
	 * @return アプリケーションフレームの位置
	 */
	@Override
    public Point getLocation() {
		// Returns null when the frame is missing or hidden; getLocationOnScreen throws
		// IllegalComponentStateException for a component that is not showing.
		if (frame == null || frame == null) {
			return null;
		}
		if ((frame != null) && !frame.isVisible()) {
			return null;
		}

		return frame.getLocationOnScreen();
	}

	/**
	 * アプリケーションフレームのサイズを返します。
	 *
	 * @return アプリケーションフレームのサイズ
	 */
	@Override
    public Dimension getSize() {
		// Returns null when there is no frame or it is not visible, matching getLocation.
		if (frame == null || frame == null) {
			return null;
		}
		if ((frame != null) && !frame.isVisible()) {
			return null;
		}

		return frame.getSize();
	}

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        ((ManagementView) view).propertyChange(event);
    }

    @Override
    public void addView(EditableElement view) {
        // Every tab component is a ViewTab wrapping its view, which is what indexOf, getView and
        // getViews cast to.
        ViewTab tab = new ViewTab(view);
        tab.setSize(100, 0);
        String title = view.getTitle();
        // The view's content must implement IconHolder; a null icon produces a tab without an
        // icon.
        ImageIcon icon = ((IconHolder) view.getContent()).getIcon();
        if (icon != null) {
            tabbedPane.addTab(title, icon, tab);
        } else {
            tabbedPane.addTab(title, tab);
        }
    }
    @Override
    public void removeView(EditableElement view) {
        int index = indexOf(view);
        if (index >= 0) {
            // updateUI is called after removal so the tab strip is laid out and painted again.
            tabbedPane.removeTabAt(index);
            tabbedPane.updateUI();
        }
    }

    /**
     * Linear search that compares by identity against each tab's view; returns -1 when the view
     * has no tab.
     */
    protected int indexOf(EditableElement view) {
        for (int i = 0; i < tabbedPane.getTabCount(); ++i) {
            ViewTab tab = (ViewTab) tabbedPane.getComponentAt(i);
            if (tab.getView() == view) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public EditableElement getView(int index) {
        // An index outside the tab range makes getComponentAt throw IndexOutOfBoundsException.
        ViewTab tab = (ViewTab) tabbedPane.getComponentAt(index);
        return tab.getView();
    }

    @Override
    public void selectView(EditableElement view, boolean fireSelection) {
        int index = indexOf(view);
        if (index >= 0) {
            // Mutes selection notification only for this change and then always turns it back on,
            // whatever the earlier setting was.
            tabChangeListener.setFireSelection(fireSelection);
            tabbedPane.setSelectedIndex(index);
            tabChangeListener.setFireSelection(true);
        }
    }

    @Override
    public void updateView(EditableElement view) {
        int index = indexOf(view);
        if (index >= 0) {
            // The title also serves as the tooltip, so a long title is still readable when the tab
            // is cut short.
            tabbedPane.setTitleAt(index, view.getTitle());
            tabbedPane.setToolTipTextAt(index, view.getTitle());
        }
    }

    @Override
    public void refreshUI() {
        // Applies the current look-and-feel again to every component in the frame.
        SwingUtilities.updateComponentTreeUI(((ComponentFacade) getFrameFacade()).getComponent());
    }

    @Override
    public void clearSelection() {
        // メニュー上の選択をクリア
        Component menuComp = menuBar.getComponent();
        // Relies on the menu bar's accessible context implementing AccessibleSelection; clearing
        // it drops any menu that is open or highlighted.
        AccessibleSelection selection =
                (AccessibleSelection) menuComp.getAccessibleContext();
        selection.clearAccessibleSelection();
    }

    @Override
    public DesktopFacade getDesktopFacade() {
        // Each call wraps the current pane in a new facade; the facade getters keep no cache.
        return new SwingDesktopFacade(desktopPane);
    }

    /** エディタタブ。 */
    protected JTabbedPane tabbedPane;

    @Override
    public TabbedFacade getTabbedFacade() {
        return new SwingTabbedFacade(tabbedPane);
    }

    /** アプリケーションフレーム。 */
    JFrame frame;
    /** 内容。 */
    private JPanel contentPanel;
    /** 基本の分割ペイン。 */
    private JSplitPane baseSplitPane;
    /**
     * Kept so selectView can turn its selection notification off for a moment.
     */
    private TabChangeListener tabChangeListener;
    /** 図領域。 */
    private JDesktopPane desktopPane;
    /** 右側の分割ペイン。 */
    private JSplitPane rightSplitPane;

    @Override
    public SplitPaneFacade getBaseSplitFacade() {
        return new SwingSplitPaneFacade(baseSplitPane);
    }

    @Override
    public SplitPaneFacade getRightSplitFacade() {
        return new SwingSplitPaneFacade(rightSplitPane);
    }

    @Override
    public MenuBarFacade getMenuFacade() {
        return new SwingMenuBarFacade(menuBar);
    }

    /**
     * このウィンドウの表示状態を変更します。
     */
    @Override
    public void setFrameVisible(boolean visible) {
        if (frame != null) {
            frame.setVisible(visible);
        }
    }

    /**
     * フレームを破棄します。
     */
    @Override
    public void disposeFrame() {
        if (frame != null) {
            frame.dispose();
        }
    }

    public FrameFacade getFrameFacade() {
        return new SwingFrameFacade(frame);
    }

    /**
     * Linked to the frame in buildView; the lock state is read and changed only through this
     * helper.
     */
    private final FrameStateHelper frameHelper = new FrameStateHelper();

    /**
     * フレームのロック状態を調査します。
     *
     * @return ロックであれば true
     */
    @Override
    public boolean isFrameLocked() {
        return frameHelper.isLocked(frame);
    }

    /**
     * このフレームをロック/ロック解除します。
     *
     * @param locked ロックならtrue
     */
    @Override
    public void setFrameLocked(boolean locked) {
        // Passes the frame to the helper, which is null when running headless.
        frameHelper.setLocked(frame, locked);
    }

    @Override
    public PanelFacade getEditorPanelFacade() {
        return new SwingPanelFacade(editorPanel);
    }

    @Override
    public PanelFacade getStatusPanelFacade() {
        return new SwingPanelFacade(statusPanel);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public List getViews() {
        // Views are listed in tab order, left to right.
        List list = new ArrayList(0);
        int length = tabbedPane.getTabCount();
        for (int i = 0; i < length; ++i) {
            ViewTab tab = (ViewTab) tabbedPane.getComponentAt(i);
            EditableElement view = tab.getView();
            list.add(view);
        }
        return list;
    }

    /**
     * Searches only toolbars nested directly in editToolBar and only DropDownButtons in them. A
     * button's command is the "Name" of its ActionAdapter, or its action command if it has none.
     * Only the first match is updated; no match changes nothing.
     */
    @Override
    public void setButtonAction(String buttonCommand, String newActionCommand) {
        // ツールバーを検索
        for (Component component : editToolBar.getComponents()) {
            // One level deep only: a DropDownButton placed directly in editToolBar, or further
            // down, is not searched.
            if (component instanceof JToolBar) {
                // ボタンを検索
                for (Component button : ((JToolBar) component).getComponents()) {
                    if (button instanceof DropDownButton) {
                        DropDownButton colorButton = (DropDownButton) button;
                        ActionAdapter action = getButtonAction(colorButton);
                        // The action's "Name" is preferred over the button's action command. For
                        // example, a button whose ActionAdapter is named "SavePrjWithModeChange"
                        // matches that command even if its action command differs.
                        String command = (action != null)
                                ? (String) action.getValue("Name")
                                        : colorButton.getActionCommand();
                        if (command.equals(buttonCommand)) {
                            // マッチするボタンを更新
                            colorButton.updateActionCommand(newActionCommand);
                            return;
                        }
                    }
                }
            }
        }
    }

    private void updateSaveAction() {
        // With "file.auto_save" on, the save button is switched to "AutoSavePrjWithModeChange";
        // otherwise it is set to "SavePrjWithModeChange" again.
        String actionCommand = AppContext.preferences
        .getBoolean("file.auto_save")
        ? "AutoSavePrjWithModeChange"
                : "SavePrjWithModeChange";
        setButtonAction("SavePrjWithModeChange", actionCommand);
    }

    /**
     * Returns the first ActionAdapter among the listeners, or null when there is none.
     */
    private ActionAdapter getButtonAction(AbstractButton button) {
        // Listeners are checked in the order getActionListeners returns them.
        for (ActionListener listener : button.getActionListeners()) {
            if (listener instanceof ActionAdapter) {
                return (ActionAdapter) listener;
            }
        }
        return null;
    }

    /** tool button drop down text set color. */
    public static String setColorButtonName = "managementview.tool_button.drop_down_set_color";
    /** tool button drop down text set line color. */
    public static String setLineColorButtonName = "managementview.tool_button.drop_down_set_line_color";
    /** tool button drop down text set font color. */
    public static String setFontColorButtonName = "managementview.tool_button.drop_down_set_font_color";
    /** set color. */
    private static String setColorCommand = "SetColor%";
    /** set line color. */
    private static String setLineColorCommand = "SetLineColor%line|";
    /** set font color. */
    private static String setFontColorCommand = "SetFontColor%";
    /**
     * These names match component names that findButton looks for when setCheckItemState sets the
     * apply-default check items.
     */
    public static final String APPLY_DEFAULT_BODY_COLOR = "managementview.menu.edit.apply_default_body_color";
    /** menu edit apply default line color. */
    public static final String APPLY_DEFAULT_LINE_COLOR = "managementview.menu.edit.apply_default_line_color";
    public static final String APPLY_DEFAULT_FONT_COLOR = "managementview.menu.edit.apply_default_font_color";

    private void applyDefaultColor(final String name, final String command,
            ColorValue color, final boolean force) {
        // When ColorUtil says default colors are not stored, the buttons keep their built-in
        // values.
        if (!ColorUtil.shouldStoreDefaultColor()) {
            return;
        }

        AbstractButton button = findButton(editToolBar, name);
        if (!(button instanceof DropDownButton)) {
            return;
        }
        DropDownButton colorButton = (DropDownButton) button;
        // The color's text form is both the button's value and the end of its item command; for
        // the line button the command becomes "SetLineColor%line|" followed by that text.
        String ser = JP.co.obnevio.caddies.golf.util.ColorFormat.toText(color);
        colorButton.setColorValue(ser);
        colorButton.setItemCommand(command + ser);
        // force is whether the default is applied now, and it sets the highlight.
        setButtonOpaque(colorButton, force);
    }

    private static boolean isBlack(Color color) {
        return color.getRed() == 0 && color.getGreen() == 0 && color.getBlue() == 0;
    }

    /**
     * Static and set by every constructor call, so the last instance built sets the color for all
     * of them.
     */
    private static Color defaultButtonColor;

    @Override
    public void setButtonOpaqueByName(String name, boolean defaultColorApplied) {
        // Does nothing when the name matches no DropDownButton.
        AbstractButton button = findButton(editToolBar, name);
        if (!(button instanceof DropDownButton)) {
            return;
        }
        DropDownButton colorButton = (DropDownButton) button;
        setButtonOpaque(colorButton, defaultColorApplied);
    }

    @Override
    public void setButtonOpaque(DropDownButton colorButton, boolean defaultColorApplied) {
        // Applied: opaque with the highlight color. Not applied: transparent with the
        // look-and-feel's normal button background.
        colorButton.setOpaque(defaultColorApplied);
        colorButton.setBackground(defaultColorApplied
                ? defaultButtonColor : UIManager.getColor("Button.background"));
    }

    @Override
    public void applyColor(ColorActionListener listener, boolean defaultColorApplied) {
        // Looks at top-level components and at buttons in directly nested toolbars; unlike
        // setButtonAction, every matching button is updated, not just the first.
        for (Component component : editToolBar.getComponents()) {
            Component[] buttons = component instanceof JToolBar
                    ? ((JToolBar) component).getComponents() : new Component[] {component};
            for (Component button : buttons) {
                // A button matches when the given listener is among its action listeners, compared
                // with equals.
                if (button instanceof DropDownButton && java.util.Arrays.asList(
                        ((DropDownButton) button).getActionListeners()).contains(listener)) {
                    setButtonOpaque((DropDownButton) button, defaultColorApplied);
                }
            }
        }
    }

    private void setCheckItemState(final String name, final boolean force) {
        // Controlled by a separate ColorUtil switch from the one applyDefaultColor checks, so the
        // buttons and the check items can be updated on their own.
        if (!ColorUtil.shouldStoreApplyDefaultColor()) {
            return;
        }

        AbstractButton button = findButton(editToolBar, name);
        if (!(button instanceof JCheckBoxMenuItem)) {
            return;
        }

        JCheckBoxMenuItem menu = (JCheckBoxMenuItem) button;
        // The check mark follows whether that default color is applied now.
        menu.setState(force);
    }

    /**
     * デフォルト色を適用
     */
    private void applyDefaultColors() {
        // Body, line and font colors each go to their own drop-down button, and then the three
        // matching check items are set from the same apply flags.
        applyDefaultColor(setColorButtonName,
                setColorCommand,
                ColorUtil.getStoredDefaultBodyColor(),
                ColorUtil.shouldApplyDefaultBodyColor());
        applyDefaultColor(setLineColorButtonName,
                setLineColorCommand,
                ColorUtil.getStoredDefaultLineColor(),
                ColorUtil.shouldApplyDefaultLineColor());
        applyDefaultColor(setFontColorButtonName,
                setFontColorCommand,
                ColorUtil.getStoredDefaultFontColor(),
                ColorUtil.shouldApplyDefaultFontColor());
        setCheckItemState(APPLY_DEFAULT_BODY_COLOR, ColorUtil.shouldApplyDefaultBodyColor());
        setCheckItemState(APPLY_DEFAULT_LINE_COLOR, ColorUtil.shouldApplyDefaultLineColor());
        setCheckItemState(APPLY_DEFAULT_FONT_COLOR, ColorUtil.shouldApplyDefaultFontColor());
    }

    /** ツールバーからボタンを検索。 */
    private AbstractButton findButton(JToolBar tb, String actionCommand) {
        // Depth first: a nested toolbar is searched all the way down before the components after
        // it.
        for (Component component : tb.getComponents()) {
            if (component instanceof JToolBar) {
                JToolBar toolBar = (JToolBar) component;
                AbstractButton button = findButton(toolBar, actionCommand);
                if (button != null) {
                    return button;
                }
            }

            // A DropDownButton is itself an AbstractButton, so its items are searched only when
            // its own name does not match.
            if (component instanceof AbstractButton &&
                    component.getName().equals(actionCommand)) {
                return (AbstractButton) component;
            } else if (component instanceof DropDownButton) {
                DropDownButton colorButton = (DropDownButton) component;
                // findItem searches the drop-down's items, which is how the check items are found.
                AbstractButton button = colorButton.findItem(actionCommand);
                if (button != null) {
                    return button;
                }
            }
        }

        return null;
    }

    /** hidePopups で隠した浮いているウィンドウ。 */
    private final List hiddenPopups = new ArrayList();

    /**
     * hidePopups で隠したウィンドウを表示し直します。
     */
    @Override
    public void showPopups() {
        // Windows are shown again in the order they were hidden, then the list is cleared so a
        // second call does nothing.
        for (Object window : hiddenPopups) {
            ((Window) window).setVisible(true);
        }
        hiddenPopups.clear();
    }

    /**
     * メインウィンドウが持つ、表示中の浮いているウィンドウ (パレット、プロパティウィンドウ) を隠します。
     */
    @Override
    public void hidePopups() {
        // Uses the application's main frame from AppContext rather than this peer's frame field;
        // returns when there is none.
        Frame owner = getMainWindowFrame();
        if (owner == null) {
            return;
        }
        for (Window window : owner.getOwnedWindows()) {
            // Only visible non-modal dialogs are hidden, so an open modal dialog stays up, and
            // windows already hidden are not added twice.
            if (window instanceof Dialog && !((Dialog) window).isModal() && window.isVisible()) {
                window.setVisible(false);
                hiddenPopups.add(window);
            }
        }
    }

    /**
     * メインウィンドウの配置をやり直します。
     */
    @Override
    public void refreshLayout() {
        Frame owner = getMainWindowFrame();
        if (owner != null) {
            // validate lays the components out again before repaint draws the result.
            owner.validate();
            owner.repaint();
        }
    }

    private static Frame getMainWindowFrame() {
        // Null-safe at both steps: no application context or no main frame gives null.
        ManagementView main = AppContext.applicationContext != null
            ? AppContext.applicationContext.getMainFrame() : null;
        return main != null ? main.getFrame() : null;
    }
}
