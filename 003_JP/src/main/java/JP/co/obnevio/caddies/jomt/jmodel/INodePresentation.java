package JP.co.obnevio.caddies.jomt.jmodel;

import unnamed.BlockBounds;

public interface INodePresentation extends IClassifierPresentation, PresentationContainer {
	public boolean getNameVisibility();

	@Override
	public void setNameVisibility(boolean b);

	public double getResizeWidth();

	public double getResizeHeight();

	/**
	 * Returns BlockBounds here, while IPackagePresentation's methods of the same name return
	 * Rectangle2d.
	 */
	public BlockBounds getResizeRect();

	public BlockBounds getInternalBodyBlockRect();
}
