/*
 * Sets a role name on one end of a link selected in the current diagram, then opens in-place
 * editing of that end's label. execute converts the mouse point to model coordinates and picks the
 * link end matching that point from the link's outer points through JomtUtilities.getLinkEnd. It
 * derives the name with getLinkEndName and writes it inside a store transaction. After a
 * successful commit, startEditingLinkEnd searches the viewer's elements for that end's label under
 * the selected holder and puts it into editing mode. Any exception reaching the outer catch is
 * shown through ErrorReporter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramElementView;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleLinkEnd;
import unnamed.DiagramElement;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.CoordinateConverter;

import java.awt.Point;
import java.util.List;

public class SetLinkRoleNameCommand extends BaseCommand {

    @Override
    public void execute() {
        try {
            // Without a current diagram view, or unless exactly one item is selected, the command
            // ends without touching the store.
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            if (view == null) {
                return;
            }
            Object[] selectedModel = view.getSelectedHolders();
            if (selectedModel.length != 1) {
                return;
            }
            // The single selected item is cast to PresentationHolder; any other type throws
            // ClassCastException, which the outer catch reports.
            PresentationHolder selectedUObject = (PresentationHolder) selectedModel[0];
            Object figure = null;
            IBinaryRelationPresentation biRelation = null;
            IUPresentation present = selectedUObject.getPresentation();
            if (present instanceof IBinaryRelationPresentation) {
                biRelation = (IBinaryRelationPresentation) present;
                UModelElement modelBase = biRelation.getModel();
                // Only a ULink model is handled; other binary relations fall through and nothing
                // happens.
                if (modelBase instanceof ULink) {
                    ULink uLink = (ULink) modelBase;
                    // The mouse point is in view coordinates, so the converter maps it into model
                    // space before it is compared with the link's outer points.
                    Point dropPoint = getMousePoint();
                    CoordinateConverter trans = view.getCoordinateConverter();
                    double x = trans.toModelX(dropPoint.x);
                    double y = trans.toModelY(dropPoint.y);
                    Pnt2d clickPoint = new Pnt2d(x, y);
                    ULinkEnd end = JomtUtilities.getLinkEnd(uLink, clickPoint, biRelation.getOuterPoints());
                    EntityStore store = AppContext.projectManager.getCurrentProject().doc;
                    SimpleLinkEnd simple = new SimpleLinkEnd(store, end);
                    // The name is computed before the transaction opens: the end's own name, or
                    // else one derived from its instance.
                    String linkEndName = getLinkEndName(end);
                    try {
                        // setName must run between begin and commit. A BadTransactionException is
                        // shown and the transaction aborted; any other exception aborts and is
                        // rethrown to the outer handler.
                        store.beginTransaction();
                        simple.setName(linkEndName);
                        store.commitTransaction();
                        // Editing starts only after the commit succeeds; a failed transaction
                        // skips it.
                        startEditingLinkEnd(end);
                    } catch (BadTransactionException ex) {
                        ErrorReporter.showException(ex);
                        store.abortTransaction();
                    } catch (Exception ex) {
                        store.abortTransaction();
                        throw ex;
                    } finally {}
                }
            }
        } catch (Exception ex) {
            ErrorReporter.showException(ex);
        }
    }

    /**
     * Returns the end's own name when it is non-empty. Otherwise it returns the name of the end's
     * instance with its first character lower-cased, so an instance named "Order" yields "order".
     * A null end yields "", and an empty-named end with no instance keeps its empty name.
     */
    private String getLinkEndName(ULinkEnd end) {
        if (end == null) {
            return "";
        }
        String name = end.getNameString();
        if ("".equals(name)) {
            UInstance ins = end.getInstance();
            if (ins != null) {
                name = ins.getNameString();
                if (!"".equals(name)) {
                    // Only the first character changes, so "XMLNode" becomes "xMLNode".
                    char firstCharOfLowerCase = Character.toLowerCase(name.charAt(0));
                    String restString = name.substring(1);
                    name = Character.toString(firstCharOfLowerCase) + restString;
                } else {
                    name = "";
                }
            }
        }
        return name;
    }

    /**
     * Returns the first selected item only if it is a PresentationHolder. Returns null for a null or
     * empty selection.
     */
    protected Object getSelectedPresentationModel() {
        Object[] items = AppContext.applicationContext.getCurrentDiagramView().getSelectedHolders();
        if ((items == null) || (items.length == 0)) {
            return null;
        }
        if (items[0] instanceof PresentationHolder) {
            return items[0];
        } else {
            return null;
        }
    }

    /**
     * Walks the viewer's elements and stops at the first editable DiagramElementView that carries
     * the checked flag. The element's parent holder must be the selected presentation, and its own
     * holder's element must be this exact link end, compared by identity. The match is selected
     * and put into editing mode. The view is refreshed whether or not a match was found.
     */
    private void startEditingLinkEnd(ULinkEnd end) {
        Object focusModel = getSelectedPresentationModel();
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        List list = view.getViewer().getElements();
        for (int i = 0; i < list.size(); i++) {
            DiagramElement ce = (DiagramElement) list.get(i);
            // The parent's user object is cast before the element's own user object is
            // null-checked, so every flagged view must have a parent that holds a
            // PresentationHolder.
            if (ce.hasFlag(64)
                    && list.get(i) instanceof DiagramElementView) {
                DiagramElementView ev = (DiagramElementView) list.get(i);
                PresentationHolder clickedModel = (PresentationHolder) ev.getParentElement().getUserObject();
                if (ce.getUserObject() != null) {
                    UElement el = ((PresentationHolder) ce.getUserObject()).getElement();
                    if (list.get(i) instanceof DiagramElementView
                            && clickedModel == (PresentationHolder) focusModel
                            && el instanceof ULinkEnd
                            && (ULinkEnd) el == end) {
                        DiagramElementView dropedElement = (DiagramElementView) list.get(i);
                        // A matching element that is not editable does not end the loop; later
                        // elements are still examined.
                        if (dropedElement.isEditable()) {
                            dropedElement.setSelected(true);
                            dropedElement.setEditing(true);
                            break;
                        }
                    }
                }
            }
        }
        view.refresh();
    }
}
