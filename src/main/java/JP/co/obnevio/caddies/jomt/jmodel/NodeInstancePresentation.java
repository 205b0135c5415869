/*
 * Draws a node instance as a box that holds nested child presentations and sizes itself around
 * them and its header text. Children are added and removed through the subElements list.
 * getInternalBodyBlockRect turns their bounds into a block with margins. getResizeRect merges that
 * block with the default size derived from stereotypes and label, depending on the auto-resize and
 * keep-center flags. resize then applies the result, moves the box, adjusts attached clients and
 * resizes the container. The list is saved and restored with the state hashtable, rebuilt after
 * deserialization and cleared on clone.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.util.ClassChecks;
import JP.co.obnevio.caddies.jomt.jutil.FontUtils;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import unnamed.ClassifierNames;

public class NodeInstancePresentation extends InstancePresentation implements
		INodeInstancePresentation
{
	static final long serialVersionUID = 8941188606589008175L;
	public static final double NAME_TOP_OFFSET = 8.0D;
	public static final double NAME_BOTTOM_OFFSET = 8.0D;
	public static final double NAME_BB_OFFSET = 4.0D;
	public static final double NAME_BT_OFFSET = 4.0D;
	public static final double LINE_OFFSET = 0.0D;
	public static final double HEIGHT_OFFSET = 15.0D;
	public static final double INTERNAL_BLOCK_VERTICAL_OFFSET = 15.0D;
	public static final double INTERNAL_BLOCK_HORIZON_OFFSET = 15.0D;
	/**
	 * Child presentations nested in this node. getInternalBodyBlockRect casts each entry to
	 * IRectPresentation, while move and remove cast to IJomtPresentation, so every entry must
	 * implement both. Duplicates are not rejected.
	 */
	protected List subElements = new ArrayList(0);

	/**
	 * Only UNodeInstance models pass; a null model fails the instanceof test and yields false.
	 */
	public boolean isValidModel(UModelElement modelelement)
	{
		if (modelelement instanceof UNodeInstance)
			return true;
		return false;
	}

	/**
	 * Builds the label from the name if it is visible, then appends " : " and the first
	 * classifier's name from ClassifierNames.nameOf when types are visible and that classifier is
	 * a UNode. Example: name "srv1" with a UNode classifier whose name is "Server" gives "srv1 :
	 * Server"; with the name hidden it gives " : Server".
	 */
	public String getLabel()
	{
		String s = "";
		if (getInstanceNameVisibility())
			s = getName();
		// The cast assumes the model is a UNodeInstance, as isValidModel requires; any other model
		// type throws here.
		UNodeInstance unodeinstance = (UNodeInstance) getModel();
		if (unodeinstance != null)
		{
			List list = unodeinstance.getAllClassifiers();
			// Only the first classifier is checked and used; later classifiers never appear in the
			// label.
			if ((list != null) && (list.size() != 0) && (getInstanceTypeVisibility()))
				if ((list.get(0) instanceof UNode))
				{
					Object classifier = unodeinstance.getAllClassifiers().get(0);
					String s1 = ClassifierNames.nameOf(classifier);
					s = new StringBuilder().append(s).append(" : ").append(s1)
							.toString();
				}
		}
		return s;
	}

	/**
	 * Returns the stored label field as it is, without the recomputation that getLabel performs.
	 */
	public String getLabelForDBTest()
	{
		return label;
	}

	public double getNameWidth()
	{
		return FontUtils.measureWidth(getFont(), getLabel());
	}

	/**
	 * Fixed floor of 40 used by the default widths and by the minimum resize widths.
	 */
	public double getMinWidth()
	{
		return 40.0D;
	}

	/**
	 * Fixed floor of 30 used by the default heights and by the minimum resize heights when there
	 * are no children.
	 */
	public double getMinHeight()
	{
		return 30D;
	}

	public void restoreState(Hashtable hashtable)
	{
		// Marks the object changed so a later notifyObservers call actually reaches observers.
		setChanged();
		Object obj = null;
		obj = hashtable.get("subElements");
		// A missing key keeps the current children; a present one replaces them with a copy, so
		// the hashtable and this object do not share one list.
		if (obj != null)
			subElements = ClassChecks.copyList((List) obj);
		super.restoreState(hashtable);
	}

	public void storeState(Hashtable hashtable)
	{
		if (subElements != null)
			hashtable.put("subElements", ClassChecks.copyList(subElements));
		super.storeState(hashtable);
	}

	public void update(Observable observable, Object obj)
	{
		// Invalid presentations ignore model updates entirely.
		if (!isValid())
			return;
		super.update(observable, null);
		// java.util.Observable delivers this only if setChanged was called since the last
		// notification.
		notifyObservers(null);
	}

	public List getAllSubElements()
	{
		return subElements;
	}

	/**
	 * Unlike removeSubElement, adding does not trigger a resize.
	 */
	public void addSubElement(IJomtPresentation ijompresentation)
	{
		setChanged();
		subElements.add(ijompresentation);
	}

	public void removeSubElement(IJomtPresentation ijompresentation)
	{
		setChanged();
		// ArrayList.remove drops only the first matching entry. The following resize lets an
		// auto-resizing box shrink once the child is gone.
		subElements.remove(ijompresentation);
		if (getAutoResize())
			resize();
	}

	public void removeAllSubElements()
	{
		setChanged();
		// Clears the children without resizing, so the box keeps its current size until resize is
		// called.
		subElements.clear();
	}

	/**
	 * Appends all direct children to the caller's list first, then hands that same growing list to
	 * each child that is a node instance, component or component instance presentation so it can
	 * add its own descendants. Children of other types are included but not descended into. The
	 * list passed in is modified and returned.
	 */
	public List getAllSubSubElements(List list)
	{
		list.addAll(subElements);
		Iterator iterator = subElements.iterator();
		while (iterator.hasNext())
		{
			Object obj = iterator.next();
			if ((obj instanceof INodeInstancePresentation))
			{
				INodeInstancePresentation inodeinstancepresentation = (INodeInstancePresentation) obj;
				list = inodeinstancepresentation.getAllSubSubElements(list);
			}
			else if ((obj instanceof IComponentPresentation))
			{
				IComponentPresentation icomponentpresentation = (IComponentPresentation) obj;
				list = icomponentpresentation.getAllSubSubElements(list);
			}
			else
			{
				// Children of any other type are skipped for recursion but stay in the list from
				// the addAll above.
				if (!(obj instanceof IComponentInstancePresentation))
					continue;
				IComponentInstancePresentation icomponentinstancepresentation = (IComponentInstancePresentation) obj;
				list = icomponentinstancepresentation.getAllSubSubElements(list);
			}
		}

		return list;
	}

	/**
	 * Does nothing while resizing is suppressed or no model is attached. The old bounds are
	 * captured before any change because the center handling, client adjustment and keepCenter all
	 * compare against them.
	 */
	public void resize()
	{
		if (suppressResize)
			return;
		if (getModel() == null)
			return;
		Rectangle2d oldContainerRect = getRect();
		Rectangle2d resizeBlockRect = null;

		boolean keepCenter = preserveGeometricCenterOnResize();

		resizeBlockRect = getResizeRect();
		double resizeWidth = resizeBlockRect.getWidth();
		// Width is applied before height is computed because getLabelHeight wraps multi-line
		// labels to getWidth() - 20. The second getResizeRect call therefore sees the new width
		// when it derives the height.
		setWidth(resizeWidth);
		double resizeHeight = getResizeRect().getHeight();

		if (keepCenter)
		{
			// With the center kept, the box must be at least twice the distance from the old
			// center to the farthest block edge. Example: old center x 100, block x 40..130 gives
			// max(120, 60) = 120.
			double minActualWidthHalf = minOuterWidthToContainInnerUnionWhenCenterPreserved(oldContainerRect);
			double minActualHeightHalf = minOuterHeightToContainInnerUnionWhenCenterPreserved(oldContainerRect);

			if (minActualWidthHalf > 0.0D)
				resizeWidth = Math.max(resizeWidth, minActualWidthHalf);
			if (minActualHeightHalf > 0.0D)
				resizeHeight = Math.max(resizeHeight, minActualHeightHalf);
		}
		setSize(resizeWidth, resizeHeight);

		// Without center preservation the box snaps to the resize rect's origin.
		if (!keepCenter)
			setLocation(getDefaultLocation());

		keepCenter(oldContainerRect);

		// Clients are adjusted with both the old and the new bounds, then the change is propagated
		// upward to the container.
		adjustAttachedClients(oldContainerRect, getRect());

		resizeContainer();
	}

	private boolean preserveGeometricCenterOnResize()
	{
		// The center is kept when this presentation requests it, or when it auto-resizes on a
		// diagram whose view keeps centers.
		return (shouldKeepCenter()) || ((getAutoResize()) && (DiagramView.keepsCenter(getDiagram())));
	}

	private double minOuterWidthToContainInnerUnionWhenCenterPreserved(Rectangle2d oldContainerRect)
	{
		// Returns 0 when there are no children (an empty block), which tells resize to skip this
		// floor.
		Rectangle2d internalRect = getInternalBodyBlockRect();
		if ((internalRect.getWidth() <= 0.0D) || (internalRect.getHeight() <= 0.0D)) {
			return 0.0D;
		}

		Rectangle2d internalContentRect = new Rectangle2d(internalRect.getX(), internalRect.getY(), internalRect.getWidth(), internalRect.getHeight());
		double centerX = oldContainerRect.getCenterX();
		return Math.max(2.0D * (centerX - internalContentRect.getMinX()), 2.0D * (internalContentRect.getMaxX() - centerX));
	}

	private double minOuterHeightToContainInnerUnionWhenCenterPreserved(Rectangle2d oldContainerRect)
	{
		Rectangle2d internalRect = getInternalBodyBlockRect();
		if ((internalRect.getWidth() <= 0.0D) || (internalRect.getHeight() <= 0.0D)) {
			return 0.0D;
		}

		Rectangle2d internalContentRect = new Rectangle2d(internalRect.getX(), internalRect.getY(), internalRect.getWidth(), internalRect.getHeight());
		double centerY = oldContainerRect.getCenterY();
		return Math.max(2.0D * (centerY - internalContentRect.getMinY()), 2.0D * (internalContentRect.getMaxY() - centerY));
	}

	/**
	 * The origin of the resize rect, used by resize when the center is not kept.
	 */
	public Pnt2d getDefaultLocation()
	{
		Rectangle2d blockrect = getResizeRect();
		return new Pnt2d(blockrect.getX(), blockrect.getY());
	}

	public void keepCenter(Rectangle2d oldContainerRect)
	{
		if (!preserveGeometricCenterOnResize()) {
			super.keepCenter(oldContainerRect);
			return;
		}

		// A box with zero width or height has no usable old center, so its location is left as it
		// is.
		if ((oldContainerRect.getWidth() == 0.0D) || (oldContainerRect.getHeight() == 0.0D))
		{
			return;
		}

		// Assigns the field directly instead of calling setLocation.
		location = getKeepCenterLocation(oldContainerRect);
	}

	public double getResizeWidth()
	{
		return getResizeRect().getWidth();
	}

	public double getResizeHeight()
	{
		return getResizeRect().getHeight();
	}

	/**
	 * Computes the target bounds. Auto-resize starts from the default size; otherwise it starts
	 * from the current width and at least the default height. The returned object is the rectangle
	 * from getInternalBodyBlockRect, overwritten in place.
	 */
	public Rectangle2d getResizeRect()
	{
		Rectangle2d resizeRect = null;

		Rectangle2d internalRect = getInternalBodyBlockRect();
		Pnt2d containerLocation = getLocation();
		double containerWidth;
		double containerHeight;
		if (getAutoResize())
		{
			containerWidth = getDefaultWidth();
			containerHeight = getDefaultHeight();
		}
		else
		{
			containerWidth = getWidth();
			containerHeight = Math.max(getDefaultHeight(), getHeight());
		}

		// Zero block width means no children. The box stays at its current location, and outside
		// auto-resize a plain box never drops below its default size, while a custom icon keeps
		// its current size.
		if (internalRect.getWidth() == 0.0D)
		{
			if (isCustomIconDisp())
			{
				if (getAutoResize())
				{
					containerWidth = getDefaultWidth();
					containerHeight = getDefaultHeight();
				}
				else
				{
					containerWidth = getWidth();
					containerHeight = getHeight();
				}
			}
			else if (!getAutoResize())
			{
				containerWidth = Math.max(getDefaultWidth(), getWidth());
				containerHeight = Math.max(getDefaultHeight(), getHeight());
			}

			internalRect.setBounds(containerLocation.x, containerLocation.y, containerWidth, containerHeight);
			resizeRect = internalRect;
		}
		else
		{
			if (getAutoResize())
			{
				double blockMinX = internalRect.getX();
				double blockMinY = internalRect.getY();
				double blockMaxX = internalRect.getX() + internalRect.getWidth();
				double blockMaxY = internalRect.getY() + internalRect.getHeight();

				boolean keepCenter = shouldKeepCenter();
				if (!keepCenter)
				{
					Rectangle2d containerRect = new Rectangle2d();
					// RectangleLayout fits the current box, the children block and the header
					// minimums into containerRect; that size is then floored by the default size.
					RectangleLayout.layout(containerLocation.x, containerLocation.y, containerLocation.x + getWidth(), containerLocation.y + getHeight(), blockMinX, blockMinY, blockMaxX, blockMaxY, getContainerLabelMinWidth(), getContainerLabelMinHeight(), containerRect);

					containerWidth = Math.max(containerRect.getWidth(), containerWidth);
					containerHeight = Math.max(containerRect.getHeight(), containerHeight);
					internalRect.setBounds(containerRect.getX(), containerRect.getY(), containerWidth, containerHeight);
					resizeRect = internalRect;
				}
				else
				{
					// Keep-center case: the rect starts at the block origin and is at least the
					// default size, leaving placement to keepCenter.
					internalRect.setBounds(blockMinX, blockMinY, Math.max(blockMaxX - blockMinX, containerWidth), Math.max(blockMaxY - blockMinY, containerHeight));
					resizeRect = internalRect;
				}
			}
			else
			{
				// Without auto-resize the result is the union of the current box and the block,
				// floored by the defaults. Example: box (0,0) 100x80 and block (-10,20) 150x50
				// give (-10,0) 150x80.
				double blockMinX = Math.min(containerLocation.x, internalRect.getX());
				double blockMinY = Math.min(containerLocation.y, internalRect.getY());
				double blockMaxX = Math.max(containerLocation.x + getWidth(), internalRect.getX() + internalRect.getWidth());
				double blockMaxY = Math.max(containerLocation.y + getHeight(), internalRect.getY() + internalRect.getHeight());

				internalRect.setBounds(blockMinX, blockMinY, Math.max(blockMaxX - blockMinX, getDefaultWidth()), Math.max(blockMaxY - blockMinY, getDefaultHeight()));
				resizeRect = internalRect;
			}
		}

		return resizeRect;
	}

	/**
	 * Bounds of all children, grown by 15 on the left, right and bottom and at the top by the
	 * header height 4 + stereotypes + label + 4 + 15. Example: children x 50..150 and y 100..160,
	 * no stereotypes, label 12 give (35, 65) 130x110. With no children it returns an empty
	 * rectangle.
	 */
	public Rectangle2d getInternalBodyBlockRect()
	{
		Rectangle2d blockrect = new Rectangle2d();
		if (subElements.size() == 0)
			return blockrect;
		// Seeds min x, min y, max x and max y with +inf/-inf so the first child sets all four
		// values.
		double ad[] =
		{
			(1.0D / 0.0D), (1.0D / 0.0D), (-1.0D / 0.0D), (-1.0D / 0.0D)
		};
		int i = 0;
		do
		{
			if (i >= subElements.size())
				break;
			IRectPresentation irectpresentation = (IRectPresentation) subElements.get(i);
			ad = getCorner(irectpresentation, ad);
			i++;
		}
		while (true);
		double d = ad[0];
		double d1 = ad[1];
		double d2 = ad[2];
		double d3 = ad[3];
		double d4 = 15D;
		double d5 = 15D;
		d = d - d4;
		d1 = d1 - (4D + getStereotypesHeight() + getLabelHeight() + 4D + 15D);
		d2 = d2 + d4;
		d3 = d3 + d5;
		blockrect.setBounds(d, d1, d2 - d, d3 - d1);
		return blockrect;
	}

	/**
	 * Widens the array of min x, min y, max x and max y in place so it covers this child's box,
	 * and returns the same array.
	 */
	private double[] getCorner(IRectPresentation irectpresentation, double ad[])
	{
		Pnt2d pnt2d = irectpresentation.getLocation();
		double d = ad[0];
		double d1 = ad[1];
		double d2 = ad[2];
		double d3 = ad[3];
		if (pnt2d.x < d)
			ad[0] = pnt2d.x;
		if (pnt2d.x + irectpresentation.getWidth() > d2)
			ad[2] = pnt2d.x + irectpresentation.getWidth();
		if (pnt2d.y < d1)
			ad[1] = pnt2d.y;
		if (pnt2d.y + irectpresentation.getHeight() > d3)
			ad[3] = pnt2d.y + irectpresentation.getHeight();
		return ad;
	}

	/**
	 * Unlimited without a container. A subsystem container limits to the right edge of its
	 * specification block if this node is one of the specification elements, otherwise to the
	 * realization block; any other container limits to its own right edge. The result is the
	 * distance from this box's left edge minus a 15 margin. Example: limit 300 and minX 100 give
	 * 185.
	 */
	public double getMaxResizeRightWidth()
	{
		double d = Double.MAX_VALUE;
		if (container != null)
		{
			double d1 = 0.0D;
			if ((container instanceof ISubsystemPresentation))
			{
				ISubsystemPresentation isubsystempresentation = (ISubsystemPresentation) container;
				List list = null;
				Rectangle2d rectangle2d = null;
				list = isubsystempresentation.getAllSpecificationElements();
				if (list.contains(this))
					rectangle2d = isubsystempresentation.getInternalBlockRect(
							list);
				else
					rectangle2d = isubsystempresentation
							.getInternalBlockRect(isubsystempresentation
									.getAllRealizationElements());
				d1 = rectangle2d.getX() + rectangle2d.getWidth();
			}
			else
			{
				d1 = container.getMinX() + container.getWidth();
			}
			d = d1 - getMinX() - 15D;
		}
		return d;
	}

	/**
	 * Container bottom minus this box's top minus 15; subsystems get no special block here.
	 */
	public double getMaxResizeDownHeight()
	{
		double d = Double.MAX_VALUE;
		if (container != null)
		{
			double d1 = container.getLocation().getY();
			double d2 = container.getHeight();
			d = d1 + d2 - getLocation().getY() - 15D;
		}
		return d;
	}

	/**
	 * Same limit choice as the right-hand case, measured from this box's right edge back to the
	 * limit's left side, minus 15.
	 */
	public double getMaxResizeLeftWidth()
	{
		double d = Double.MAX_VALUE;
		if (container != null)
		{
			double d1 = 0.0D;
			if ((container instanceof ISubsystemPresentation))
			{
				ISubsystemPresentation isubsystempresentation = (ISubsystemPresentation) container;
				List list = null;
				Rectangle2d rectangle2d = null;
				list = isubsystempresentation.getAllSpecificationElements();
				if (list.contains(this))
					rectangle2d = isubsystempresentation.getInternalBlockRect(
							list);
				else
					rectangle2d = isubsystempresentation
							.getInternalBlockRect(isubsystempresentation
									.getAllRealizationElements());
				d1 = rectangle2d.getX();
			}
			else
			{
				d1 = container.getMinX();
			}
			d = getMinX() + getWidth() - d1 - 15D;
		}
		return d;
	}

	/**
	 * Same limit choice, measured from this box's bottom edge up to the limit's top, minus 15.
	 */
	public double getMaxResizeUpHeight()
	{
		double d = Double.MAX_VALUE;
		if (container != null)
		{
			double d1 = 0.0D;
			if ((container instanceof ISubsystemPresentation))
			{
				ISubsystemPresentation isubsystempresentation = (ISubsystemPresentation) container;
				List list = null;
				Rectangle2d rectangle2d = null;
				list = isubsystempresentation.getAllSpecificationElements();
				if (list.contains(this))
					rectangle2d = isubsystempresentation.getInternalBlockRect(
							list);
				else
					rectangle2d = isubsystempresentation
							.getInternalBlockRect(isubsystempresentation
									.getAllRealizationElements());
				d1 = rectangle2d.getY();
			}
			else
			{
				d1 = container.getMinY();
			}
			d = getMinY() + getHeight() - d1 - 15D;
		}
		return d;
	}

	/**
	 * A custom icon with no children can shrink to 20. Otherwise the width must hold the
	 * stereotypes plus 20 and the fixed minimum, and with children it must reach from the block's
	 * left edge to this box's right edge.
	 */
	public double getMinResizeLeftWidth()
	{
		if ((isCustomIconDisp()) && (subElements.isEmpty()))
		{
			return 20D;
		}
		double d = 0.0D;
		d = Math.max(getMinWidth(), 20.0D + getStereotypesWidth());
		if (!subElements.isEmpty())
		{
			Rectangle2d blockrect = getInternalBodyBlockRect();
			double d1 = blockrect.getX();
			double d2 = getLocation().x + getWidth();
			d = Math.max(d, d2 - d1);
		}
		return d;
	}

	/**
	 * With children the height must reach from the block top to this box's bottom, but not below
	 * the default height; without children the fixed minimum applies.
	 */
	public double getMinResizeUpHeight()
	{
		if ((isCustomIconDisp()) && (subElements.isEmpty()))
		{
			return 20D;
		}
		double d = 0.0D;
		if (!subElements.isEmpty())
		{
			Rectangle2d blockrect = getInternalBodyBlockRect();
			double d1 = blockrect.getY();
			double d2 = getLocation().y + getHeight();
			d = Math.max(getDefaultHeight(), d2 - d1);
		}
		else
		{
			d = getMinHeight();
		}
		return d;
	}

	/**
	 * Mirror of getMinResizeLeftWidth, measured from this box's left edge to the block's right
	 * edge.
	 */
	public double getMinResizeRightWidth()
	{
		if ((isCustomIconDisp()) && (subElements.isEmpty()))
		{
			return 20D;
		}
		double d = 0.0D;
		d = Math.max(getMinWidth(), 20.0D + getStereotypesWidth());
		if (!subElements.isEmpty())
		{
			Rectangle2d blockrect = getInternalBodyBlockRect();
			double d1 = blockrect.getX() + blockrect.getWidth();
			double d2 = getLocation().x;
			d = Math.max(d, d1 - d2);
		}
		return d;
	}

	/**
	 * Mirror of getMinResizeUpHeight, measured from this box's top to the block's bottom.
	 */
	public double getMinResizeDownHeight()
	{
		if ((isCustomIconDisp()) && (subElements.isEmpty()))
		{
			return 20D;
		}
		double d = 0.0D;
		if (!subElements.isEmpty())
		{
			Rectangle2d blockrect = getInternalBodyBlockRect();
			double d1 = blockrect.getY() + blockrect.getHeight();
			double d2 = getLocation().y;
			d = Math.max(getDefaultHeight(), d1 - d2);
		}
		else
		{
			d = getMinHeight();
		}
		return d;
	}

	public void setDepth(int i)
	{
		super.setDepth(i);
		// Observers are notified before the new depth is pushed down to the children.
		notifyObservers(null);

		updateSubElementDepth();
	}

	/**
	 * Gives each note anchor among the residents' clients the depth of the given presentation, but
	 * only anchors whose target is that same presentation. Anchors without a target are skipped.
	 */
	private void setNoteAnchorDepth(IJomtPresentation ijompresentation)
	{
		UModelElement umodelelement = getModel();
		if (umodelelement == null) {
			return;
		}
		List list = getClient(umodelelement);
		Iterator iterator = list.iterator();
		int i = ijompresentation.getDepth();
		while (iterator.hasNext())
		{
			Object obj = null;
			obj = iterator.next();
			if ((obj instanceof INoteAnchorPresentation))
			{
				INoteAnchorPresentation inoteanchorpresentation = (INoteAnchorPresentation) obj;
				if (inoteanchorpresentation.getTargetPresentation() == null)
				{
					continue;
				}
				if (inoteanchorpresentation.getTargetPresentation() == ijompresentation)
				{
					inoteanchorpresentation.setDepth(i);
					inoteanchorpresentation.notifyObservers(null);
				}
			}
		}
	}

	/**
	 * Flattens residents into their presentations and then into those presentations' clients. A
	 * client shared by several presentations appears once per presentation.
	 */
	private List getClient(UModelElement umodelelement)
	{
		UNodeInstance unodeinstance = (UNodeInstance) umodelelement;
		List list1 = unodeinstance.getAllResidents();
		List list2 = new ArrayList();
		for (int j = 0; j < list1.size(); j++)
		{
			UModelElement umodelelement1 = (UModelElement) list1.get(j);
			list2.addAll(umodelelement1.getPresentations());
		}

		List list = new ArrayList();
		for (int i = 0; i < list2.size(); i++)
		{
			IJomtPresentation ijompresentation = (IJomtPresentation) list2.get(i);
			list.addAll(ijompresentation.getClients());
		}

		return list;
	}

	public void setRelationsDepth(IJomtPresentation ijompresentation)
	{
		setIncomingsAndOutgoingsDepth(ijompresentation.getDepth(), ijompresentation.getClients());
	}

	/**
	 * Lowers each client presentation's depth to min(own, i) and never raises it. Entries that are
	 * not presentations are skipped, and iterating over an array copy keeps the loop unaffected if
	 * setDepth changes the list.
	 */
	public void setIncomingsAndOutgoingsDepth(int i, List list)
	{
		if (!list.isEmpty())
		{
			Object aobj[] = list.toArray();
			for (int j = 0; j < aobj.length; j++)
			{
				if (!(aobj[j] instanceof IJomtPresentation))
					continue;
				IJomtPresentation ijompresentation = (IJomtPresentation) aobj[j];
				int k = ijompresentation.getDepth();
				k = Math.min(k, i);
				ijompresentation.setDepth(k);
				ijompresentation.notifyObservers(null);
			}
		}
	}

	public void move(Vec2d vec2d)
	{
		super.move(vec2d);
		// Children move by the same vector, so they keep their place inside the box.
		for (int i = 0; i < subElements.size(); i++)
		{
			IJomtPresentation ijompresentation = (IJomtPresentation) subElements.get(i);
			ijompresentation.move(vec2d);
		}
	}

	/**
	 * Returns the custom icon height when an icon is shown. Otherwise it takes the header 8 +
	 * stereotypes + label + 8 + 15, floored by the minimum height and the children block height.
	 * Example: no stereotypes and label 14 give 45, but a block of height 110 gives 110.
	 */
	public double getDefaultHeight()
	{
		if (isCustomIconDisp())
		{
			return getCustomIconHeight();
		}

		double d = 8D + getStereotypesHeight() + getLabelHeight() + 8D + 15D;
		double d1 = getMinHeight();
		d = Math.max(d, d1);

		Rectangle2d internalRect = getInternalBodyBlockRect();
		double d2 = internalRect.getHeight();
		d = Math.max(d, d2);

		d = Math.max(d, getMinHeight());

		return d;
	}

	/**
	 * Returns the custom icon width when an icon is shown. Otherwise it takes 10 + max(10 +
	 * max(stereotypes, label) + 10, 40) + 10, then at least the block width. Example: label 60
	 * gives 100, and label 10 gives 60 because the 40 floor wins.
	 */
	public double getDefaultWidth()
	{
		if (isCustomIconDisp())
		{
			return getCustomIconWidth();
		}

		double w = 0.0D;

		double firstRowWidth = 10D;
		double secondRowWidth = 10D;
		secondRowWidth += Math.max(getStereotypesWidth(), getDefaultLabelWidth());
		secondRowWidth += 10D;
		firstRowWidth = firstRowWidth + Math.max(secondRowWidth, getMinWidth());
		firstRowWidth += 10D;
		w = firstRowWidth;

		Rectangle2d internalRect = getInternalBodyBlockRect();
		double internalWidth = internalRect.getWidth();
		w = Math.max(w, internalWidth);

		w = Math.max(w, getMinWidth());

		return w;
	}

	/**
	 * Same header width as getDefaultWidth but without the children block, given to
	 * RectangleLayout as the label's minimum width.
	 */
	private double getContainerLabelMinWidth()
	{
		if (isCustomIconDisp())
		{
			return getCustomIconWidth();
		}

		double w = 0.0D;

		double firstRowWidth = 10D;
		double secondRowWidth = 10D;
		secondRowWidth += Math.max(getStereotypesWidth(), getDefaultLabelWidth());
		secondRowWidth += 10D;
		firstRowWidth = firstRowWidth + Math.max(secondRowWidth, getMinWidth());
		firstRowWidth += 10D;
		w = firstRowWidth;

		double minWidth = getMinWidth();
		w = Math.max(w, minWidth);

		return w;
	}

	/**
	 * Header height without the children block, given to RectangleLayout as the label's minimum
	 * height.
	 */
	private double getContainerLabelMinHeight()
	{
		if (isCustomIconDisp())
		{
			return getCustomIconHeight();
		}

		double h = 0.0D;

		h = 8D + getStereotypesHeight() + getLabelHeight() + 8D + 15D;
		double minHeight = getMinHeight();
		h = Math.max(h, minHeight);

		return h;
	}

	public Object clone()
	{
	    NodeInstancePresentation pr = (NodeInstancePresentation) super.clone();
	    // The clone gets its own empty list, so it never shares children with the original.
	    pr.subElements = new ArrayList();
	    return pr;
	}

	private void readObject(ObjectInputStream is) throws IOException,
			ClassNotFoundException
	{
		is.defaultReadObject();
		// A stream without this field leaves it null; an empty list keeps every size() and
		// iterator() call working.
		if (subElements == null)
			subElements = new ArrayList();
	}

	public void remove()
	{
		// Iterating over a copy keeps the loop independent of any change to subElements made
		// during each child's remove.
		Object aobj[] = getAllSubElements().toArray();
		for (int i = 0; i < aobj.length; i++)
			((IJomtPresentation) aobj[i]).remove();

		super.remove();
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("[NodeInstance,").append(super.toString());
		sb.append("]");
		return sb.toString();
	}

	public void validate(JomtEntityStore jomtentitystore)
	{
		// The diagram is checked, then the children, then the inherited checks.
		validateDiagram(jomtentitystore);
		validateSubElements(jomtentitystore);
		super.validate(jomtentitystore);
	}

	private void validateDiagram(JomtEntityStore jomtentitystore)
	{
		UDiagram udiagram = getDiagram();
		if (udiagram == null) {
			return;
		}
		// An error is reported if the store lacks the diagram, and another if the diagram does not
		// list this presentation back.
		if (!jomtentitystore.contains(udiagram))
			entityErrorMsg(this, "diagram");
		if (!udiagram.getPresentations().contains(this))
			inverseErrorMsg(this, "diagram");
	}

	private void validateSubElements(JomtEntityStore jomtentitystore)
	{
		Iterator iterator = getAllSubElements().iterator();
		do
		{
			if (!iterator.hasNext())
				break;
			IJomtPresentation ijompresentation = (IJomtPresentation) iterator.next();
			// Each child must be in the store and must name this node as its container.
			if (!jomtentitystore.contains(ijompresentation))
				entityErrorMsg(this, "subElement");
			if (ijompresentation.getContainer() != this)
				inverseErrorMsg(this, "subElement");
		}
		while (true);
	}

	/**
	 * Only node instance presentations are accepted as parents.
	 */
	public boolean isLegalParent(IJomtPresentation ijompresentation)
	{
		if ((ijompresentation instanceof INodeInstancePresentation)) {
			return true;
		}
		return false;
	}

	/**
	 * The width is 10 + max(stereotypes, label text width) + 10, or 0 while a custom icon replaces
	 * the header.
	 */
	public double getDefaultHeaderWidth()
	{
		if (isCustomIconDisp()) {
			return 0.0D;
		}
		double d = FontUtils.measureWidth(getFont(), getLabel());
		return 10D + Math.max(getStereotypesWidth(), d) + 10D;
	}

	/**
	 * The height is 8 + stereotypes + label text height + 8, or 0 with a custom icon.
	 */
	public double getDefaultHeaderHeight()
	{
		if (isCustomIconDisp()) {
			return 0.0D;
		}
		return 8D + getStereotypesHeight() + FontUtils.measureTextHeight(getFont(), getLabel()) + 8D;
	}

	public double getLabelHeight()
	{
		if ((!isOuterLabel()) && (isAllowedMultiLineLabel()))
		{
			// The wrap width is the current width minus 20, so the label height changes whenever
			// the width does.
			return getMultiLineHeight(getFont(), getLabelForSize(), getWidth() - 20D);
		}
		return getSingleLineHeight(getFont(), getLabelForSize());
	}

	public double getDefaultLabelWidth()
	{
		// An outer label adds no width. A wrapping label that is not auto-resized also adds none,
		// because it wraps to the box instead of widening it.
		if (isOuterLabel()) {
			return 0.0D;
		}
		if ((!doAutoResize) && (isAllowedMultiLineLabel()))
		{
			return 0.0D;
		}
		return getLabelWidth();
	}
}
