/*
 * Sets the "line.shape" style of binary relation presentations and then brings their points in
 * line with the new shape. applyStyle stores the style through the superclass first. It then
 * applies the right-angle constraint, or drops the bend points of straight relations. isApplicable
 * admits only IBinaryRelationPresentation owners before deferring to the superclass check.
 * isAlreadySet compares against the shape resolved with StyleSupport.getLineShapeWithAuto.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStyleMapOwner;
import JP.co.obnevio.caddies.jomt.jmodel.RightAngleUtil;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;

public class SetLineShapeCommand extends SetStyleValueCommand {

    @Override
    protected void applyStyle(IStyleMapOwner biPresentation, String key, String value) {
        super.applyStyle(biPresentation, key, value);
        IBinaryRelationPresentation pathElement = (IBinaryRelationPresentation) biPresentation;
        boolean set = false;
        // The choice is made on the styleValue field: "line_right_angle" and "curve_right_angle"
        // get the right-angle constraint.
        if ("line_right_angle".equals(styleValue)
                || "curve_right_angle".equals(styleValue)) {
            set = true;
        }
        if (set) {
            RightAngleUtil.setConstraint(pathElement);
        } else {
            // Bend points are cleared only when some exist and the relation is neither a curve nor
            // a self relation; curves and self relations keep their points.
            if (pathElement.getPoints().length > 0
                    && !pathElement.isCurve()
                    && !pathElement.isSelfRelation()) {
                pathElement.setPoints(new Pnt2d[0]);
            }
        }
    }

    @Override
    protected String getStyleKey() {
        return "line.shape";
    }

    @Override
    protected String defaultValue() {
        return "line";
    }

    @Override
    protected boolean isAlreadySet(IStyleMapOwner biPresentation, String key, String value) {
        String styleValueWithAuto = StyleSupport.getLineShapeWithAuto(biPresentation);
        if (value != null && value.equals(styleValueWithAuto)) {
            return true;
        }
        if (value == null && styleValueWithAuto == null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isValidValue(String val) {
        if ("line".equals(val)
                || "line_right_angle".equals(val)
                || "curve".equals(val)
                || "curve_right_angle".equals(val)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isApplicable(IStyleMapOwner biPresentation, String key) {
        if (biPresentation != null && biPresentation instanceof IBinaryRelationPresentation) {
            return super.isApplicable(biPresentation, key);
        }
        return false;
    }
}
