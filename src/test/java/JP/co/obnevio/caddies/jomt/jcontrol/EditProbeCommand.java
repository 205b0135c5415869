package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

import java.util.Iterator;

/**
 * Test command that runs in its caller's transaction: it renames every probe in the current
 * store to the argument and adds a new probe. The argument "fail" makes it throw after editing.
 */
public class EditProbeCommand extends BaseCommand {

    public EditProbeCommand() {
        useTransaction = false;
    }

    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        for (Iterator it = store.getEntities().iterator(); it.hasNext();) {
            Object entity = it.next();
            if (entity instanceof ProbeEntity) {
                EntityStore.recordChange((ProbeEntity) entity);
                ((ProbeEntity) entity).value = argument;
            }
        }
        store.add(new ProbeEntity(argument));
        if ("fail".equals(argument)) {
            throw new IllegalStateException("probe edit failed");
        }
    }
}
