package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jutil.FontUtils;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CompositeStatePresentation extends StatePresentation
implements ICompositeStatePresentation{

	private double[] horizontalRegionOffsets = new double[0];

	private double[] verticalRegionOffsets = new double[0];

	/**
	 * Set whenever a region is added; transient, so it is not kept when the presentation is
	 * serialized.
	 */
	private transient boolean appendRegionResizePending = false;
	
	/**
	 * Offsets are distances from the left edge. The first divider goes at the right edge of the
	 * current body content, or at 50 if there is none; later ones are appended at the current
	 * width. E.g. content max x 180 with left edge 100 gives 80.
	 */
	@Override
	public void addVerticalRegion(){
		
	    double[] offsets = this.getVerticalRegionOffsets();
	    int n = offsets.length;
	    double[] newOffsets = new double[n + 1];
	    if (n == 0) {
	        Rectangle2d bodyRect = this.getInternalBodyBlockRect(
	                this.getCompositeState().getSubvertexes(false));
	        if (bodyRect.getWidth() != 0 && bodyRect.getHeight() != 0) {
	            newOffsets[0] = bodyRect.getMaxX() - this.getMinX();
	        } else {
	            newOffsets[0] = 50;
	        }
	    } else {
	        System.arraycopy(offsets, 0, newOffsets, 0, n);
	        newOffsets[n] = this.getWidth();
	    }
	    this.setVerticalRegionOffsets(newOffsets);
	    this.appendRegionResizePending = true;

	}


	@Override
	public void addRegion(int index){
		
		if(index == -1){
			return;
		}
		// The pre-insert copy is kept so the region shifts below can be measured against it.
		double[] offsets = (double[])this.getRegionOffsets().clone();
		
		if(offsets.length == 0){
			return;
		}

		this.updateRegionOffsets(this.createAddedRegionOffsets(index, offsets));
		this.appendRegionResizePending = true;

		

		if(this.hasHorizontalRegion()){
			this.addHorizontalRegion(index, offsets);
		}else if (this.hasVerticalRegion()){
			this.addVerticalRegion(index, offsets);
		}
	}

	/**
	 * Regions past index + 1 are the former regions i - 1. So dy is how far their start moved: the
	 * updated divider i - 1 minus the pre-insert divider i - 2, which is 27 here. This must run
	 * after the offsets are updated. The new region at index + 1 and those before it stay put.
	 */
	private void addHorizontalRegion(int index, double[] offsets) {

		for (int i = 0; i < this.getHorizontalRegionSize(); i++) {

			if (i <= index + 1) {
				continue;
			}
			double dy = this.horizontalRegionOffsets[i - 1]
					- offsets[i - 2];
			UCompositeState region =
				this.getHorizontalRegion(i);
			if (region != null) {
				this.moveSubvertexes(new Vec2d(0, dy), region);
			}
		}
	}

	/**
	 * Same shift as the horizontal case, along x. It depends on the offsets already being updated.
	 */
	private void addVerticalRegion(int index, double[] offsets) {

		for (int i = 0; i < this.getVerticalRegionSize(); i++) {

			if (i <= index + 1) {
				continue;
			}
			double dx = this.verticalRegionOffsets[i - 1] -
					offsets[i - 2];
			UCompositeState region = this.getVerticalRegion(i);
			this.moveSubvertexes(new Vec2d(dx, 0), region);

		}
	}

	/**
	 * Dividers up to index are kept, a new one goes 27 past offsets[index], and every later one
	 * shifts by 27. E.g. {100,200} with index 0 becomes {100,127,227}. An index at or past the end
	 * appends the last offset plus 27.
	 */
	private double[] createAddedRegionOffsets(int index, double[] offsets) {

		double[] newOffsets = new double[offsets.length + 1];
		for (int i = 0; i < newOffsets.length; ++i) {
			if (i <= index) {
				if (i == offsets.length) {
					newOffsets[i] = offsets[i - 1] + 27.0;
				} else {
					newOffsets[i] = offsets[i];
				}
			} else {
				newOffsets[i] = offsets[i - 1] + 27.0;
			}
		}
		return newOffsets;
	}

	@Override
	public void moveRegion(int fromIndex, int toIndex){

		UCompositeState element = this.getCompositeState();
		if(element == null){
			return;
		}
		// moved.get(i) is the old index of the region that ends up at position i. The swap throws
		// if either index is out of range.
		List<Integer> moved = new ArrayList<Integer>();
		for(int i = 0; i < element.getRegions().size(); ++i){
			moved.add(Integer.valueOf(i));
		}
		Collections.swap(moved, fromIndex, toIndex);

		double[] offsets = (double[])this.getRegionOffsets().clone();
		if(offsets.length == 0){
			return;
		}

		// Offsets must be updated before any subvertex moves, since the move compares the new
		// region starts with the old copy.
		this.updateRegionOffsets(this.createMovedRegionOffsets(fromIndex, toIndex, moved, offsets));


		this.moveSubvertexesInRegion(moved, offsets);
	}

	/**
	 * Rebuilds only the dividers min..max-1 from the old region sizes in the new order. The
	 * divider after max stays put because the swapped range keeps its total size. E.g. vertical
	 * offsets {100,250}, width 400, moveRegion(0,2): moved [2,1,0] gives {150,300}.
	 */
	private double[] createMovedRegionOffsets(
			int fromIndex,
			int toIndex, List<Integer> moved, double[] offsets) {

		double[] newOffsets = offsets.clone();
		int min = Math.min(fromIndex, toIndex);
		int max = Math.max(fromIndex, toIndex) - 1;
		// Runs in ascending order because each recomputed divider builds on newOffsets[i - 1],
		// which this loop has already rewritten.
		for(int i = 0; i < newOffsets.length; ++i){
			if(i>=min && i<=max){
				this.setMovedRegionOffset(offsets, newOffsets, moved.get(i), i);
			}
		}
		return newOffsets;
	}

	/**
	 * For each new position, shifts the contents by the gap between where that position now starts
	 * and where its source region started. The first region starts at the header height for
	 * horizontal stripes and at 0 for vertical ones.
	 */
	private void moveSubvertexesInRegion(List<Integer> moved, double[] offsets) {

		UCompositeState element = this.getCompositeState();
		if(element == null){
			return;
		}
		double[] newOffsets = this.getRegionOffsets();
		for(int i = 0; i < element.getRegions().size(); ++i){
			int index = moved.get(i).intValue();
			double firstOffset = (i == 0) ? this.getAdditionalSpan() : newOffsets[i - 1];
			double secondOffset =
				(index == 0) ? this.getAdditionalSpan() : offsets[index - 1];
			double dSpan = firstOffset - secondOffset;
			if(dSpan == 0){
				continue;
			}

			Vec2d delta;
			if(this.hasHorizontalRegion()){
				delta = new Vec2d(0, dSpan);
			}else{
				if(this.hasVerticalRegion()){
					delta = new Vec2d(dSpan, 0);
				}else{
					continue;
				}
			}
			this.moveSubvertexes(delta, element.getRegion(i));
		}
	}

	/**
	 * Any count other than exactly one, zero included, counts as having horizontal regions.
	 * Callers test this before the vertical check, so it takes precedence.
	 */
	@Override
	public boolean hasHorizontalRegion(){
		return this.getHorizontalRegionSize() != 1;
	}

	@Override
	public boolean hasVerticalRegion(){
		return this.getVerticalRegionSize() != 1;
	}

	private double getAdditionalSpan() {
		return this.hasHorizontalRegion() ? this.getHeaderHeight() : 0;
	}

	private void setMovedRegionOffset(
			double[] offsets, double[] newOffsets, int oldIndex, int newIndex) {

		if ( this.hasHorizontalRegion() ) {
			this.setMovedHorizontalRegionOffset(offsets, newOffsets, oldIndex, newIndex);
		} else {
			this.setMovedVerticalRegionOffset(offsets, newOffsets, oldIndex, newIndex);
		}
	}

	/**
	 * dy is the old height of region oldIndex. The first region starts below the header and the
	 * last runs to the bottom of the bounds.
	 */
	private void setMovedHorizontalRegionOffset(
			double[] offsets,
			double[] newOffsets, int oldIndex, int newIndex) {

		double dy;
		if ( oldIndex == 0 ) {
			dy = offsets[0] - this.getHeaderHeight();
		} else if ( oldIndex > offsets.length - 1 ) {
			dy = this.getBoundsRect().getHeight() -	offsets[oldIndex - 1];
		} else {
			dy = offsets[oldIndex] - offsets[oldIndex - 1];
		}
		newOffsets[newIndex] =
			((newIndex == 0) ? this.getHeaderHeight() : newOffsets[newIndex - 1]) + dy;

	}

	/**
	 * Same as the horizontal case, but the first region starts at 0 and the last runs to the right
	 * edge.
	 */
	private void setMovedVerticalRegionOffset(
		double[] offsets, double[] newOffsets, int oldIndex, int newIndex) {

		double dx;
		if ( oldIndex == 0 ) {
			dx = offsets[0];
		} else if ( oldIndex > offsets.length - 1 ) {
			dx = this.getBoundsRect().getWidth() - offsets[oldIndex - 1];
		} else {
			dx = offsets[oldIndex] - offsets[oldIndex - 1];
		}
		newOffsets[newIndex] = ((newIndex == 0) ? 0 : newOffsets[newIndex - 1]) + dx;

	}

	/**
	 * 5 above and 3 below the name, plus the stereotypes. E.g. stereotypes 12 and name 14 give 34.
	 */
	@Override
	public double getHeaderHeight(){
		return 5.0 + this.getStereotypesHeight() + this.getWrappedLabelHeight(this.getName()) + 3.0;
	}

	/**
	 * An empty name takes no height. Auto-resize measures one font run; free resize uses the
	 * multi-line height.
	 */
	private double getWrappedLabelHeight(String text) {
		if (text == null || text.isEmpty()) {
			return 0;
		}
		if (this.getAutoResize()) {
			return FontUtils.measureTextHeight(this.getFont(), text);
		}
		return this.getMultiLineHeight(text);
	}

	/**
	 * Auto-resize measures a single line; free resize uses the widest wrapped line.
	 */
	private double getLabelWidthForSizing(String text) {
		if (text == null || text.isEmpty()) {
			return 0;
		}
		if (this.getAutoResize()) {
			return FontUtils.measureWidth(this.getFont(), text);
		}
		return FontUtils.measureMaxLineWidth(this.getFont(), text);
	}

	private void ensureFreeResizeLabelBounds() {

		if (this.getAutoResize()) {
			return;
		}
		double labelHeight = this.getMultiHeight();
		if (labelHeight > this.getHeight()) {
			this.setHeight(labelHeight);
		}

		double labelWidth = FontUtils.measureWidth(this.getFont(), "mm");
		if (this.getWidth() < labelWidth) {
			this.setWidth(labelWidth);
		}
	}

	/**
	 * Returns a new point on each call, taken from the resize rect's top-left.
	 */
	@Override
	public Pnt2d getDefaultLocation() {

		Pnt2d defLocation = new Pnt2d();
		defLocation.set(this.getResizeRect().getX(), this.getResizeRect().getY());

		return defLocation;
	}


	@Override
	public double getMinWidth() {
		return 40.0;
	}


	@Override
	public double getMinHeight() {
		return 30.0;
	}

	/**
	 * Width that must remain left of the right edge when dragging the left edge. With vertical
	 * regions it reaches the first region's content, or else 50 left of the first divider. Without
	 * regions it covers the body content and never drops below getMinWidth.
	 */
	@Override
	public double getMinResizeLeftWidth() {

		if (this.getVerticalRegionSize() > 1) {
			Rectangle2d contentRect =
				this.getRegionStripeContentBlockRect(
						this.getVerticalRegion(0).getSubvertexes());
			if (contentRect.getWidth() > 0) {
				return this.getMaxX() - contentRect.getX();
			}
			return this.getMaxX() - (this.getRegionBoundsRect(0).getMaxX() - 50);
		} else {
			Rectangle2d rect = this.getInternalBodyBlockRect();
			if (rect.getWidth() > 0) {
				double minResizeLeftWidth = this.getMaxX() - rect.getX();
				return Math.max(this.getMinWidth(), minResizeLeftWidth);
			}
		}
		return this.getMinWidth();
	}

	/**
	 * Horizontal regions measure the top stripe including the header. Vertical regions take the
	 * topmost subvertex plus the header and a 10 margin; NaN means no subvertex was found, and the
	 * default height is used.
	 */
	@Override
	public double getMinResizeUpHeight() {

		if ( this.getHorizontalRegionSize() > 1) {
			Rectangle2d contentRect =
				this.getTopRegionStripeContentBlockRect(
						this.getHorizontalRegion(0).getSubvertexes());
			if (contentRect.getHeight() > 0) {
				return this.getMaxY() - contentRect.getY();
			}
			return this.getMaxY() - (this.getRegionBoundsRect(0).getMaxY() -50);
		} else if (hasVerticalRegion()) {
			double minSubvertexLocY = this.resolveMinSubvertexPresentationLocY();
			for (int i = 0; i < this.getVerticalRegionSize(); i++) {
				UCompositeState region = this.getVerticalRegion(i);
				if (region != null) {
					List<?> presentations = region.getPresentations();
					if (presentations != null && !presentations.isEmpty()) {
						double locY = ((IStateVertexPresentation) presentations.get(0))
								.getLocation().y;
						if (Double.isNaN(minSubvertexLocY)) {
							minSubvertexLocY = locY;
						} else {
							minSubvertexLocY = Math.min(minSubvertexLocY, locY);
						}
					}
				}
			}
			if (!Double.isNaN(minSubvertexLocY)) {
				double minResizeUpHeight = this.getMaxY() - minSubvertexLocY + this.getHeaderHeight() + 10;
				return Math.max(this.getMinHeight(), minResizeUpHeight);
			}
		} else {
			Rectangle2d rect = this.getInternalBodyBlockRect();
			if (rect.getHeight() > 0) {
				double minResizeUpHeight = this.getMaxY() - rect.getY();
				return Math.max(this.getMinHeight(), minResizeUpHeight);
			}
		}
		
		return this.getDefaultHeight();
	}

	/**
	 * Covers the last vertical region's content, or the width the region layout needs. Without
	 * regions it covers the body content measured from the location.
	 */
	@Override
	public double getMinResizeRightWidth() {

		if (this.getVerticalRegionSize() > 1) {
			Rectangle2d contentRect =
				this.getRegionStripeContentBlockRect(
						this.getVerticalRegion(this.getVerticalRegionSize() - 1).getSubvertexes());
			if (contentRect.getWidth() > 0) {
				double minResizeRightWidth =
						contentRect.getMaxX() - this.getMinX();
				return Math.max(this.getMinWidth(), minResizeRightWidth);
			}
			return Math.max(this.getMinWidth(), this.minOuterWidthForVerticalRegionLayout(this.getMinX()));
		} else if (!this.getCompositeState().getSubvertexes(false).isEmpty()) {
				Rectangle2d rect = this.getInternalBodyBlockRect();
				if (rect.getWidth() > 0) {
					double minResizeRightWidth = (rect.getX() + rect.getWidth()) - this.getLocation().x;
					return Math.max(this.getMinWidth(), minResizeRightWidth);
				}
		}
		return this.getMinWidth();
	}

	/**
	 * With horizontal regions only the last region's content counts. An empty last region falls
	 * back to the default height.
	 */
	@Override
	public double getMinResizeDownHeight() {

		if ( this.getHorizontalRegionSize() > 1) {
			Rectangle2d contentRect =
				this.getRegionStripeContentBlockRect(
						this.getHorizontalRegion(this.getHorizontalRegionSize() - 1).getSubvertexes());
			if ( contentRect.getHeight() > 0 ) {
				double minResizeRightHeight =
					contentRect.getMaxY() - this.getMinY();
				return Math.max(this.getMinHeight(), minResizeRightHeight);
			}
		} else {
			Rectangle2d rect = this.getInternalBodyBlockRect();
			if ( rect.getHeight() > 0 ) {
				double minResizeRightHeight =
					rect.getMaxY() - this.getMinY();
				return Math.max(this.getMinHeight(),
					minResizeRightHeight);
			}
		}
		return this.getDefaultHeight();
	}

	/**
	 * Label width is the widest of the name, the stereotypes and, when shown, the actions, with 10
	 * padding on each side.
	 */
	@Override
	public double getDefaultWidth() {

		double labelMinWidth = this.getLabelWidthForSizing(this.getName());

		double stereotypeMinWidth = this.getStereotypesWidth();
		labelMinWidth = Math.max(labelMinWidth, stereotypeMinWidth);

		if (this.allActionVisibility) {
			double actionMinWidth = this.getActionMaxWidth();
			labelMinWidth = Math.max(actionMinWidth, labelMinWidth);
		}
		labelMinWidth = 10.0 + labelMinWidth + 10.0;
		double contentMinWidth = this.getInternalBodyBlockRect().getWidth();
		double defaultWidth =  Math.max(labelMinWidth, contentMinWidth);

		// The right edge of region size - 2 is the last divider. Adding 50 keeps the last vertical
		// region at least 50 wide.
		int regionSize = this.getVerticalRegionSize();
		if ( regionSize > 1 ) {
			double offset = (this.getRegionBoundsRect(regionSize - 2).getMaxX() + 50)
				- this.getMinX();
			defaultWidth = Math.max(defaultWidth, offset);
		}

		return Math.max(defaultWidth, this.getMinWidth());
	}

	@Override
	public double getDefaultHeight() {

		double labelMinHeight = 5.0 + this.getWrappedLabelHeight(this.getName()) + 3.0;
		double actionMinHeight = 0;
		if ( this.allActionVisibility ) {
			actionMinHeight = this.getActionBlockHeight();
		}
		labelMinHeight = labelMinHeight
				+ actionMinHeight
				+ this.getStereotypesHeight();

		double contentMinHeight = this.getInternalBodyBlockRect().getHeight();
		double defaultHeight = Math.max(labelMinHeight, contentMinHeight);

		// 27 below the last divider matches the spacing addRegion gives a new region.
		int regionSize = this.getHorizontalRegionSize();
		if ( regionSize > 1 ) {
			Rectangle2d lastRegionRect =
				this.getRegionBoundsRect(regionSize - 2);
			defaultHeight = Math.max(defaultHeight,
				lastRegionRect.getMaxY() +
				27.0 - this.getMinY());
		}

		return Math.max(defaultHeight, this.getMinHeight());
	}

	private double getCompositeStateLabelMinWidth() {
		double labelMinWidth = this.getLabelWidthForSizing(this.getName());
		labelMinWidth = Math.max(labelMinWidth, this.getStereotypesWidth());
		if ( this.allActionVisibility ) {
			final double actionMinWidth = this.getActionMaxWidth();
			labelMinWidth = Math.max(actionMinWidth, labelMinWidth);
		}
        labelMinWidth = 10.0
                + labelMinWidth + 10.0;
        return Math.max(labelMinWidth, this.getMinWidth());
	}

	private double getCompositeStateLabelMinHeight() {
		double labelMinHeight = 5.0 + this.getWrappedLabelHeight(this.getName()) + 3.0;
		double actionMinHeight = 0;
		if ( this.allActionVisibility ) {
			actionMinHeight = this.getActionBlockHeight();
		}
		labelMinHeight = labelMinHeight +
			actionMinHeight + this.getStereotypesHeight();
		return Math.max(labelMinHeight, this.getMinHeight());
	}

	/**
	 * 3 above and 10 below the action lines; 0 when actions are hidden.
	 */
	protected double getActionBlockHeight(){

		double height = 0;
		if ( this.allActionVisibility ) {
			height += 3.0;
			List infoGroup = this.getAllActionInfos();
			for (int i = 0; i < infoGroup.size(); i++) {
				String statement = getDummyDrawingActionStr((String[])infoGroup.get(i));
				height += this.getWrappedLabelHeight(statement);
				if ( i != infoGroup.size() - 1 ) {
					height += 0.0;
				}
			}
			height += 10.0;
		}
		return height;
	}

	/**
	 * Direct subvertexes are unioned with every region's stripe. Only the top horizontal stripe
	 * includes the header.
	 */
	@Override
	public Rectangle2d getInternalBodyBlockRect() {

		UCompositeState compositeState =
            (UCompositeState)this.getCompositeState();
        
		Rectangle2d rect = this.getInternalBodyBlockRect(
				compositeState.getSubvertexes(false));

        if ( this.getHorizontalRegionSize() > 1) {
            for (int i = 0; i < this.getHorizontalRegionSize(); i++) {
                Rectangle2d regionRect = i == 0
                    ? this.getTopRegionStripeContentBlockRect(
                            this.getHorizontalRegion(i).getSubvertexes())
                    : this.getRegionStripeContentBlockRect(
                            this.getHorizontalRegion(i).getSubvertexes());
                unifyRect(rect, regionRect);
            }
        } else if (this.getVerticalRegionSize() > 1) {
            for (int i = 0; i < this.getVerticalRegionSize(); i++) {
                Rectangle2d regionRect = this.getRegionStripeContentBlockRect(
                        this.getVerticalRegion(i).getSubvertexes());
                unifyRect(rect, regionRect);
            }
        }
        return rect;
	}

    /**
     * Mutates target. An empty target (zero width or height) is replaced by source even if source
     * is empty too. An empty source leaves target unchanged.
     */
    private void unifyRect(Rectangle2d target, Rectangle2d source) {

        if (target.getWidth() ==0 || target.getHeight() == 0) {
            target.setRect(source.getX(), source.getY(), source.getWidth(), source.getHeight());
        } else if (source.getWidth() > 0 && source.getHeight() > 0) {
            double minX = Math.min(target.getX(), source.getX());
            double minY = Math.min(target.getY(), source.getY());
            double maxX = Math.max(
                    target.getX() + target.getWidth(),
                    source.getX() + source.getWidth());
            double maxY = Math.max(
                    target.getY() + target.getHeight(),
                    source.getY() + source.getHeight());
            target.setRect(minX, minY, maxX - minX, maxY - minY);
        }
    }

	/**
	 * Returns a new list without connection-point pseudostates, so they are not measured as body
	 * content.
	 */
	protected List getSubVertexListForInternalBodyBlock(List subvertexes) {

		List candidates = new ArrayList();
		for (Object object : subvertexes) {
			if (object instanceof UPseudostate
					&& ((UPseudostate)object).isConnectionPoint()) {
				continue;
			}
			candidates.add(object);
		}
		return candidates;
	}

	private Rectangle2d getInternalBodyBlockRect(List subvertexes){
		return this.getInternalBodyBlockRect(subvertexes, false, false);
	}

	private Rectangle2d getRegionStripeContentBlockRect(List subvertexes) {
		return this.getInternalBodyBlockRect(subvertexes, true, false);
	}

	private Rectangle2d getTopRegionStripeContentBlockRect(List subvertexes) {
		return this.getInternalBodyBlockRect(subvertexes, true, true);
	}

	// Bounding box of the subvertex presentations (with attached entry/exit points) plus a margin;
	// the header height is added above unless only a non-top region stripe is measured.
	private Rectangle2d getInternalBodyBlockRect(
			List subvertexes, boolean boundsOnly, boolean firstRegionTopStripe){

		Rectangle2d result = new Rectangle2d();
		double minX = Double.POSITIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY;
		double maxY = Double.NEGATIVE_INFINITY;
		List<?> elements = this.getSubVertexListForInternalBodyBlock(subvertexes);
		// An empty list yields a zero rect, which callers treat as no content.
		if ( !elements.isEmpty()) {
			Object[] elementArray = elements.toArray();
			for (int i = 0; i < elementArray.length; ++i) {
				List<?> subPresentations = ((UStateVertex)elementArray[i]).getPresentations();
				// Any vertex without a presentation makes the whole result empty and discards the
				// vertices already measured.
				if (subPresentations == null || subPresentations.size() == 0) {
					return result;
				}
				IStateVertexPresentation presentation =
					(IStateVertexPresentation)subPresentations.get(0);
				Pnt2d location = presentation.getLocation();
				if ( location.x < minX ) {
					minX = location.x;
				}
				if ( location.x + presentation.getWidth() > maxX ) {
					maxX = location.x + presentation.getWidth();
				}
				if ( location.y < minY ) {
					minY = location.y;
				}
				if ( location.y + presentation.getHeight() > maxY ) {
					maxY = location.y + presentation.getHeight();
				}
                Rectangle2d orgRect = presentation.getRect();
				// Entry and exit points sitting on an edge of the vertex push that side of the box
				// out to their own bounds.
				for (Object client : presentation.getClients()) {
                    if ( (client instanceof IEntryPointPresentation)
                        || (client instanceof IExitPointPresentation)
                        ) {
                        if (client instanceof IRectPresentation) {
                            if (((IRectPresentation) client).isOnLeftLine(orgRect)) {
                                minX =Math.min(minX, ((IRectPresentation) client).getMinX());
                            } else if (((IRectPresentation) client).isOnRightLine(orgRect)) {
                                maxX = Math.max(maxX, ((IRectPresentation) client).getMaxX());
                            } else if (((IRectPresentation) client).isOnTopLine(orgRect)) {
                                minY = Math.min(minY, ((IRectPresentation) client).getMinY());
                            } else if (((IRectPresentation) client).isOnBottomLine(orgRect)) {
                                maxY = Math.max(maxY, ((IRectPresentation) client).getMaxY());
                            }
                        }
					}
				}
			}
			// 10 margin on each side. E.g. one vertex at (100,200) sized 60x40 with header 34
			// gives (90,156,80,94), or (90,190,80,60) for a non-top stripe.
			minX = minX - 10.0;
			if (boundsOnly) {
				minY = minY - 10.0;
				if (firstRegionTopStripe) {
					minY -= this.getHeaderHeight();
				}
			} else {
				minY = minY - (this.getHeaderHeight() + 10.0);
			}
			result.setRect(minX, minY,
				(maxX + 10.0)
				- (minX), (maxY + 10.0)
				- (minY));
		}
		return result;
	}
}
