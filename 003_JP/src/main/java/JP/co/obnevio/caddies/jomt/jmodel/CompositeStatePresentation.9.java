package JP.co.obnevio.caddies.jomt.jmodel;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * コンポジット（合成?）状態のプレゼンテーションクラス。
 */
public class CompositeStatePresentation extends StatePresentation implements
		ICompositeStatePresentation
{
	private double[] horizontalRegionOffsets = new double[0];

	private double[] verticalRegionOffsets = new double[0];

	private transient boolean settingDepth = false;

	@Override
	public void setVerticalRegionOffsets(
		final double[] verticalRegionOffsets,
		final boolean diff)
	{
		setChanged();
		final double[] oldOffsets = this.verticalRegionOffsets;
		this.verticalRegionOffsets = verticalRegionOffsets;
		// Without diff, the new array just replaces the old one. setChanged() has already run
		// either way.
		if(!diff)
		{
			return;
		}
		// When the number of offsets changes, because a line was added or removed, no subvertex is
		// moved.
		if(oldOffsets.length == verticalRegionOffsets.length)
		{
			for(int i = 0; i < oldOffsets.length; i++)
			{
				final double diffs = verticalRegionOffsets[i] - oldOffsets[i];
				// Offset i is the line between region i and region i+1. Moving that line by diffs
				// shifts only the contents of region i+1 horizontally by the same amount.
				final UCompositeState moveTarget = getVerticalRegion(i + 1);
				final Vec2d diffsVector = new Vec2d(diffs, 0);
				moveSubvertexes(diffsVector, moveTarget);

			}
		}
	}

	@Override
	public void removeHorizontalRegionOffset(final int index)
	{
		final double[] oldOffsets = getHorizontalRegionOffsets();
		// With no offsets there is nothing to remove, and the array is left unchanged.
		if(oldOffsets.length == 0)
		{
			return;
		}
		// Out-of-range indexes are clamped rather than rejected. With 3 offsets, index 5 removes
		// the last one and index -1 removes the first.
		int removeIndex = index;
		if(removeIndex < 0)
		{
			removeIndex = 0;
		}
		if(removeIndex >= oldOffsets.length)
		{
			removeIndex = oldOffsets.length - 1;
		}

		final double[] newOffsets = new double[oldOffsets.length - 1];
		System.arraycopy(oldOffsets, 0, newOffsets, 0, removeIndex);
		// This copies the tail after the removed slot. With 3 offsets and removeIndex 1, old[2]
		// goes to new[1] and 1 element is copied.
		System.arraycopy(
			oldOffsets,
			removeIndex + 1,
			newOffsets,
			removeIndex,
			newOffsets.length - removeIndex);
		setHorizontalRegionOffsets(newOffsets);
	}

	@Override
	public void removeVerticalRegionOffset(final int index)
	{
		final double[] oldOffsets = getVerticalRegionOffsets();
		if(oldOffsets.length == 0)
		{
			return;
		}

		int removeIndex = index;
		if(removeIndex < 0)
		{
			removeIndex = 0;
		}
		if(removeIndex >= oldOffsets.length)
		{
			removeIndex = oldOffsets.length - 1;
		}

		final double[] newOffsets = new double[oldOffsets.length - 1];
		System.arraycopy(oldOffsets, 0, newOffsets, 0, removeIndex);
		System.arraycopy(
			oldOffsets,
			removeIndex + 1,
			newOffsets,
			removeIndex,
			newOffsets.length - removeIndex);
		setVerticalRegionOffsets(newOffsets);
	}

	@Override
	public double[] getRegionOffsets()
	{
		// When hasHorizontalRegion() is true, horizontal offsets are returned even if vertical
		// ones exist.
		if(hasHorizontalRegion())
		{
			return horizontalRegionOffsets;
		}
		return verticalRegionOffsets;
	}

	@Override
	public void updateRegionOffsets(final double[] offsets)
	{
		if(hasHorizontalRegion())
		{
			setHorizontalRegionOffsets(offsets);
		}
		else if(hasVerticalRegion())
		{
			setVerticalRegionOffsets(offsets);
		}
	}

	@Override
	public double[] getVerticalRegionOffsets()
	{
		return verticalRegionOffsets;
	}

	@Override
	public UCompositeState getHorizontalRegion(final int index)
	{
		UCompositeState region = null;

		final int size = getHorizontalRegionSize();
		if(index >= 0 && index < size)
		{
			// With a single region, the composite state itself is region 0. Otherwise the index-th
			// subvertex is used and must be a UCompositeState. An index outside [0, size) gives
			// null.
			if(size == 1)
			{
				region = getCompositeState();
			}
			else
			{
				region = (UCompositeState) getCompositeState().getSubvertexes(false).get(index);
			}
		}

		return region;
	}

	@Override
	public int getHorizontalRegionSize()
	{
		// n dividing lines make n+1 regions, so an empty offset array means one region.
		return getHorizontalRegionOffsets().length + 1;
	}

	@Override
	public UCompositeState getVerticalRegion(final int index)
	{
		UCompositeState region = null;

		final int size = getVerticalRegionSize();
		if(index >= 0 && index < size)
		{
			if(size == 1)
			{
				region = getCompositeState();
			}
			else
			{
				region = (UCompositeState) getCompositeState().getSubvertexes(false).get(index);
			}
		}

		return region;
	}

	@Override
	public int getVerticalRegionSize()
	{
		return verticalRegionOffsets.length + 1;
	}

	@Override
	public void restoreState(final Hashtable state)
	{
		setChanged();

		Object value = state.get("horizontalRegionOffsets");
		// A missing key leaves the current offsets unchanged.
		if(value != null)
		{
			horizontalRegionOffsets = (double[]) value;
		}
		value = state.get("verticalRegionOffsets");
		if(value != null)
		{
			verticalRegionOffsets = (double[]) value;
		}

		super.restoreState(state);
	}

	@Override
	public void storeState(final Hashtable state)
	{
		if(horizontalRegionOffsets != null)
		{
			// Snapshots hold copies, so later changes to the fields do not alter a stored state.
			state.put("horizontalRegionOffsets", horizontalRegionOffsets.clone());
		}
		if(verticalRegionOffsets != null)
		{
			state.put("verticalRegionOffsets", verticalRegionOffsets.clone());
		}
		super.storeState(state);
	}

	/**
	 * 上下の区切り線が取りうる上限のy座標を返します。
	 * 
	 * @param region
	 *            [in] 対象Region
	 * @return double 上限のy座標
	 */
	@Override
	public double getHorizontalRegionLineMaxY(final int region)
	{
		final UCompositeState regionState =
			getHorizontalRegion(region + 1);
		// A zero-height content box is treated as an empty region. In that case the line may go
		// down to 27 above the bottom of the state (last line) or of region+1.
		final Rectangle2d bound =
			getRegionStripeContentBlockRect(regionState.getSubvertexes());
		if(bound.getHeight() == 0)
		{
			if(region == getHorizontalRegionOffsets().length - 1)
			{
				return getMaxY() - 27;
			}
			// The bottom of region+1 is where the next line lies.
			return getRegionBoundsRect(region + 1).getMaxY() - 27;
		}
		return bound.getMinY();
	}

	/**
	 * 上下の区切り線が取りうる下限のy座標を返します。
	 * 
	 * @param region
	 *            [in] 対象Region
	 * @return double 下限のy座標
	 */
	@Override
	public double getHorizontalRegionLineMinY(final int region)
	{
		UCompositeState regionState = null;
		Rectangle2d bound = null;
		// The line above the top region is limited by that region's content. An empty top region
		// keeps the line at least 50 below the state's top edge.
		if(region == 0)
		{
			regionState = getHorizontalRegion(0);
			bound =
				getTopRegionStripeContentBlockRect(regionState.getSubvertexes());
			if(bound.getHeight() == 0)
			{
				return getMinY() + 50;
			}
			return bound.getMaxY();
		}
		regionState = getHorizontalRegion(region);
		bound = getRegionStripeContentBlockRect(regionState.getSubvertexes());

		if(bound.getHeight() == 0)
		{
			// The bottom of region-1 is the top of this region, so an empty region keeps its upper
			// line 27 below that top.
			return getRegionBoundsRect(region - 1).getMaxY() + 27;
		}
		return bound.getMaxY();
	}

	/**
	 * 左右の区切り線が取りうる右限のx座標を返します。
	 * 
	 * @param region
	 *            [in] 対象Region
	 * @return double 右限のx座標
	 */
	@Override
	public double getVerticalRegionLineMaxX(final int region)
	{
		final UCompositeState regionState = getVerticalRegion(region + 1);
		final Rectangle2d bound =
			getRegionStripeContentBlockRect(regionState.getSubvertexes());
		// Emptiness is judged by height here too, even though the limits are x coordinates. The
		// margin on this axis is 50.
		if(bound.getHeight() == 0)
		{
			if(region == getVerticalRegionOffsets().length - 1)
			{
				return getMaxX() - 50;
			}
			return getRegionBoundsRect(region + 1).getMaxX() - 50;
		}
		return bound.getMinX();
	}

	/**
	 * 左右の区切り線が取りうる左限のx座標を返します。
	 * 
	 * @param region
	 *            [in] 対象Region
	 * @return double 左限のx座標
	 */
	@Override
	public double getVerticalRegionLineMinX(final int region)
	{
		final UCompositeState regionState = getVerticalRegion(region);
		final Rectangle2d bound =
			getRegionStripeContentBlockRect(regionState.getSubvertexes());
		if(bound.getHeight() == 0)
		{
			if(region == 0)
			{
				return getMinX() + 50;
			}
			return getRegionBoundsRect(region - 1).getMaxX() + 50;
		}
		return bound.getMaxX();
	}

	/**
	 * リージョンのバウンダリをとります。
	 * 子要素にかかわらず全体的なバウンダリをとります。
	 *
	 * @param region
	 *            対象Region
	 * @return Bounds
	 */
	@Override
	public Rectangle2d getRegionBoundsRect(final int region)
	{
		if(region < 0)
		{
			return null;
		}

		// Offsets are distances from the state's top or left edge. With height 300 and offsets
		// {100, 180}, the three regions start at y, y+100 and y+180, with heights 100, 80 and 120.
		Rectangle2d rect = getBoundsRect();
		// 複数(Horizontal/Vertical)領域あり
		if(getHorizontalRegionSize() > 1)
		{
			final double[] offset = getHorizontalRegionOffsets();
			if(region == 0)
			{
				final double width = getWidth();
				final double height = offset[region];
				rect = new Rectangle2d(rect.x, rect.y, width, height);
			}
			else if(region > 0 && region < offset.length)
			{
				final double width = getWidth();
				final double height = offset[region] - offset[region - 1];
				rect =
					new Rectangle2d(rect.x, getMinY() + offset[region - 1], width, height);
			}
			else if(region == offset.length)
			{
				final double width = getWidth();
				final double height = getHeight() - offset[region - 1];
				rect =
					new Rectangle2d(rect.x, getMinY() + offset[region - 1], width, height);
			}
			else
			{
				rect = null;
			}
		}

		else
		{
			if(getVerticalRegionSize() > 1)
			{
				final double[] offset = getVerticalRegionOffsets();
				final double top = rect.y;
				final double height = getMaxY() - top;
				if(region == 0)
				{
					final double width = offset[region];
					rect = new Rectangle2d(rect.x, top, width, height);
				}
				else if(region > 0 && region < offset.length)
				{
					final double width = offset[region] - offset[region - 1];
					rect =
						new Rectangle2d(
							getMinX() + offset[region - 1],
							top,
							width,
							height);
				}
				else if(region == offset.length)
				{
					final double width = getWidth() - offset[region - 1];
					rect =
						new Rectangle2d(
							getMinX() + offset[region - 1],
							top,
							width,
							height);
				}
				else
				{
					rect = null;
				}
			}
			else
			{
				// Without divisions, region 0 is the whole bounds and any other index gives null.
				if(region == 0)
				{
					// Do Nothing . Not have Region State...
				}
				else
				{
					rect = null;
				}
			}
		}

		return rect;
	}

	@Override
	public void validate(JomtEntityStore store)
	{
		super.validate(store);
		validateRegions();
	}

	/**
	 * リージョンの有効性をチェックします。
	 */
	private void validateRegions()
	{
		// An orthogonal state needs divisions in exactly one direction, and a non-orthogonal one
		// needs none. Violations are reported through errorMsg, not thrown.
		if(this.getCompositeState().isOrthogonal())
		{
			if(this.getHorizontalRegionSize() > 1)
			{
				if(this.getVerticalRegionSize() > 1)
				{
					errorMsg(
						this,
						"Orthogonal Composite State presentation can NOT have both horizontal and vertical regions");
				}
			}
			else if(this.getVerticalRegionSize() > 1)
			{
				// なんの問題もなし
			}
			else
			{
				errorMsg(
					this,
					"Orthogonal Composite State presentation should have horizontal or vertical regions");
			}
		}
		else
		{
			// Non Orthogonal => no region offsets
			if(this.getHorizontalRegionSize() == 1
				&& this.getVerticalRegionSize() == 1)
			{
				// なんの問題もなし
			}
			else
			{
				errorMsg(
					this,
					"Non Orthogonal Composite State presentation should NOT have regions");
			}
		}
	}

	@Override
	public String getHorizontalOffsetString()
	{
		return getOffsetString(getHorizontalRegionOffsets());
	}

	@Override
	public String getVerticalOffsetString()
	{
		return getOffsetString(getVerticalRegionOffsets());
	}

	private String getOffsetString(double[] offsets)
	{
		StringBuilder offsetString = new StringBuilder();

		for (double offset : offsets) {
			// Every value is followed by a comma, so {10.0, 25.5} becomes "10.0,25.5,".
			offsetString.append(String.valueOf(offset));
			offsetString.append(",");
		}

		return offsetString.toString();
	}

	public void setHorizontalOffsetString(String newOffstes)
	{
		double[] offsets = getOffsetString(newOffstes);
		setHorizontalRegionOffsets(offsets);
	}

	public void setVerticalOffsetString(String newOffstes)
	{
		double[] offsets = getOffsetString(newOffstes);
		setVerticalRegionOffsets(offsets);
	}

	private double[] getOffsetString(String offsetString)
	{
		double[] offsets;
		// A blank string gives no offsets.
		if(offsetString.trim().equals(""))
		{
			offsets = new double[0];
		}
		else
		{
			// split drops the trailing empty piece, so the format written above reads back. An
			// empty or non-numeric piece in the middle throws NumberFormatException.
			String[] offsetStrings = offsetString.split(",");
			offsets = new double[offsetStrings.length];
			for (int i = 0; i < offsetStrings.length; i++)
			{
				offsets[i] = Double.valueOf(offsetStrings[i]);
			}
		}
		return offsets;
	}

	/**
	 * Cloneメソッド。
	 * 
	 * @return Objectオブジェクト
	 */
	@Override
	public Object clone()
	{
		// shallow clone.
		CompositeStatePresentation o = (CompositeStatePresentation) super.clone();

		// make new double[] copies.
		double[] org = horizontalRegionOffsets;
		// The arrays are copied so the clone and the original never share offset arrays.
		double[] reg = new double[org.length];
		System.arraycopy(org, 0, reg, 0, reg.length);
		o.horizontalRegionOffsets = reg;

		org = verticalRegionOffsets;
		reg = new double[org.length];
		System.arraycopy(org, 0, reg, 0, reg.length);
		o.verticalRegionOffsets = reg;

		return o;
	}

	@Override
	public boolean attributesEqual(UPresentation other)
	{
		if(!(other instanceof CompositeStatePresentation))
		{
			return false;
		}
		CompositeStatePresentation o = (CompositeStatePresentation) other;

		if(o.horizontalRegionOffsets.length != this.horizontalRegionOffsets.length)
		{
			return false;
		}
		for (int i = 0; i < this.horizontalRegionOffsets.length; i++)
		{
			// Values are compared exactly, so a NaN offset never compares equal.
			if(o.horizontalRegionOffsets[i] != this.horizontalRegionOffsets[i])
			{
				return false;
			}
		}

		if(o.verticalRegionOffsets.length != this.verticalRegionOffsets.length)
		{
			return false;
		}
		for (int i = 0; i < this.verticalRegionOffsets.length; i++)
		{
			if(o.verticalRegionOffsets[i] != this.verticalRegionOffsets[i])
			{
				return false;
			}
		}
		return super.attributesEqual(o);
	}

	/**
	 * サイズが変更された場合、 EntryPoint、ExitPointは自動的に再配置します。
	 */
	@Override
	public void adjustAttachedClients(
		Rectangle2d base,
		Rectangle2d changed)
	{
		super.adjustAttachedClients(base, changed);
		for (Object client : getClients())
		{
			if(client instanceof IEntryPointPresentation)
			{
				((IEntryPointPresentation) client).adjustLocation(base, changed);
			}
			else if(client instanceof IExitPointPresentation)
			{
				((IExitPointPresentation) client).adjustLocation(base, changed);
			}
		}

		// 中心を保持しないリサイズでスラック縮小が抑制されている間は、
		// 自身のEntry/Exitを現在の境界に合わせ直す。
		if(!preserveGeometricCenterOnResize()
				&& PresentationUtil.isKeepCenterFalseContainerSlackShrinkSuppressed())
		{
			resnapOwnConnectionPointsToCurrentBorder();
		}
	}

	/**
	 * 本Stateの現在のboundsRectを基準に、自身のEntry/Exitを再配置する。
	 */
	private void resnapOwnConnectionPointsToCurrentBorder()
	{
		final Rectangle2d current = getBoundsRect();
		for (final Object client : getClients())
		{
			if(client instanceof IEntryPointPresentation)
			{
				((IEntryPointPresentation) client).adjustLocation(current, current);
			}
			else if(client instanceof IExitPointPresentation)
			{
				((IExitPointPresentation) client).adjustLocation(current, current);
			}
		}
	}

	@Override
	public boolean isSettingDepth()
	{
		return settingDepth;
	}

	@Override
	public double getDefaultHeaderWidth()
	{
		double labelWidth = getLabelWidthForSizing(getName());
		// ステレオタイプの幅も考慮する。
		labelWidth = Math.max(labelWidth, getStereotypesWidth());
		if(allActionVisibility)
		{
			labelWidth = Math.max(getActionMaxWidth(), labelWidth);
		}
		int defaultEdgeWidth = 10;
		// The header has a margin of 10 on each side, so a label 80 wide gives 100.
		return defaultEdgeWidth + labelWidth + defaultEdgeWidth;
	}

	@Override
	public double getDefaultHeaderHeight()
	{
		// This adds 5 above and 3 below the wrapped name.
		double labelHeight = 5 + getWrappedLabelHeight(getName()) + 3;
		double actionHeight = 0;
		if(allActionVisibility)
		{
			actionHeight = getActionBlockHeight();
		}
		return labelHeight + actionHeight + getStereotypesHeight();
	}

	@Override
	public int getMinDepth()
	{
		final List subVertexes = getSubVertexes();
		if(subVertexes.isEmpty())
		{
			// With no children, the state's own depth is the minimum. Otherwise the depth of the
			// first entry in the z-ordered child list is used.
			return getDepth();
		}
		else
		{
			final IJomtPresentation pres =
				(IJomtPresentation) JomtPresentation.getZOrderedPresentations(
					getPresentations(subVertexes)).get(0);
			return pres.getDepth();
		}
	}

	private List getSubVertexes()
	{
		final List children = new ArrayList();

		final UCompositeState compositeState = getCompositeState();
		// Without a composite state the list is empty.
		if(compositeState == null)
		{
			return children;
		}

		if(!compositeState.isOrthogonal())
		{
			children.addAll(compositeState.getSubvertexes());

			return children;
		}
		// 直交
		for (Object child : compositeState.getSubvertexes())
		{
			if(child instanceof UCompositeState)
			{
				children.addAll(((UCompositeState) child).getSubvertexes());
			}
			else if(child instanceof UStateVertex)
			{
				children.add((UStateVertex) child);
			}
		}

		return children;

	}
}
