/*
 * Bundles generalization lines into shared-style groups, with one group for each superclass
 * presentation. execute opens a transaction when useTransaction is set. groupBySuper then splits
 * the chosen lines by superclass presentation, in selection order, and bundle handles each list in
 * turn. For each list, bundle first pulls lines out of groups bundled in another direction. It
 * then reuses the first shared group already held by one of the lines, or makes a new one, and
 * adds every line of the list to it. Each group used is added once to results.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.GeneralizationGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 汎化の線を、スーパークラスの図要素ごとに一つの共有スタイルのまとまり (GeneralizationGroupPresentation)
 * に束ねるコマンドです。線がすでに属しているまとまりがあればそれを使い、ほかのまとまりは取り除きます。
 * 束ねる向きは引数 ("horizontal" / "vertical") で決めます。
 */
public class SharedStyleGeneralizationCommand extends CreateGeneralizationCommand {

    /**
     * Lines to bundle, in selection order; when sharedStyle is true, the first line decides which
     * superclass is kept.
     */
    private List generalizations = new ArrayList();

    /**
     * Defaults to false, so without a call to setSharedStyle every superclass presentation gets
     * its own group.
     */
    private boolean sharedStyle = false;

    /**
     * Groups made or reused by bundle, each listed once even when two superclass lists end up in
     * the same group.
     */
    private List results = new ArrayList();

    /**
     * @param generalizations 束ねる汎化の図要素
     */
    public void setGeneralizations(List generalizations) {
        this.generalizations = generalizations;
    }

    /**
     * @param sharedStyle 最初の線のまとまりに加えるだけなら true (最初の線とスーパークラスが同じ線だけが加わる)。
     *                    false ならスーパークラスごとにまとめる
     */
    public void setSharedStyle(boolean sharedStyle) {
        this.sharedStyle = sharedStyle;
    }

    /**
     * @return 作った、または使ったまとまり
     */
    public List getResults() {
        return results;
    }

    @Override
    public void execute() {
        // Precondition: a project is open, since its doc is used here without a null check.
        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        try {
            if (useTransaction) {
                doc.beginTransaction();
            }
            // Every list is bundled inside the one transaction, so a failure in any list aborts
            // the whole command.
            for (Iterator it = groupBySuper().iterator(); it.hasNext();) {
                bundle(doc, (List) it.next());
            }
            if (useTransaction) {
                doc.commitTransaction();
            }
        } catch (BadTransactionException e) {
            // No exception leaves execute: both kinds are reported and the transaction aborted,
            // only the order of those two steps differs.
            ErrorReporter.showException(e);
            if (useTransaction) {
                doc.abortTransaction();
            }
        } catch (Exception e) {
            if (useTransaction) {
                doc.abortTransaction();
            }
            ErrorReporter.showException(e);
        }
    }

    /**
     * 同じスーパークラスの図要素に向かう線の並び (選択の順)。
     */
    private List groupBySuper() {
        // LinkedHashMap keeps lists in the order each superclass is first met; lines A to S1, B to
        // S2, C to S1 give [[A, C], [B]].
        Map groups = new LinkedHashMap();
        // With an empty selection, first stays null and the loop makes no lists.
        IUPresentation first = generalizations.isEmpty() ? null
                : ((IGeneralizationPresentation) generalizations.get(0)).getSuperPresentation();
        for (Iterator it = generalizations.iterator(); it.hasNext();) {
            IGeneralizationPresentation pres = (IGeneralizationPresentation) it.next();
            IUPresentation superPresentation = pres.getSuperPresentation();
            // Identity comparison: with sharedStyle, only lines whose superclass presentation is
            // the very object of the first line's are kept, giving at most one list.
            if (sharedStyle && superPresentation != first) {
                continue;
            }
            List list = (List) groups.get(superPresentation);
            if (list == null) {
                list = new ArrayList();
                groups.put(superPresentation, list);
            }
            list.add(pres);
        }
        return new ArrayList(groups.values());
    }

    /**
     * 線を一つのまとまりに束ねます。向きの違うまとまりからは先に外します。
     */
    private void bundle(EntityStore doc, List list) {
        // Done before shared groups are collected, so lines just taken out of other-direction
        // groups count as ungrouped; if no line remains in a group, a new group is made.
        leaveGroupsOfOtherDirection(doc, list);
        List shared = new ArrayList();
        for (Iterator it = list.iterator(); it.hasNext();) {
            IGeneralizationGroupPresentation group =
                ((IGeneralizationPresentation) it.next()).getSharedGroup();
            // Each distinct group is kept once, in line order, so the group of the earliest
            // grouped line becomes the kept group.
            if (group != null && !shared.contains(group)) {
                shared.add(group);
            }
        }
        IGeneralizationGroupPresentation group;
        if (shared.isEmpty()) {
            group = new GeneralizationGroupPresentation();
            doc.add(group);
            // The new group is stored in the doc and placed on the diagram before its depth and
            // direction are set; its direction is the command's direction.
            new SimpleDiagram(doc, diagram).addPresentation(group, null);
            group.setDepth(Integer.MAX_VALUE);
            group.setBundledDirection(direction);
        } else {
            // Every other shared group is emptied and removed from the diagram; its lines rejoin
            // the kept group below only if they are in this list.
            group = (IGeneralizationGroupPresentation) shared.get(0);
            for (int i = 1; i < shared.size(); i++) {
                IGeneralizationGroupPresentation other = (IGeneralizationGroupPresentation) shared.get(i);
                List members = other.getElements();
                for (int j = 0; j < members.size(); j++) {
                    other.remove((IGeneralizationPresentation) members.get(j));
                }
                new SimpleDiagram(doc, diagram).removePresentation(other);
            }
        }
        for (Iterator it = list.iterator(); it.hasNext();) {
            group.add((IGeneralizationPresentation) it.next());
        }
        // The bundle point is recomputed from all members of the group, old and new, using the
        // group's own direction.
        group.setBundledPoint(computeBundlePoint(group.getElements(), group.getBundledDirection()));
        // The check stops one group being listed twice when two superclass lists reuse it.
        if (!results.contains(group)) {
            results.add(group);
        }
    }

    /**
     * 束ねる向きが違うまとまりに入っている線をそのまとまりから外します。線が一本以下になったまとまりは図から取り除きます。
     */
    private void leaveGroupsOfOtherDirection(EntityStore doc, List list) {
        for (Iterator it = list.iterator(); it.hasNext();) {
            IGeneralizationPresentation pres = (IGeneralizationPresentation) it.next();
            IGeneralizationGroupPresentation group = pres.getSharedGroup();
            // Lines with no group, or in a group already bundled in this command's direction, are
            // left as they are.
            if (group == null || group.getBundledDirection() == direction) {
                continue;
            }
            group.remove(pres);
            // A group left with one line or none no longer bundles anything, so its last line is
            // taken out and the group is removed from the diagram.
            if (group.getElements().size() <= 1) {
                List rest = group.getElements();
                for (int i = 0; i < rest.size(); i++) {
                    group.remove((IGeneralizationPresentation) rest.get(i));
                }
                new SimpleDiagram(doc, diagram).removePresentation(group);
            }
        }
    }
}
