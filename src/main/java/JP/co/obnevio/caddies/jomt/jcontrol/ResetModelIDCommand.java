/*
 * Gives a fresh id to each writable model element and each presentation in the current project's
 * store, all in one transaction that is aborted and reported on any exception.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.util.UUID;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 現在のプロジェクトのモデル要素とプレゼンテーションすべてに、一つのトランザクションで新しい ID を付けます
 * (jude.reset_id_command が名前で呼ぶコマンド)。他のプロジェクトから参照している読み取り専用の要素はそのままです。
 */
public class ResetModelIDCommand extends BaseCommand {

    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        // A snapshot of the entities is taken first, so the loop below walks this list rather than
        // the store's own iterator while ids change.
        List entities = new ArrayList();
        for (Iterator i = store.entityIterator(); i.hasNext();) {
            entities.add(i.next());
        }
        try {
            store.beginTransaction();
            for (Iterator i = entities.iterator(); i.hasNext();) {
                Object entity = i.next();
                // A read-only UElement gets no id here and falls through to the presentation
                // check. Entities of neither type keep their id.
                if (entity instanceof UElement && !((UElement) entity).isReadOnly()) {
                    ((UElement) entity).setId(UUID.nextId());
                } else if (entity instanceof IUPresentation) {
                    ((IUPresentation) entity).setId(UUID.nextId());
                }
            }
            store.commitTransaction();
        } catch (Exception e) {
            // The abort rolls back every id already changed in this run.
            store.abortTransaction();
            setStatus(FAILED);
            ErrorReporter.showException(e);
        }
    }
}
