/*
 * During construction, builds one PluginModelTab for each plugin model tab that PluginManager
 * returns and adds it to this pane in list order.
 */
package com.fenralia.astah.extension.plugin;

import com.fenralia.jude.api.inf.ui.IPluginModelTab;

import java.util.Iterator;
import java.util.List;

import unnamed.BaseModelTabPane;

public class PluginModelTabPane extends BaseModelTabPane {

	public PluginModelTabPane() {
		List models = PluginManager.getInstance().getModelTabs();

		for (Iterator iter = models.iterator(); iter
				.hasNext();) {
			IPluginModelTab element = (IPluginModelTab) iter
					.next();
			PluginModelTab m = new PluginModelTab(element);
			addModelTab(m);
		}
	}

}
