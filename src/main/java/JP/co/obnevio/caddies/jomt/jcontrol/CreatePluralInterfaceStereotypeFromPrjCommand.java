/*
 * Narrows the plural stereotype command to the "interface" stereotype. It filters the holders that
 * the parent's collectTargets returns, keeping one holder per classifier that lacks the
 * stereotype, and refreshes the current diagram view once the stereotypes are applied. The
 * parent's execute calls collectTargets once and calls onCreated only after a successful commit.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CreatePluralInterfaceStereotypeFromPrjCommand extends CreatePluralStereotypeFromPrjCommand {

    public CreatePluralInterfaceStereotypeFromPrjCommand() {
        stereotypeName = "interface";
    }

    /**
     * Keeps only classifiers that do not already carry the stereotype. An element shown by several
     * presentations is kept once, compared by identity. Returns an empty array, not null, when
     * nothing qualifies.
     */
    @Override
    protected Object[] collectTargets() {
        List selected = new ArrayList();
        Object[] holders = super.collectTargets();
        // Null from the parent means an empty selection or nothing stereotypable; passing it on
        // makes execute return before any transaction.
        if (holders == null) {
            return null;
        }
        for (Object holder : holders) {
            if (!(holder instanceof PresentationHolder)) {
                continue;
            } else {
                PresentationHolder ph = (PresentationHolder) holder;
                UElement element = ph.getElement();
                if (!(element instanceof UClassifier) ||
                        SimpleModelElement.containsSpecifiedStereotypeStrictly((UClassifier) element, stereotypeName)) {
                    continue;
                }
                // skip elements that are already collected
                boolean duplicate = false;
                // A linear scan over the holders kept so far, so the first holder seen for an
                // element is the one kept.
                for (Iterator i = selected.iterator(); i.hasNext();) {
                    PresentationHolder holder2 = (PresentationHolder) i.next();
                    if (holder2.getElement() == element) {
                        duplicate = true;
                        break;
                    }
                }
                if (duplicate) {
                    continue;
                }

                selected.add(ph);
            }
        }

        // An empty array is not null, so execute still begins and commits a transaction with no
        // elements and then calls onCreated.
        return selected.toArray();
    }

    /**
     * Refreshes the current diagram view.
     */
    @Override
    protected void onCreated() {
        DiagramView diagramView = AppContext.applicationContext.getCurrentDiagramView();
        // With no open view, nothing is refreshed.
        if (diagramView == null) {
            return;
        }
        diagramView.refresh();
    }

}
