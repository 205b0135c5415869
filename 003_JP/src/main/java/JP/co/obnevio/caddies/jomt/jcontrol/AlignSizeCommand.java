/*
 * Shared driver for commands that make selected shapes the same size. execute checks for a project
 * document, a current diagram view, a non-temporary writable diagram and a non-empty selection. It
 * then filters the selection with collectPresentations and runs the subclass's applySize between
 * beginTransaction and endTransaction on the project's EntityStore. getMaxHeight and getMaxWidth
 * give subclasses the target size, and isFixedSizeStereotype marks action states with a fixed-size
 * stereotype. Errors are logged and shown through ErrorReporter rather than passed to the caller.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFinalStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPinPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubactivityStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.RegionUtil;
import JP.co.obnevio.caddies.jomt.jutil.StereotypeDecoration;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public abstract class AlignSizeCommand extends BaseCommand {

    private static final Logger logger = LoggerFactory.getLogger(AlignSizeCommand.class);

    @Override
    public void execute() {
        try {
            EntityStore m = JP.co.obnevio.caddies.jomt.jsystem.AppContext.projectManager.getCurrentProject().doc;
            // Without a project document there is nothing to record the changes in, so the command
            // does nothing.
            if (m == null) {
                return;
            }
            DiagramView dView = JP.co.obnevio.caddies.jomt.jsystem.AppContext.applicationContext.getCurrentDiagramView();
            if (dView == null) {
                return;
            }
            final UDiagram diagram = dView.getDiagram();
            // Temporary diagrams are refused with the same message used for an unsuitable
            // selection, while read-only diagrams below are refused silently.
            if (JP.co.obnevio.caddies.jomt.jutil.DiagramCheckUtil.getTemporaryDiagram(diagram)) {
                showAdjustSizeMessage();
                return;
            }
            if (diagram.isReadOnly()) {
                return;
            }
            UPresentation[] presentations = dView.getSelectedPresentations();
            if (presentations == null || presentations.length == 0) {
                return;
            }
            // Only the filtered elements reach applySize; if filtering leaves nothing, the user
            // gets the adjust-size message and no transaction is opened.
            Collection cols = collectPresentations(presentations);
            if (hasPresentations(cols)) {
                try {
                    // All resizes of one command run in a single transaction. A
                    // BadTransactionException from applySize or endTransaction is logged and
                    // shown, and the transaction is aborted.
                    m.beginTransaction();
                    applySize(cols);
                    m.endTransaction();
                } catch (BadTransactionException ex) {
                    logger.error("error has occurred.", ex);
                    ErrorReporter.showException(ex);
                    m.abortTransaction();
                } catch (Exception ex) {
                    // Any other failure aborts the transaction first and is then rethrown to the
                    // outer catch, which logs and shows it.
                    m.abortTransaction();
                    throw ex;
                }
            } else {
                showAdjustSizeMessage();
            }
        } catch (Exception e) {
            logger.error("error has occurred.", e);
            ErrorReporter.showException(e);
        }
    }

    /**
     * Subclasses resize each element of the filtered, non-empty collection while a transaction is
     * open.
     */
    protected abstract void applySize(Collection cols);

    /**
     * Returns the largest getRect height among IRectPresentation entries; other objects are
     * ignored, and 0 is returned when none qualify.
     */
    protected double getMaxHeight(Collection cols) {
        double maxHeight = 0;

        for (final Iterator it = cols.iterator(); it.hasNext();) {
            final Object obj = it.next();
            if (obj instanceof IRectPresentation) {
                final IRectPresentation p = (IRectPresentation) obj;
                maxHeight = Math.max(maxHeight, p.getRect().getHeight());
            }
        }
        return maxHeight;
    }

    /**
     * Works like getMaxHeight but reads getWidth; for example, widths 80 and 120 plus a non-rect
     * entry give 120.
     */
    protected double getMaxWidth(Collection cols) {
        double maxWidth = 0;

        for (final Iterator it = cols.iterator(); it.hasNext();) {
            final Object obj = it.next();
            if (obj instanceof IRectPresentation) {
                IRectPresentation p = (IRectPresentation) obj;
                maxWidth = Math.max(maxWidth, p.getWidth());
            }
        }
        return maxWidth;
    }

    /**
     * Builds the resizable subset of the selection in three passes: a type filter, a compatibility
     * check that may empty the result, and removal of elements whose container is also in the
     * result.
     */
    protected Collection collectPresentations(IUPresentation[] elements) {
        Collection result = new ArrayList();
        Collection rmArray = new ArrayList();

        for (int i = 0; i < elements.length; i++) {
            // Pins and classifier roles are skipped outright. In the next test && binds tighter
            // than ||, so the component, node and icon-interface exclusions apply only to
            // classifiers, while action states and objects are taken directly.
            if (elements[i] instanceof IPinPresentation
                || elements[i] instanceof IClassifierRolePresentation) {
                continue;
            } else if (
                elements[i] instanceof IClassifierPresentation
                    && !(elements[i] instanceof IComponentPresentation)
                    && !(elements[i] instanceof INodePresentation)
                    && !((IClassifierPresentation) elements[i])
                        .isInterfaceAndInIconStatus()
                || elements[i] instanceof IActionStatePresentation
                || elements[i] instanceof IObjectPresentation) {
                result.add(elements[i]);
            } else if (elements[i] instanceof IObjectClassPresentation) {
                IObjectClassPresentation p =
                    (IObjectClassPresentation) elements[i];
                result.add(elements[i]);
            } else if (elements[i] instanceof IObjectFlowStatePresentation) {
                IObjectFlowStatePresentation p =
                    (IObjectFlowStatePresentation) elements[i];
                result.add(elements[i]);
            } else if (elements[i] instanceof ISubactivityStatePresentation) {
                result.add(elements[i]);
            } else if (
                elements[i] instanceof IStatePresentation
                    && !(elements[i] instanceof IFinalStatePresentation)) {
                result.add(elements[i]);
            } else if (elements[i] instanceof IComponentPresentation) {
                result.add(elements[i]);
            } else if (elements[i] instanceof IPartPresentation) {
                result.add(elements[i]);
            } else if (elements[i] instanceof INotePresentation) {
                result.add(elements[i]);
            }
        }

        // A mixed selection is not resized: states may only be combined with notes,
        // classifiers and parts only with each other and with notes.
        if (result.isEmpty() == false) {

            // Only the first element's type decides which rule applies. If it is neither a state
            // nor a classifier or part, for example a note or an action state, no mix check is
            // made.
            Iterator cols = result.iterator();
            Object obj1 = cols.next();
            if (obj1 instanceof IStatePresentation) {
                IStatePresentation p = (IStatePresentation) obj1;
                getStateLabel(p);
                while (cols.hasNext()) {
                    Object obj2 = cols.next();
                    // An empty branch means the element is compatible and the scan goes on.
                    if ((obj2 instanceof INotePresentation)
                        || obj2 instanceof IStatePresentation) {
                    } else {
                        // A single incompatible element empties the whole result, so execute then
                        // shows the adjust-size message.
                        result.clear();
                        break;
                    }
                }
            } else if (
                (obj1 instanceof IClassifierPresentation)
                    || (obj1 instanceof IPartPresentation)) {
                IRectPresentation p1 = findContainerRect(obj1);
                while (cols.hasNext()) {
                    Object obj2 = cols.next();
                    if (obj2 instanceof INotePresentation
                        || (obj2 instanceof IClassifierPresentation)
                        || (obj2 instanceof IPartPresentation)) {
                    } else {
                        result.clear();
                        break;
                    }
                }
            }
        }

        // Drop elements whose container is selected as well
        Iterator ite = result.iterator();
        while (ite.hasNext()) {
            Object obj = ite.next();
            // A state is dropped when the first presentation of its enclosing state, as found by
            // getStateLabel, is in the result as well.
            if (obj instanceof IStatePresentation) {
                IStatePresentation p = (IStatePresentation) obj;
                if (result.contains(getStateLabel(p))) {
                    rmArray.add(obj);
                }
            } else if ((obj instanceof IRectPresentation)) {
                IRectPresentation p1 = findContainerRect(obj);
                if (result.contains(p1)) {
                    rmArray.add(obj);
                }
            }
        }
        // Removals are collected in rmArray and applied after the loop, because removing from
        // result while iterating over it would make the iterator throw
        // ConcurrentModificationException.
        result.removeAll(rmArray);

        return result;
    }

    /**
     * Returns the container of a classifier or part; returns null for any other object or when
     * there is no container.
     */
    private IRectPresentation findContainerRect(Object obj) {
        IRectPresentation p1 = null;
        if ((obj instanceof IClassifierPresentation)
            || (obj instanceof IPartPresentation)) {
            p1 = ((IJomtPresentation) obj).getContainer();
            if (p1 == null) {
                p1 = null;
            }
        }
        return p1;
    }

    /**
     * Returns the first presentation of the state's enclosing vertex, stepping up one more level
     * when that container is a composite state that RegionUtil treats as a region. Returns null
     * when the container has no presentation, and casts the presentation to ILabelPresentation.
     */
    ILabelPresentation getStateLabel(IStatePresentation p) {
        UStateVertex state = p.getStateVertex();
        UStateVertex container = state.getContainer();
        if (container instanceof UCompositeState
            && RegionUtil.isRegion((UCompositeState) container)) {
            container = container.getContainer();
        }
        List ps = container.getPresentations();
        ILabelPresentation result = null;
        if (ps.size() == 0) {
            result = null;
        } else {
            result = (ILabelPresentation) ps.get(0);
        }
        return result;
    }

    /**
     * Returns true only for action states whose stereotype has a StereotypeDecoration marked as
     * fixed size.
     */
    protected boolean isFixedSizeStereotype(IUPresentation p) {

        if (p instanceof IActionStatePresentation) {

            StereotypeDecoration dec = StereotypeDecoration
                .find(((IActionStatePresentation) p).getStereotype());

            if (dec != null && dec.isFixedSize()) {
                return true;

            }
        }

        return false;
    }

    protected boolean hasPresentations(Collection cols) {
        // Null and empty collections both count as having no presentations.
        return (cols == null) ? false : (cols.size() > 0);
    }

    /**
     * Shown for temporary diagrams and for selections that filtering leaves empty; the text comes
     * from the app resource key.
     */
    protected void showAdjustSizeMessage() {
        ErrorReporter.showMessage("app", "confirm_adjust_size.message");
    }
}
