/*
 * Wraps a plugin's user object as a UML model element so it can travel where the host expects one;
 * PluginModelTab unwraps it again through getPluginModel.
 */
package com.fenralia.astah.extension.plugin;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;

import com.fenralia.jude.api.inf.ui.IPluginUserObject;

public class PluginModelElement extends UModelElementImp implements
		IPluginUserObject {
	private IPluginUserObject pluginModel;

	public PluginModelElement(IPluginUserObject umodel) {
		setPluginModel(umodel);
	}

	public void setPluginModel(IPluginUserObject pluginModel) {
		this.pluginModel = pluginModel;
	}

	/**
	 * プラグインのモデルを返却する。
	 * 
	 * @return プラグインフレームワークが提供するインターフェースのオブジェクト。
	 */
	public IPluginUserObject getPluginModel() {
		return pluginModel;
	}
}
