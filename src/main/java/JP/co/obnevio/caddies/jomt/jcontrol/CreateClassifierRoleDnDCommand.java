/*
 * Handles classifiers dropped on a timing diagram by creating one lifeline per classifier. It
 * takes the lifeline above the drop point as the starting predecessor. For each classifier it runs
 * a nested lifeline command without its own transaction, finds the lifeline just created next to
 * the predecessor, sets the classifier as its base, and makes it the next predecessor. Everything
 * runs in one transaction, and any failure aborts it and empties the result list.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ILifelinePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * タイミング図に落とされた分類子それぞれについて、その分類子を基底とするライフラインを作るコマンド。
 * ライフラインは落とした位置より上にある最後のライフラインの後ろに、落とした順に並ぶ
 * (上に無ければ先頭)。全部を一つのトランザクションで作る。
 */
public class CreateClassifierRoleDnDCommand extends BaseCommand {

    private Set models;

    private UDiagram diagram;

    private Pnt2d location;

    /**
     * Starts as an empty list and is only ever replaced by new lists, so getLifelines never
     * returns null, even before execute.
     */
    private List lifelines = new ArrayList();

    /**
     * 落とされたモデル要素。分類子でないものは飛ばす。
     */
    public void setModels(Set models) {
        this.models = models;
    }

    /**
     * ライフラインを作るタイミング図。
     */
    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    /**
     * 落とした位置。
     */
    public void setLocation(Pnt2d location) {
        this.location = location;
    }

    /**
     * 作ったライフライン (作った順)。
     */
    public List getLifelines() {
        return lifelines;
    }

    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        if (store == null || models == null || !(diagram instanceof UTimingDiagram)) {
            setStatus(FAILED);
            return;
        }
        UTimingDiagram timingDiagram = (UTimingDiagram) diagram;
        // Cleared on each run, so the list holds only this run's lifelines.
        lifelines = new ArrayList();
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            ILifelinePresentation previous = findPreviousLifeline(timingDiagram);
            // Iteration follows the set's own order, which decides the order of the new lifelines.
            for (Iterator it = models.iterator(); it.hasNext();) {
                Object model = it.next();
                if (!(model instanceof UClassifier)) {
                    continue;
                }
                CreateLifelineCommand cmd = new CreateLifelineCommand();
                // The nested command opens no transaction of its own, so its work joins the one
                // opened here and is rolled back with it.
                cmd.setUseTransaction(false);
                cmd.setTimingDiagram(timingDiagram);
                cmd.setPreviousLifeline(previous);
                executeCommand(cmd);
                // The new lifeline is found by position: the first lifeline when there was no
                // predecessor, otherwise the one right after the predecessor.
                ILifelinePresentation created = previous == null
                        ? timingDiagram.getFirstLifelinePresentation() : previous.getNext();
                // Null, or the predecessor itself, means nothing was inserted; the exception then
                // aborts every lifeline created so far.
                if (created == null || created == previous) {
                    throw new IllegalStateException("no lifeline was created for " + model);
                }
                UClassifierRole role = created.getClassifierRole();
                // The role is recorded as changed in the store before its base is set.
                EntityStore.recordChange(role);
                role.setBase((UClassifier) model);
                lifelines.add(created);
                // Chaining the predecessor keeps the dropped classifiers in a row, instead of each
                // one landing right after the starting point.
                previous = created;
            }
            if (useTransaction) {
                store.commitTransaction();
            }
        } catch (RuntimeException e) {
            if (useTransaction && store.isInTransaction()) {
                store.abortTransaction();
            }
            // A failed run ends with an empty list, matching the aborted transaction.
            lifelines = new ArrayList();
            setStatus(FAILED);
            ErrorReporter.showException(e);
        }
    }

    /**
     * 落とした位置より上にある最後のライフライン。位置が無ければ最後のライフライン。
     */
    private ILifelinePresentation findPreviousLifeline(UTimingDiagram timingDiagram) {
        // Without a drop point, the new lifelines are appended after the last one.
        if (location == null) {
            return timingDiagram.getLastLifelinePresentation();
        }
        ILifelinePresentation previous = null;
        // With lifeline tops at 10, 50 and 90 and a drop at y 60, the scan keeps the lifeline at
        // 50. A drop at y 5 matches none, so null is returned and the first new lifeline goes to
        // the front.
        for (Iterator it = timingDiagram.getLifelinePresentations().iterator(); it.hasNext();) {
            ILifelinePresentation lifeline = (ILifelinePresentation) it.next();
            if (lifeline.getMinY() <= location.y) {
                previous = lifeline;
            }
        }
        return previous;
    }
}
