package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import java.util.Observable;

public class CompositeStatePresentation extends StatePresentation implements ICompositeStatePresentation {
    private double[] horizontalRegionOffsets = new double[0];
    private double[] verticalRegionOffsets = new double[0];

    /**
     * When the last vertical region has no content, moves its separator to the right edge of the
     * body content, or to an even share of the width if there is none. It stays at least 50 past
     * the previous separator, and the box widens so the trailing region keeps 50. Example: width
     * 300 with one separator gives desired = max(50, 300*1/2) = 150 and a width of at least 200.
     */
    private void balanceTrailingEmptyVerticalRegionOnKeepCenterAppend(Rectangle2d centerPreserve) {
        if (verticalRegionOffsets.length == 0) {
            return;
        }
        UCompositeState lastRegion = getVerticalRegion(getVerticalRegionSize() - 1);
        if (lastRegion == null) {
            return;
        }
        Rectangle2d stripeBlock = getRegionStripeContentBlockRect(lastRegion.getSubvertexes());
        if (stripeBlock.getWidth() > 0) {
            return;
        }
        int lastSep = verticalRegionOffsets.length - 1;
        double minRight;
        if (lastSep > 0) {
            minRight = verticalRegionOffsets[lastSep - 1] + 50;
        } else {
            minRight = 50;
        }
        Rectangle2d bodyBlock = getInternalBodyBlockRect();
        double desired;
        if (bodyBlock.getWidth() > 0 && bodyBlock.getHeight() > 0) {
            desired = Math.max(minRight, bodyBlock.getMaxX() - getMinX());
        } else {
            int newRegions = verticalRegionOffsets.length + 1;
            desired = Math.max(minRight, getWidth() * (lastSep + 1) / newRegions);
        }
        double requiredMinWidth = Math.max(getMinWidth(), desired + 50);
        double[] newOffsets = verticalRegionOffsets.clone();
        newOffsets[lastSep] = desired;
        double[] offsetsArg = newOffsets;
        setVerticalRegionOffsets(offsetsArg, false);
        setWidth(requiredMinWidth);
        if (centerPreserve != null && preserveGeometricCenterOnResize()) {
            keepCenter(centerPreserve);
        }
    }

    /**
     * Pulls the last horizontal separator up to the bottom of the body content when the bottom
     * region is empty. It keeps 27 below the previous separator or the header.
     */
    private void tightenEmptyBottomHorizontalSeparator(double[] sep, boolean doKeepCenter, Rectangle2d centerPreserve) {
        if (sep == null || sep.length == 0) {
            return;
        }
        UCompositeState lastRegion = getHorizontalRegion(getHorizontalRegionSize() - 1);
        if (lastRegion == null) {
            return;
        }
        Rectangle2d stripeBlock = getRegionStripeContentBlockRect(lastRegion.getSubvertexes());
        if (stripeBlock.getHeight() > 0) {
            return;
        }
        Rectangle2d bodyBlock = getInternalBodyBlockRect();
        if (bodyBlock.getWidth() <= 0 || bodyBlock.getHeight() <= 0) {
            return;
        }
        double bot = getMinY();
        // The caller's array is copied so that it stays unchanged if the method returns early.
        double[] newSep = sep.clone();
        int lastSep = newSep.length - 1;
        double bestS;
        if (lastSep > 0) {
            bestS = newSep[lastSep - 1] + 27;
        } else {
            bestS = getHeaderHeight() + 27;
        }
        double neededForLeaves = bodyBlock.getMaxY() - bot;
        double desired = Math.max(bestS, neededForLeaves);
        // This only shrinks the separator. The 0.01 tolerance stops rounding noise from causing a
        // resize.
        if (desired >= newSep[lastSep] - 0.01) {
            return;
        }
        newSep[lastSep] = desired;
        sep = newSep;
        setHorizontalRegionOffsets(sep);
        double requiredHeight = desired + 27;
        // The box shrinks only when there is slack beyond the trailing band and shrinking is not
        // suppressed. It never goes below the minimum height.
        if (getHeight() > requiredHeight + 0.01 && !PresentationUtil.isKeepCenterFalseContainerSlackShrinkSuppressed()) {
            setHeight(Math.max(getMinHeight(), requiredHeight));
            if (doKeepCenter && centerPreserve != null && preserveGeometricCenterOnResize()) {
                keepCenter(centerPreserve);
            }
        }
    }

