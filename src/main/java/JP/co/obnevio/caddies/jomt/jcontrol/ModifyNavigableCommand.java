/*
 * Flips whether one end of the selected association or link is navigable, choosing the end from
 * the current mouse position. execute requires exactly one selected holder whose presentation is a
 * binary relation. It then dispatches on the model: an association goes to
 * modifyAssociationNavigable, a link goes to modifyLinkNavigable, and anything else does nothing.
 * Both helpers convert the mouse point to model coordinates, pick the end from it and the line's
 * points, and change that end through toggleNavigable inside one transaction. For a link, the flag
 * that changes belongs to the association end behind the chosen link end.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleLinkEnd;

import java.awt.Point;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.CoordinateConverter;

/**
 * ModifyNavigableCommand
 * 
 */
public class ModifyNavigableCommand extends BaseCommand {

    String selectedName = "";

    @Override
    public void execute() {
        try {
            DiagramView view =
                AppContext.applicationContext.getCurrentDiagramView();

            // No current diagram view ends the command quietly.
            if (view == null) {
                return;
            }
            Object[] objects = view.getSelectedHolders();
            // Zero or several selected holders do nothing, since the end is picked relative to a
            // single line.
            if (objects.length != 1) {
                return;
            }
            // Each selected item comes as a PresentationHolder (its model and presentation).
            PresentationHolder ph = (PresentationHolder) objects[0];

            IUPresentation presentation = ph.getPresentation();
            if (!(presentation instanceof IBinaryRelationPresentation)) {
                return;
            }
            IBinaryRelationPresentation relationPresentation =
                (IBinaryRelationPresentation) presentation;
            UModelElement modelEle =
                relationPresentation.getModel();

            if (modelEle instanceof UAssociation) {
                modifyAssociationNavigable(view, relationPresentation, modelEle);
                return;
            }

            if (modelEle instanceof ULink) {
                modifyLinkNavigable(view, relationPresentation, modelEle);
                return;
            }
            // A binary relation whose model is neither an association nor a link is left
            // unchanged.
            return;
        } catch (Exception ex) {
            // Exceptions from either helper other than BadTransactionException end up here and are
            // only reported.
            ErrorReporter.showException(ex);
        }
    }

    /**
     * Toggles the navigability of the link end nearest to the mouse point.
     *
     * @param view DiagramView
     * @param relationPresentation IBinaryRelationPresentation
     * @param modelEle UModelElement
     */
    private void modifyLinkNavigable(DiagramView view,
                                           IBinaryRelationPresentation relationPresentation,
                                           UModelElement modelEle) {
        ULink link = (ULink)modelEle;

        // The point from BaseCommand goes through the view's converter into model coordinates, the
        // space in which the line's points are compared.
        Point point = this.getMousePoint();

        CoordinateConverter converter = view.getCoordinateConverter();
        double logicalX = converter.toModelX(point.x);
        double logicalY = converter.toModelY(point.y);
        Pnt2d pnt2d = new Pnt2d(logicalX, logicalY);
        // Outer points are preferred; all points are used only when getOuterPoints returns null.
        Pnt2d[] allPoints = relationPresentation.getOuterPoints();
        if (allPoints == null) {
            allPoints = relationPresentation.getAllPoints();
        }
        // JomtUtilities decides which of the link's ends matches the click point and these points.
        ULinkEnd linkEnd =
            JomtUtilities.getLinkEnd(link, pnt2d, allPoints);

        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        try {
            doc.beginTransaction();
            // A null end passes neither instanceof test in toggleNavigable, so the transaction
            // then commits with no change.
            toggleNavigable(doc, linkEnd);
            doc.commitTransaction();
        } catch (BadTransactionException ex) {
            ErrorReporter.showException(ex);
            doc.abortTransaction();
        }
    }

    /**
     * Toggles the navigability of the association end nearest to the mouse point.
     *
     * @param view DiagramView
     * @param relationPresentation IBinaryRelationPresentation
     * @param modelEle UModelElement
     */
    private void modifyAssociationNavigable(DiagramView view,
                                           IBinaryRelationPresentation relationPresentation,
                                           UModelElement modelEle) {

        UAssociation association = (UAssociation)modelEle;

        Point point = this.getMousePoint();

        CoordinateConverter converter = view.getCoordinateConverter();
        double logicalX = converter.toModelX(point.x);
        double logicalY = converter.toModelY(point.y);
        Pnt2d pnt2d = new Pnt2d(logicalX, logicalY);
        Pnt2d[] allPoints = relationPresentation.getOuterPoints();
        if (allPoints == null) {
            allPoints = relationPresentation.getAllPoints();
        }
        // Chosen in the same way as for links, but among the association's ends.
        UAssociationEnd associationEnd =
            JomtUtilities.getAssociationEnd(association, pnt2d,
                                            allPoints);

        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        try {
            doc.beginTransaction();
            toggleNavigable(doc, associationEnd);
            doc.commitTransaction();
        } catch (BadTransactionException ex) {
            ErrorReporter.showException(ex);
            doc.abortTransaction();
        }
    }

    /**
     * Inverts the Navigable flag of a UAssociationEnd; for a ULinkEnd
     * that of the association end it stands for, if there is one.
     */
    protected void toggleNavigable(EntityStore doc, Object oEnd) {
        if (oEnd instanceof UAssociationEnd) {
            UAssociationEnd end = (UAssociationEnd) oEnd;
            SimpleAssociationEnd simple = new SimpleAssociationEnd(doc, end);
            // The current value is read from the end itself and the inverse is written through the
            // SimpleAssociationEnd wrapper bound to the store, so true becomes false and false
            // becomes true.
            boolean isNavigable =
                end.isNavigable();
            simple.setNavigable(!isNavigable);
        } else if (oEnd instanceof ULinkEnd) {
            ULinkEnd end = (ULinkEnd) oEnd;
            SimpleLinkEnd simple = new SimpleLinkEnd(doc, end);
            // Recurses once with the link end's association end; if that is null, nothing matches
            // and the call returns without any change.
            toggleNavigable(doc, simple.getAssociationEnd());
        }
    }
}
