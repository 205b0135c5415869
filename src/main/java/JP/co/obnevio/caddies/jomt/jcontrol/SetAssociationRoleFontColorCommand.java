/*
 * Narrows the font color command's targets to the role label of the association end nearest the
 * last click, for each selected association. For every selected holder whose element is a
 * UAssociation, it converts the mouse point to model coordinates and finds the nearest end with
 * JomtUtilities.getAssociationEnd. It then chooses the role A or role B label presentation and
 * pairs it with the end in a new PresentationHolder. StyleSupport.getTargetsForFontColor decides
 * the final targets from that holder.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import unnamed.CoordinateConverter;

/**
 * 関連端点名の文字色を変更します。
 *
 */
public class SetAssociationRoleFontColorCommand extends SetFontColorCommand {

    /**
     * クリック位置に近い関連端点名を対象とします。
     * 
     * @return リスト
     */
    @Override
    protected List getFontColorTargets() {
        List list = new ArrayList();
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        // Entries that are not PresentationHolders, and holders whose element is not a
        // UAssociation, are skipped.
        Object[] objects = view.getSelectedHolders();
        for (int i = 0; i < objects.length; i++) {
            Object element = objects[i];
            if (element instanceof PresentationHolder) {
                UElement mElement = ((PresentationHolder) element).getElement();
                if (mElement instanceof UAssociation) {
                    AssociationPresentation presentation 
                            = (AssociationPresentation) 
                                ((PresentationHolder) element).getPresentation();
                    UAssociationEnd end = null;
                    // The same last click point is used for every selected association.
                    Point last = getMousePoint();
                    CoordinateConverter converter = view.getCoordinateConverter();
                    double mx = converter.toModelX(last.x);
                    double my = converter.toModelY(last.y);
                    Pnt2d mPoint = new Pnt2d(mx, my);
                    // Outer points are preferred, and all points are used when the presentation
                    // returns null for them.
                    Pnt2d[] points = presentation.getOuterPoints();
                    if (points == null) {
                        points = presentation.getAllPoints();
                    }
                    end = JomtUtilities.getAssociationEnd(
                        (UAssociation)mElement, mPoint, points);
                    
                    ILabelPresentation endPresentation = null;
                    // An end equal to the association's first connection maps to the role A label,
                    // and any other end maps to role B.
                    if (end.equals(((UAssociation) mElement).
                                    getConnections().get(0))) {
                        endPresentation 
                                = presentation.getRoleAPresentation();
                    } else {
                        endPresentation 
                                = presentation.getRoleBPresentation();
                    }
                    // This temporary holder pairs the chosen end with its label, so StyleSupport
                    // treats the label as the target.
                    PresentationHolder endHolder = new PresentationHolder(end, endPresentation);
                    list.addAll(StyleSupport.getTargetsForFontColor(new Object[] { endHolder }));
                }
            }
        }
        // Empty when no association is selected.
        return list;
    }

}
