/*
 * Walks every entity in the current project's store and puts each transition's effect action back
 * into the store when the store lacks it. This turns effects that are reachable only through a
 * transition into stored entities again. It runs inside the flow of the base command's execute().
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import javax.swing.undo.StateEditable;

/**
 * エフェクトの参照を回復するコマンドです。
 */
public class CorrectEffectCommand extends CorrectModelCommand {

    /**
     * Set by correct() before registerEffect reads it.
     */
    private JomtEntityStore store = null;

    /**
     * アクションを回復します。
     */
    @Override
    protected void correct()
            throws IllegalModelTypeException {

        if (project == null) {
            return;
        }
        store = project.doc;
        SimpleUmlUtil.setEntityStore(store);

        for (Object element : store.getEntities()) {
            if (element instanceof UTransition) {
                UTransition transition = (UTransition) element;
                registerEffect(transition.getEffect());
            }
        }
    }

    /**
     * Null effects and effects already in the store are skipped, so an effect is added at most
     * once.
     */
    private void registerEffect(UAction effect) {
        if (effect != null && !store.contains(effect)) {
            store.add(effect);
        }
    }
}
