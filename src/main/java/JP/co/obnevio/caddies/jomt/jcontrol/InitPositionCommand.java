/*
 * Resets the position of each presentation in a list by calling initPosition on it. By default the
 * list holds the IJomtPresentation objects of the current diagram view. The store transaction is
 * opened and committed here only when useTransaction is set; otherwise the caller's transaction is
 * used.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 位置を初期化するコマンド。
 *
 */
public class InitPositionCommand extends BaseCommand {

    /**
     * Filled by setPresentations or, on the first execute, from the current diagram view; once
     * set, it is reused on later runs.
     */
    private List presentations;

    /**
     * 位置を初期化します。
     */
    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        if (presentations == null) {
            presentations = collectPresentations();
        }

        // An empty list, including the case of no open diagram view, returns before any
        // transaction is begun.
        if (presentations.isEmpty()) {
            return;
        }
        try {
            // When not useTransaction, the caller owns the transaction, and a
            // BadTransactionException is neither aborted nor reported here.
            if (useTransaction) {
                store.beginTransaction();
            }
            initPositions();
            if (useTransaction) {
                store.commitTransaction();
            }
        }
        catch (BadTransactionException e) {
            if (useTransaction) {
                store.abortTransaction();
            }
        }
    }

    /**
     * @param presentations_ セットする presentations。
     */
    public void setPresentations(List presentations_) {
        presentations = presentations_;
    }

    private void initPositions() {
        // Every element is cast to IJomtPresentation, so a list passed to setPresentations must
        // hold only such objects, or a ClassCastException leaves execute.
        presentations.forEach(presentation-> ((IJomtPresentation)presentation).initPosition());
    }

    private List collectPresentations() {
        // No current view gives an empty list; otherwise only presentations implementing
        // IJomtPresentation are kept.
        DiagramView editor = AppContext.applicationContext.getCurrentDiagramView();
        if (editor == null) {
            return Collections.emptyList();
        }
        return Arrays.asList(editor.getPresentations())
                     .stream()
                     .filter(IJomtPresentation.class::isInstance)
                     .map(IJomtPresentation.class::cast)
                     .collect(Collectors.toList());
    }
}
