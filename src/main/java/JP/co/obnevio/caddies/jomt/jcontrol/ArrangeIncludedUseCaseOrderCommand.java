/*
 * Reorders the include relationships held by the selected use case so they follow the vertical
 * position of each include's base use case on the current diagram. execute maps each include to
 * its base and picks the topmost presentation of each base on this diagram. It then sorts those
 * presentations by minimum Y and rebuilds the include list in that order inside one transaction.
 * Afterwards it adds back any original include the sorted pass left out and drops repeated
 * entries.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * ユースケースのIncludeの位置をユースケース図の上の位置と同じ順番に並び変える
 */
public class ArrangeIncludedUseCaseOrderCommand extends BaseCommand {

    /**
     * 選択されているユースケースからIncludeを接続している独自のユースケースを参照し
     * 現在のIncludedの順と同様にユースケース図の上の位置と同じ順に並び変える
     */
    @Override
    public void execute() {
        // The command acts only when exactly one presentation is selected, that presentation is a
        // use case presentation and its model is a UUseCase; any other selection returns without
        // touching the model.
        UPresentation[] prs = AppContext.applicationContext.getCurrentDiagramView().getSelectedPresentations();

        if (prs == null || prs.length != 1) {
            return;
        }

        if (!(prs[0] instanceof IUseCasePresentation)) {
            return;
        }

        IUseCasePresentation presentation = (IUseCasePresentation) prs[0];

        if (!(presentation.getModel() instanceof UUseCase)) {
            return;
        }

        UUseCase root = (UUseCase) presentation.getModel();
        List<UInclude> inv = root.getAdditionInvs();
        // Snapshot taken before the list is cleared. uses is built from the same list, so uses and
        // orgInv stay index-aligned, and the lookup in the rebuild loop relies on that.
        List<UInclude> orgInv = new ArrayList<UInclude>(inv);

        List<UUseCase> uses = collectIncludeBases(inv);
        // orders can be shorter than uses, because a base with no presentation on the current
        // diagram is dropped here.
        List<IUseCasePresentation> orders = collectTopmostPresentations(uses);

        sortPresentationsByMinY(orders);

        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;

        try {
            doc.beginTransaction();
            // Records root before its first mutation so that an abort can restore it.
            EntityStore.recordChange(root);

            root.removeAllAdditionInvs();

            for (int i = 0; i < orders.size(); i++) {
                // Maps each sorted presentation back to its include through the shared index. For
                // example, with uses [B, C] and C drawn higher, C's index 1 selects orgInv[1]
                // first. indexOf returns the first match, so two includes with the same base both
                // resolve to the earlier one.
                root.addAdditionInv(orgInv.get(uses.indexOf(orders.get(i).getModel())));
            }

            //処理時点で居なかった弟のIncludeを加える
            for (int i = 0; i < orgInv.size(); i++) {
                UInclude ui = orgInv.get(i);
                // Appends, in original order, each include the sorted pass did not add, such as
                // one whose base is not drawn on this diagram.
                if (inv.indexOf(ui) < 0) {
                    root.addAdditionInv(ui);
                }
            }
            // Drops later repeats of the same include object, such as a second copy added through
            // the shared-base lookup above.
            removeDuplicateIncludes(inv);

            root.setChanged();
            doc.commitTransaction();

        } catch (BadTransactionException e) {
            ErrorReporter.showException(e);
            // Undoes the changes recorded since beginTransaction.
            doc.abortTransaction();
        } catch (Exception e) {
            doc.abortTransaction();
            ErrorReporter.showException(e);
        }

    }

    /**
     * For each use case, keeps the presentation on the current diagram with the smallest minimum
     * Y. Only a strictly smaller Y replaces the candidate, so ties keep the earliest. A use case
     * with a null list or none on this diagram adds nothing, so the result is not index-aligned
     * with the input.
     */
    public List<IUseCasePresentation> collectTopmostPresentations(List<UUseCase> orders) {
        List<IUseCasePresentation> result = new ArrayList<IUseCasePresentation>();
        DiagramView cv = AppContext.applicationContext.getCurrentDiagramView();
        //各々の独自ユースケースが持っている同一ユースケース図のPresentationの中から一番上にある物を見つける
        for (int i = 0; i < orders.size(); i++) {
            UUseCase u = orders.get(i);
            int cnt = 0;
            double y1 = 0;
            double y2 = 0;
            IUseCasePresentation ret = null;
            List<IUseCasePresentation> srcs = u.getPresentations();
            if (srcs == null) {
                continue;
            }
            for (int j = 0; j < srcs.size(); j++) {
                IUseCasePresentation p = srcs.get(j);
                if (p.getDiagram() == cv.getDiagram()) {
                    cnt++;
                    if (cnt == 1) {
                        y1 = p.getMinY();
                        ret = p;
                    } else {
                        y2 = p.getMinY();
                        if (y2 < y1) {
                            y1 = y2;
                            ret = p;
                        }
                    }
                }
            }
            if (ret == null) {
                continue;
            }
            result.add(ret);
        }
        return result;
    }

    public List<UUseCase> collectIncludeBases(List<UInclude> orgInv) {
        List<UUseCase> orders = new ArrayList<UUseCase>();
        for (int i = 0; i < orgInv.size(); i++) {
            orders.add(orgInv.get(i).getBase());
        }
        return orders;
    }

    /**
     * In-place ascending bubble sort on getMinY. Equal values are never swapped, so ties keep
     * their incoming order; for example Y values 50, 10, 30 end as 10, 30, 50.
     */
    public void sortPresentationsByMinY(List<IUseCasePresentation> mins) {
        //バブルソートで並び変える
        for (int i = 0; i < mins.size() - 1; i++) {
            for (int j = 1; j < mins.size() - i; j++) {
                if (mins.get(j - 1).getMinY() > mins.get(j).getMinY()) {
                    IUseCasePresentation tmp = mins.get(j - 1);
                    mins.set(j - 1, mins.get(j));
                    mins.set(j, tmp);
                }
            }
        }
    }

    public void removeDuplicateIncludes(List<UInclude> inv) {
        //処理時点で居なかった弟のIncludeが増えていればそれが残っているので取り除く
        for (int i = 0; i < inv.size(); i++) {
            UInclude ui = inv.get(i);
            for (int j = i + 1; j < inv.size(); j++) {
                // Compares by reference. The j-- after remove keeps the scan on the element that
                // shifted into slot j.
                if (inv.get(j) == ui) {
                    inv.remove(j);
                    j--;
                }
            }
        }
    }

}