    private void tightenEmptyRightVerticalSeparator(double[] sep, boolean doKeepCenter, Rectangle2d centerPreserve) {
        if (sep == null || sep.length == 0) {
            return;
        }
        UCompositeState lastRegion = getVerticalRegion(getVerticalRegionSize() - 1);
        if (lastRegion == null) {
            return;
        }
        Rectangle2d stripeBlock = getRegionStripeContentBlockRect(lastRegion.getSubvertexes());
        if (stripeBlock.getWidth() > 0) {
            return;
        }
        Rectangle2d bodyBlock = getInternalBodyBlockRect();
        if (bodyBlock.getWidth() <= 0 || bodyBlock.getHeight() <= 0) {
            return;
        }
        double left = getMinX();
        double[] newSep = sep.clone();
        int lastSep = newSep.length - 1;
        double bestS;
        if (lastSep > 0) {
            bestS = newSep[lastSep - 1] + 50;
        } else {
            bestS = 50;
        }
        double neededForLeaves = bodyBlock.getMaxX() - left;
        double desired = Math.max(bestS, neededForLeaves);
        if (desired >= newSep[lastSep] - 0.01) {
            return;
        }
        newSep[lastSep] = desired;
        sep = newSep;
        setVerticalRegionOffsets(sep);
        double requiredWidth = desired + 50;
        if (getWidth() > requiredWidth + 0.01 && !PresentationUtil.isKeepCenterFalseContainerSlackShrinkSuppressed()) {
            setWidth(Math.max(getMinWidth(), requiredWidth));
            if (doKeepCenter && centerPreserve != null && preserveGeometricCenterOnResize()) {
                keepCenter(centerPreserve);
            }
        }
    }

    /**
     * This applies only to orthogonal states. It enforces the band minimums, growing the box when
     * the center is not preserved.
     */
    private void enforceMinimumOrthogonalRegionSeparatorOffsets() {
        if (!getCompositeState().isOrthogonal()) {
            return;
        }
        if (horizontalRegionOffsets.length > 0) {
            double[] h = horizontalRegionOffsets.clone();
            // The first divider has to clear the header by the same band minimum as later dividers.
            double minFirstH = getHeaderHeight() + 27;
            // Without center preservation the box grows upward, shifting every divider by the same amount.
            boolean pinVerticalTopAndKeepTopPaneHeight = preserveGeometricCenterOnResize();
            // Moving the top up by d while adding d to every offset leaves each divider where it
            // was on screen. Example: header 20 gives a minimum of 47, so h[0]=40 gives d=7 and
            // offsets that start at 47.
            if (!pinVerticalTopAndKeepTopPaneHeight && h[0] < minFirstH - 0.01) {
                double d = minFirstH - h[0];
                setLocation(new Pnt2d(getMinX(), getMinY() - d));
                setHeight(getHeight() + d);
                for (int i = 0; i < h.length; i++) {
                    h[i] = h[i] + d;
                }
            }
            h[0] = Math.max(h[0], minFirstH);
            // Each later divider stays at least 27 below the previous one, so no horizontal band
            // is thinner than 27.
            for (int i = 1; i < h.length; i++) {
                h[i] = Math.max(h[i], h[i - 1] + 27);
            }
            setHorizontalRegionOffsets(h, pinVerticalTopAndKeepTopPaneHeight);
        }
        if (verticalRegionOffsets.length > 0) {
            double[] v = verticalRegionOffsets.clone();
            boolean pinVerticalLeftAndKeepLeftPaneWidth = preserveGeometricCenterOnResize();
            // Same as the horizontal case. Moving the left edge out by d keeps the vertical
            // dividers in place.
            if (!pinVerticalLeftAndKeepLeftPaneWidth && v[0] < 50 - 0.01) {
                double d = 50 - v[0];
                setLocation(new Pnt2d(getMinX() - d, getMinY()));
                setWidth(getWidth() + d);
                for (int i = 0; i < v.length; i++) {
                    v[i] = v[i] + d;
                }
            }
            v[0] = Math.max(v[0], 50);
            // Each vertical band stays at least 50 wide.
            for (int i = 1; i < v.length; i++) {
                v[i] = Math.max(v[i], v[i - 1] + 50);
            }
            setVerticalRegionOffsets(v, pinVerticalLeftAndKeepLeftPaneWidth);
        }
    }

    /**
     * レジョンの変更に応じて再描画します。<p>
     */
    @Override
    public void update(Observable o, Object arg) {
        // An invalid presentation ignores model updates.
        if (isValid()) {
            resize();
            super.update(o, null);
            notifyObservers(null);
        }
    }
}
