/*
 * Declares a state presentation backed by a UCompositeState whose area is divided into horizontal
 * and vertical regions. Region boundaries are held as double offset arrays. They can be set, with
 * or without an ensureSize flag, removed per region, and read back as arrays or strings. The
 * interface also covers header sizes, action information, and depth setting that reaches
 * transitions and incoming or outgoing elements.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;

import java.util.List;

public interface ICompositeStatePresentation extends IStatePresentation {

	public abstract UCompositeState getCompositeState();

	public abstract Pnt2d getDefaultLocation();

	public abstract Rectangle2d getInternalBodyBlockRect();

	public abstract Rectangle2d getResizeRect();

	public abstract double getResizeWidth();

	public abstract double getResizeHeight();

	public abstract double getActionMaxWidth();

	public abstract List getAllActionInfos();

	public abstract int getNumOfAction();

	/**
	 * Declared beside the setDepth overloads inherited from IJomtPresentation.
	 */
	public abstract void setDepthDirectly(int depth);

	public abstract void setTransitionDepth(UStateVertex vertex);

	/**
	 * Takes the depth together with a raw list of new children.
	 */
	void setIncomingsAndOutgoingsDepth(int depth, List newChild);

		boolean hasHorizontalRegion();

		boolean hasVerticalRegion();

		int getHorizontalRegionSize();

		int getVerticalRegionSize();

		/**
		 * Regions are addressed by an int number and returned as UCompositeState.
		 */
		UCompositeState getHorizontalRegion(int number);

		UCompositeState getVerticalRegion(int number);

		Rectangle2d getRegionBoundsRect(int number);

		void setHorizontalRegionOffsets(double[] offsets);

		/**
		 * Same as the one-argument setter, with an extra ensureSize flag.
		 */
		void setHorizontalRegionOffsets(double[] offsets, boolean ensureSize);

		void setVerticalRegionOffsets(double[] offsets);

		void setVerticalRegionOffsets(double[] offsets, boolean ensureSize);

		void updateRegionOffsets(double[] offsets);

		double[] getRegionOffsets();

		double[] getHorizontalRegionOffsets();

		double[] getVerticalRegionOffsets();

		void removeHorizontalRegionOffset(int regionNumber);

		void removeVerticalRegionOffset(int regionNumber);

		/**
		 * Horizontal region lines are bounded by Y values and vertical region lines by X values,
		 * each selected by a partition index.
		 */
		double getHorizontalRegionLineMinY(int partition);

		double getHorizontalRegionLineMaxY(int partition);

		double getVerticalRegionLineMinX(int partition);

		double getVerticalRegionLineMaxX(int partition);

		void addHorizontalRegion();

		void addVerticalRegion();

		void addRegion(int regionNumber);

		void moveRegion(int regionNum1, int regionNum2);

		String getHorizontalOffsetString();

		String getVerticalOffsetString();

		boolean isSettingDepth();

	public abstract double getDefaultHeaderWidth();

	public abstract double getDefaultHeaderHeight();

	public abstract double getHeaderHeight();

	
	/**
	 * Separate from the inherited default getMinClientDepth.
	 */
	public abstract int getMinDepth();

}
