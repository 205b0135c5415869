/*
 * Lifelines form a doubly linked list through getPrevious and getNext. moveLifeline records the
 * location of the head, unlinks the lifeline, and links it again after previousLifeline, or in
 * front of the head when previousLifeline is null. It then walks from the new head and sets each y
 * so the lifelines stack by height, starting at the old top. execute skips moves that change
 * nothing and wraps the work in a transaction only when useTransaction is set. A transaction error
 * aborts, sets FAILED and is shown; any other runtime error aborts, sets FAILED and is rethrown.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ILifelinePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

/**
 * タイミング図のライフラインの並び順を変えるコマンド。<br>
 * ライフラインを前のライフラインの直後 (前のライフラインが null なら先頭) に移し、
 * 並びの先頭の位置から上から順に隙間なく並べ直します。
 */
public class MoveLifelineCommand extends BaseCommand {

    /** 移動するライフライン */
    private ILifelinePresentation lifeline;

    /** 移動先の前のライフライン。null なら先頭 */
    private ILifelinePresentation previousLifeline;

    /**
     * 移動するライフラインを設定します。
     *
     * @param lifeline ライフライン
     */
    public void setLifeline(ILifelinePresentation lifeline) {
        this.lifeline = lifeline;
    }

    /**
     * 移動先の前のライフラインを設定します。
     *
     * @param previousLifeline 前のライフライン。先頭に移す場合は null
     */
    public void setPreviousLifeline(ILifelinePresentation previousLifeline) {
        this.previousLifeline = previousLifeline;
    }

    @Override
    public void execute() {
        // These are moves with no effect: no lifeline, placing a lifeline after itself, or asking
        // for the position it already has. A head lifeline with a null previousLifeline also
        // returns here.
        if (lifeline == null || lifeline == previousLifeline
                || lifeline.getPrevious() == previousLifeline) {
            return;
        }
        EntityStore store = AppContext.projectManager.getCurrentProject() != null
                ? AppContext.projectManager.getCurrentProject().doc : null;
        if (store == null) {
            return;
        }
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            moveLifeline();
            if (useTransaction) {
                store.commitTransaction();
            }
        } catch (BadTransactionException e) {
            if (useTransaction) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            ErrorReporter.showException(e);
            return;
        } catch (RuntimeException e) {
            if (useTransaction) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            throw e;
        }
        if (useTransaction && AppContext.diagramUpdater != null) {
            AppContext.diagramUpdater.refreshView(true);
        }
    }

    private void moveLifeline() {
        // The top is read before unlinking, so the first slot keeps its y even when the head
        // itself is the lifeline being moved.
        ILifelinePresentation head = getHead(lifeline);
        Pnt2d top = head.getLocation();

        // 並びから外す
        ILifelinePresentation prev = lifeline.getPrevious();
        ILifelinePresentation next = lifeline.getNext();
        // The neighbours are joined to each other first, so the list stays whole without the moved
        // lifeline.
        if (prev != null) {
            prev.setNext(next);
        }
        if (next != null) {
            next.setPrevious(prev);
        }
        lifeline.setPrevious(null);
        lifeline.setNext(null);
        // When the head itself is moved, its successor becomes the head for the insertion in
        // front.
        if (head == lifeline) {
            head = next;
        }

        // 前のライフラインの直後、または先頭に入れる
        if (previousLifeline != null) {
            previousLifeline.insertNext(lifeline);
        } else if (head != null) {
            head.insertPrevious(lifeline);
        }

        // 先頭の位置から上から順に並べ直す
        double y = top.y;
        // The head is found again after insertion, because the moved lifeline may now be first.
        for (ILifelinePresentation p = getHead(lifeline); p != null; p = p.getNext()) {
            // Only lifelines whose y differs are set, so lifelines already in place are not
            // changed.
            if (p.getLocation().y != y) {
                p.setLocation(new Pnt2d(p.getLocation().x, y));
            }
            // For example, with a top y of 10 and heights 40 and 30, the lifelines are placed at y
            // 10, 50 and 80.
            y += p.getHeight();
        }
    }

    private static ILifelinePresentation getHead(ILifelinePresentation p) {
        ILifelinePresentation head = p;
        // Also stops if the walk comes back to p, so a list linked into a ring through p does not
        // loop forever.
        while (head.getPrevious() != null && head.getPrevious() != p) {
            head = head.getPrevious();
        }
        return head;
    }
}
