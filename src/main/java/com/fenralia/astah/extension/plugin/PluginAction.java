/*
 * Swing action that runs a plugin's action delegate. Each actionPerformed wraps this action in a
 * fresh PluginActionContext, runs the delegate with it and keeps the returned object for
 * getActionRunResult. Parameters are stored by action class name, and adding the same key again
 * replaces the earlier value.
 */
package com.fenralia.astah.extension.plugin;

import com.fenralia.jude.api.inf.ui.IPluginActionDelegate;
import com.fenralia.jude.api.inf.ui.IPluginActionDelegate.UnExpectedException;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;

public class PluginAction extends AbstractAction {
    IPluginActionDelegate delegate;
    Object runResult = null;
    Map parameters = new HashMap();

    public PluginAction(IPluginActionDelegate theDelegate) {
        super();
        delegate = theDelegate;
    }

    public void actionPerformed(ActionEvent e) {
        PluginActionContext context = new PluginActionContext(this);
        try {
            runResult = delegate.run(context);
        } catch (UnExpectedException e1) {
            // The error is only printed, and runResult keeps what the previous successful run
            // returned, or null.
            e1.printStackTrace();
        }
    }

    /**
     * Return ActionRunResult.
     * 
     * @return ActionRunResult.
     */
    public Object getActionRunResult() {
        return runResult;
    }

    /**
     * add actionParameters
     * 
     * @param actionClassName target actionClassName
     * @param parameters Map actionParameters
     */
    public void addParameter(Object actionClassName, Object parameters) {
        this.parameters.put(actionClassName, parameters);
    }
}
