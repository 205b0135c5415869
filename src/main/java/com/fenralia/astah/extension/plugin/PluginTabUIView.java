/*
 * Adapts a plugin tab view to the host view framework. The plugin component is wrapped once at
 * construction. Title, description, selected models, tree model set-up and selection listeners are
 * passed straight to the plugin view, so the only state this class holds is that reference.
 */
package com.fenralia.astah.extension.plugin;

import JP.co.obnevio.caddies.golf.model.EntityStore;

import com.fenralia.jude.api.inf.ui.IPluginTabView;
import com.fenralia.jude.api.inf.ui.ISelectionListener;

import unnamed.ComponentViewWrapper;
import unnamed.AbstractUiView;

public class PluginTabUIView extends AbstractUiView {

    IPluginTabView tabView;

    public PluginTabUIView(EntityStore store, IPluginTabView tabView) {
        super();
        this.tabView = tabView;
        setBaseComponent(new ComponentViewWrapper(tabView.getComponent()));
    }

    @Override
    public String getViewTitle() {
        return tabView.getTitle();
    }

    @Override
    public String getViewDescription() {
        return tabView.getDescription();
    }

    @Override
    public Object[] getSelectedModels() {
        return tabView.getSelectedModels();
    }

    public void initTreeModel() {
        tabView.initTreeModel();
    }

    public void addSelectionListener(ISelectionListener listener) {
        tabView.addSelectionListener(listener);
    }

}
