/*
 * Finds actual arguments that share an id with an argument already seen on some message's action,
 * and replaces each later one with a clone that is added to the entity store. A single id map is
 * kept across all messages, so duplicates are caught both within one action and between different
 * actions. The first argument seen with a given id stays in place.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UArgument;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

public class CorrectActuralArgumentCommand extends CorrectModelCommand {

    /**
     * Maps an argument id to the first argument seen with it; it lives as long as the command, so
     * ids seen on earlier messages count.
     */
    private Map argumentsById = new HashMap();
    private JomtEntityStore entityStore = null;

    public CorrectActuralArgumentCommand() {
        super();
    }

    @Override
    protected void executeCorrection() throws IllegalModelTypeException {
        if (context == null) {
            return;
        }
        entityStore = context.doc;
        SimpleUmlUtil.setEntityStore(entityStore);
        // Every UMessage in the store is visited, and messages without an action are skipped by
        // the callee.
        for (Object obj : entityStore.getAllEntities()) {
            if (obj instanceof UMessage) {
                UAction ac = ((UMessage) obj).getAction();
                cloneDuplicateArguments(ac);
            }
        }
    }

    @SneakyThrows
    private void cloneDuplicateArguments(UAction ac) {
        if (ac == null) {
            return;
        }
        List al = ac.getActualArguments();
        // Even the same argument object listed twice is cloned on its second appearance, because
        // the check is by id, not identity.
        for (int i = 0; i < al.size(); ++i) {
            UArgument tmp = (UArgument) al.get(i);
            String id = tmp.getId();
            if (argumentsById.containsKey(id)) {
                UArgument argument = (UArgument) tmp.clone();
                entityStore.addEntity(argument);
                // Removing and re-adding at index i keeps the argument order and the list size, so
                // the loop index stays valid.
                al.remove(i);
                al.add(i, argument);
            } else {
                argumentsById.put(id, tmp);
            }
        }
    }

}
