/*
 * Input pin view whose only change to PinView is the order of the four connection points, chosen
 * by which side of its parent label presentation the pin extends past.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IInputPinPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPinPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;

public class InputPinView extends PinView {

    public InputPinView(IInputPinPresentation presentation) {
        super(presentation);
    }
    
    /**
     * Tests left, then right, then top, with bottom as the fallback. Example: a pin with minX 5
     * inside a parent with minX 10 returns {leftp, rightp}. Only when none of the first three
     * comparisons holds is {rightb, leftb} returned.
     */
    @Override
    protected Pnt2d[] getPinPoints(
            Pnt2d leftp, Pnt2d rightp, Pnt2d leftb, Pnt2d rightb) {
        IPinPresentation presentation
                = (IPinPresentation) ((PresentationHolder) getHolder()).getPresentation();
        ILabelPresentation parentPresentation = presentation.getParentPresentation();
        // This empty array is always replaced by one of the four branches.
        Pnt2d[] result = new Pnt2d[0];
        if (presentation.getMinX() < parentPresentation.getMinX()) {
            result = new Pnt2d[] { leftp, rightp };
        } else if (presentation.getMaxX() > parentPresentation.getMaxX()) {
            result = new Pnt2d[] { rightp, leftp };
        } else if (presentation.getMinY() < parentPresentation.getMinY()) {
            result = new Pnt2d[] { leftb, rightb };
        } else {
            result = new Pnt2d[] { rightb, leftb };
        }
        return result;
    }
}
