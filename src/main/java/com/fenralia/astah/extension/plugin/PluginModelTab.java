/*
 * Adapts a plugin model tab to the host model tab. Name, parameters, panel building and updates
 * are forwarded to the plugin, and setModel turns the host's element into an object the plugin can
 * read before the base class stores it.
 */
package com.fenralia.astah.extension.plugin;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;

import com.fenralia.jude.api.inf.ui.IPluginModelTab;

import java.awt.Component;
import java.util.List;

import unnamed.ConnectorModelAdapter;
import unnamed.AssociationEndModelAdapter;
import unnamed.PortModelAdapter;
import unnamed.BaseModelTab;

public class PluginModelTab extends BaseModelTab {

	protected IPluginModelTab tabModel;

	public PluginModelTab(IPluginModelTab tabModel) {
		super();
		this.tabModel = tabModel;
	}

	@Override
	public List getModelParameters() {
		return tabModel.getModelParameters();
	}

	@Override
	public String getTabName() {
		return tabModel.getTabName();
	}

	@Override
	protected void buildPanel() {
		tabModel.initPanel();
		// The plugin tab is cast to Component, so a plugin tab that is not a Swing component fails
		// here with ClassCastException.
		add((Component) tabModel);
	}

	@Override
	protected void updatePanel() {
		tabModel.update();
	}

	@Override
	public void setModel(UModelElement element) {
		Object target = null;
		// Wrapped plugin objects are unwrapped, and a connector end is passed as the connector
		// from getAssociation. Connectors, association ends and ports get adapters. For any other
		// element the plugin keeps its previous model, while the base class still receives the
		// element.
		if (element instanceof PluginModelElement) {
			tabModel
					.setModel(((PluginModelElement) element).getPluginModel());
		} else if (element instanceof UConnectorEnd) {
			ConnectorModelAdapter connectorModelAdapter = new ConnectorModelAdapter(
					((UConnectorEnd) element).getAssociation());
			tabModel.setModel(connectorModelAdapter);
		} else if (element instanceof UConnector) {
			ConnectorModelAdapter connectorModelAdapter = new ConnectorModelAdapter(
					(UConnector) element);
			tabModel.setModel(connectorModelAdapter);
		} else if (element instanceof UAssociationEnd) {
			AssociationEndModelAdapter associationEndModelAdapter = new AssociationEndModelAdapter(
					(UAssociationEnd) element);
			tabModel.setModel(associationEndModelAdapter);
		} else if (element instanceof UPort) {
			PortModelAdapter portModelAdapter = new PortModelAdapter(
					(UPort) element);
			tabModel.setModel(portModelAdapter);
		}
		super.setModel(element);
	}
}
