/*
 * Opens the plugin list dialog over the main window, listing bundles from the context held by the
 * PluginManager singleton.
 */
package com.fenralia.astah.extension.plugin.ui;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.ViewManager;

import com.fenralia.astah.extension.plugin.PluginManager;

import javax.swing.JFrame;

import org.osgi.framework.BundleContext;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.SwingFrameFacade;
import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;

/**
 * プラグイン一覧画面を開くコマンドです。
 */
public class OpenPluginListCommand extends BaseCommand {
    @Override
    public void execute() {
        JFrame mainFrame = getMainFrame();
        PluginListDialog dialog = 
            new PluginListDialog(mainFrame, getBundleContext());
        dialog.setVisible(true);
    }

    public JFrame getMainFrame() {
        ViewManager viewManager = AppContext.viewManager;
        // Any missing link in the chain of view manager, main view and component yields null, and
        // the dialog then opens with no parent and is not centred on one.
        if (viewManager == null) return null;
        
        ManagementView target = 
            viewManager.getMainView();
        if (target == null) return null;
        
        ViewComponent component = target.getComponent();
        if (component == null) return null;
        
        // The cast is unchecked, so the main view's component must be a SwingFrameFacade whose
        // frame is a JFrame.
        SwingFrameFacade frame = (SwingFrameFacade)component;
        return (JFrame)frame.getFrame();
    }

    private BundleContext getBundleContext() {
        // A null context leaves the dialog's table empty, since the dialog lists bundles only when
        // it is given a context.
        return PluginManager.getInstance().getContext();
    }
}
