/*
 * Flips the navigability of one end of the single selected binary relation in the current diagram.
 * execute requires exactly one selected element whose presentation is a binary relation. It then
 * sends association models and link models to separate helpers. Each helper converts the mouse
 * point to model coordinates, asks JomtUtilities for the end that matches it along the relation's
 * points, and flips that end inside a transaction on the current project's store. Link ends are
 * not flipped directly; toggleNavigable wraps them and recurses on their association end.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleLinkEnd;

import java.awt.Point;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.CoordinateConverter;

/**
 * 関連線の方向性修正コマンドクラスです。<br>
 */
public class ModifyNavigableCommand extends BaseCommand {

    String selectedPath = "";

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {
        // Any exception from the selection checks or from either helper is caught below and shown
        // through ErrorReporter instead of reaching the caller.
        try {

            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            if (view == null) {
                return;
            }
            Object[] wrappers = view.getSelectedElements();
            // Exactly one selected element is required, because with zero or several the end to
            // flip cannot be chosen, so nothing changes.
            if (wrappers.length != 1) { //繋がりを特定できない。
                return;
            }
            // The cast assumes the selected element is a PresentationHolder; any other type
            // throws, and the catch below reports it.
            PresentationHolder ew = (PresentationHolder) wrappers[0];
            Object obj = null;
            Object linkEnd = null;
            IBinaryRelationPresentation rp = null;

            //バイナリ関連画像を取得する。
            if (ew.getPresentation() instanceof IBinaryRelationPresentation binaryRelation) {
                rp = binaryRelation;
            } else {
                return;
            }

            UModelElement me = rp.getModel();
            // Associations and links have different end types, so each gets its own helper, which
            // casts the model element itself.
            if (me instanceof UAssociation) {
                toggleAssociationEndNavigable(view, rp, me);

            } else if (me instanceof ULink) {
                toggleLinkEndNavigable(view, rp, me);
            } else { //処理可能なリンク要素ではない。
                return;
            }

        } catch (Exception ex) {
            ErrorReporter.showException(ex);
        }
    }

    private void toggleLinkEndNavigable(DiagramView view,
                                        IBinaryRelationPresentation rp,
                                        UModelElement me) {
        ULink link = (ULink) me;
        ULinkEnd linkEnd;
        // The mouse point from BaseCommand is in view pixels; it is converted with the view
        // transform so it can be compared with the relation's model-space points.
        Point p = getMousePoint();
        CoordinateConverter x =
                view.getTransform();
        double x1 = x.toModelX(p.x);
        double y1 = x.toModelY(p.y);
        Pnt2d mnp =
                new Pnt2d(x1, y1);

        // Outer points are preferred; when the presentation returns null, the full point list is
        // used instead.
        Pnt2d[] lp = rp.getOuterPoints();
        if (lp == null) {
            lp = rp.getAllPoints();
        }
        // The end is picked by matching the model-space mouse point against the line points; if no
        // end is returned, toggleNavigable does nothing.
        linkEnd = JomtUtilities.getLinkEnd(link, mnp, lp);

        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;

//-- BODY --
        try {
            // The flip runs as one transaction; on BadTransactionException the error is shown
            // first and the transaction is then aborted.
            doc.beginTransaction();
            toggleNavigable(doc, linkEnd);
            doc.commitTransaction();
        } catch (BadTransactionException ex) {
            ErrorReporter.showException(ex);
            doc.abortTransaction();
        } finally {
        }
    }

    /**
     * Works like the link variant but resolves a UAssociationEnd on the association.
     */
    private void toggleAssociationEndNavigable(DiagramView view,
                                               IBinaryRelationPresentation rp,
                                               UModelElement me) {
        UAssociation assoc = (UAssociation) me;
        UAssociationEnd linkEnd;
        Point p = getMousePoint();

        CoordinateConverter x =
                view.getTransform();
        double x1 = x.toModelX(p.x);
        double y1 = x.toModelY(p.y);
        Pnt2d mnp =
                new Pnt2d(x1, y1);

        Pnt2d[] lp = rp.getOuterPoints();
        if (lp == null) {
            lp = rp.getAllPoints();
        }
        linkEnd = JomtUtilities.getAssociationEnd(assoc, mnp, lp); //必要ならば矢印端のみ特定する。

        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;

//-- BODY --
        try {
            doc.beginTransaction();

            toggleNavigable(doc, linkEnd);
            doc.commitTransaction();
        } catch (BadTransactionException ex) {
            ErrorReporter.showException(ex);
            doc.abortTransaction();
        } finally {
        }
    }

    /**
     * 方向性を修正します。<br>
     *
     * @param doc EntityStore
     * @param end 関連端
     */
    protected void toggleNavigable(EntityStore doc, Object end) {
        // The new value is always the negation of the end's current flag, so running the command
        // twice on the same end restores it; null or other types fall through untouched.
        if (end instanceof UAssociationEnd) {
            UAssociationEnd ae = (UAssociationEnd) end;
            SimpleAssociationEnd sae = new SimpleAssociationEnd(doc, ae);
            sae.setNavigable(!ae.isNavigable());
        } else if (end instanceof ULinkEnd) { //リンク要素
            ULinkEnd ume = (ULinkEnd) end;
            SimpleLinkEnd sle = new SimpleLinkEnd(doc, ume);
            // A link end is wrapped in a SimpleLinkEnd, and the recursive call flips the
            // association end it returns, so the first branch does the actual write.
            toggleNavigable(doc, sle.getAssociationEnd());
        }
    }

}
