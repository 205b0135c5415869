/*
 * Adapts a plugin's extra-tab view to the host view framework. The plugin component is wrapped
 * once at construction, title and description are read from the plugin on each call, and selection
 * changes reach the plugin before the base class handles them.
 */
package com.fenralia.astah.extension.plugin;

import JP.co.obnevio.caddies.golf.model.EntityStore;

import com.fenralia.jude.api.inf.ui.IPluginExtraTabView;

import unnamed.ComponentViewWrapper;
import unnamed.AbstractUiView;

public class PluginExtraTabUIView extends AbstractUiView {

    IPluginExtraTabView tabView;

    public PluginExtraTabUIView(EntityStore store, IPluginExtraTabView tabView) {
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
    public void viewSelected() {
        tabView.activated();
        super.viewSelected();
    }

    @Override
    public void viewUnselected() {
        tabView.deactivated();
        super.viewUnselected();
    }

}
