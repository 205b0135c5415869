package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.util.DebugLog;
import JP.co.obnevio.caddies.jomt.jmodel.DepthUtil;
import JP.co.obnevio.caddies.jomt.jmodel.HeaderCellPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMBoundaryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMindMapElementPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationContainer;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.jomt.jmodel.StereotypeUtil;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * Command class for changing the depth of presentations.<BR>
 *
 */
public class DepthCommand extends BaseCommand {

	/**
	 * Not referenced in the code shown.
	 */
	private static final Logger logger = LoggerFactory.getLogger(DepthCommand.class);

	/** Constant that shows no direction is set. */
	public static final String UNSET_DIRECTION = null;
	private UDiagram diagram;
	private List presentations = null;

	private String direction = UNSET_DIRECTION;

	/**
	 * Sets the direction of the depth change.<BR>
	 *
	 * @param str direction of the depth change<BR>
	 */
	public void setArgument(String str){
		direction = str;
	}

	/**
	 * Sets the target diagram.<BR>
	 *
	 * @param diagram the target diagram
	 */
	public void setDiagram(UDiagram diagram) {
		this.diagram = diagram;
	}

	/**
	 * Sets the presentations the command works on.<BR>
	 *
	 * @param ps presentations
	 */
	public void setPresentations(List ps){
		presentations = ps;
	}

	@Override
	public void execute() {
		if (presentations == null || diagram == null) {
			DebugLog.debug("impossible action. Parameter invalid ; DepthCommand # execute() ");
			return;
		}

		if (presentations.size() == 0) {
			return;
		}
		try {
			// Nothing happens without an open project document.
			if (ProjectManager.getInstance().getCurrentStore() != null) {

				// Work on a copy because the helpers below add and remove elements; the caller's
				// list is left unchanged.
				List interestingPresentations = new ArrayList(presentations);

				// The identity comparison works because UNSET_DIRECTION is null.
				if (UNSET_DIRECTION == direction) { // no direction: only assign depths

					sortByDepth(interestingPresentations);
					assignDepthBelowMin(interestingPresentations, diagram);

					// Event notify
					for (int i = 0; i < interestingPresentations.size(); ++i) {
						IJomtPresentation p = (IJomtPresentation) interestingPresentations.get(i);
						p.notifyObservers(null);
					}
				} else { // change of depth

					addRelatedElements(interestingPresentations);

					// addRelatedElements drops frames, swimlanes and header cells, so the list can
					// be empty here.
					if (interestingPresentations.size() == 0) { return; }

					// Any other direction string leaves all depths unchanged.
					if ("backward".equals(direction)) {
						moveBackward(interestingPresentations, diagram);
					} else if ("forward".equals(direction)) {
						moveForward(interestingPresentations, diagram);
					} else if ("back".equals(direction)) {
						sendToBack(interestingPresentations, diagram);
					} else if ("front".equals(direction)) {
						bringToFront(interestingPresentations, diagram);
					}
				}
			}
		} catch (Exception e){
			// Errors are shown to the user and not rethrown.
			ErrorReporter.showException(e);
		}
	}

	/**
	 * Assigns the topmost depths to the frame and, in activity diagrams,
	 * to the swimlanes.<BR>
	 *
	 * @return int the next depth below the assigned ones
	 */
	private int assignTopDepth(){

		int exceptionDepth = Integer.MAX_VALUE - 10;
		IFramePresentation f = SimpleDiagram.getFramePresentation(diagram);
		if(f != null){
			// The frame takes the largest value, and the swimlanes get the next value below it.
			f.setDepth(exceptionDepth --);
		}
		if(diagram.getDiagramType().equals("Activity Diagram") && !diagram.getDiagramType().equals("FlowChart Diagram") ){

			List ps = diagram.getPresentations(t -> t instanceof ISwimlanePresentation);

			if(ps.isEmpty()){
				return exceptionDepth;
			}
			// all swimlanes share the same depth
			int newDepth = exceptionDepth;
			ps.stream().forEach(sp -> {
				((ISwimlanePresentation)sp).setDepth(newDepth);
			});

			// Returns one below the shared swimlane depth. With a frame, that is frame
			// MAX_VALUE-10, swimlanes MAX_VALUE-11, return MAX_VALUE-12.
			return newDepth - 1;
		}
		return exceptionDepth;
	}

	/**
	 * Assigns depths below the current minimum depth of the diagram to the given presentations.<BR>
	 *
	 * @param targets targets of the depth assignment
	 * @param diagram Target diagram
	 */
	private void assignDepthBelowMin(List targets , UDiagram diagram) {
		int boundary = PresentationUtil.getMinDepth(diagram);

		for (int i = 0;i < targets.size(); i++) {
			IJomtPresentation presentation = (IJomtPresentation)targets.get(i);
			// read-only models keep their depth
			if (presentation.getModel() != null && presentation.getModel().isReadOnly()) {
				// A skipped element still uses up its index, so the assigned depths have a gap
				// where it sits.
				continue;
			}
			EntityStore.recordChange(presentation);
			// With a minimum of 0, the targets get -1, -2, -3 in list order, all below every
			// existing depth.
			presentation.setDepth(boundary - i - 1);
		}
	}

	/*
	 * moves elements one step backward.
	 */
	private void moveBackward(List targets, UDiagram diagram) {
		// Containers move back together with their contents. Sorting puts the greatest depth
		// first, the same order as diagramPresentations.
		addContainers(targets);
		sortByDepth(targets);

		List diagramPresentations = new ArrayList(
									diagram.getPresentations());
		// Normalised the same way as the targets, so indexOf finds each target in this list.
		addRelatedElements(diagramPresentations);
		sortByDepth(diagramPresentations);

		if (canShiftDepths(diagramPresentations)) {
			// swap depths with the neighbouring elements
			moveElementsUp(diagramPresentations, targets);
		} else {
			// the depth range is exhausted: reorder and reassign all depths
			List orderedTargets = shiftElementsUp(diagramPresentations, targets);
			reassignDepths(orderedTargets);
		}
	}

	/*
	 * moves elements one step forward.
	 */
	private void moveForward(List targets, UDiagram diagram) {
		// Sub elements move forward together with their container.
		addSubElements(targets);
		sortByDepth(targets);

		List diagramPresentations = new ArrayList(
									diagram.getPresentations());
		addRelatedElements(diagramPresentations);
		sortByDepth(diagramPresentations);

		if (canShiftDepths(diagramPresentations)) {
			moveElementsDown(diagramPresentations, targets);
		} else {
			List orderedTargets = shiftElementsDown(diagramPresentations, targets);
			reassignDepths(orderedTargets);
		}
	}

	private boolean canShiftDepths(List diagramPresentations) {
		// Pairwise swaps reuse existing depths. They are used only while min and max stay inside
		// these bounds and no mind map topic is present. Topics go through reassignDepths, which
		// reserves room for their descendants.
		if (PresentationUtil.getMinDepth(diagram) >= -2147482648 &&
			PresentationUtil.getMaxDepth(diagram) <= 2147483637) {

			for (Object p : diagramPresentations) {
				if (p instanceof IMMTopicPresentation) {
					return false;
				}
			}

			return true;
		} else {
			return false;
		}
	}

	/*
	 * swaps the depths of two presentations.
	 */
	private void swapDepths(IJomtPresentation lower, IJomtPresentation upper) {
		int lowerDepth = lower.getDepth();
		int upperDepth = upper.getDepth();

		// Both are recorded before changing, so the swap is one recorded change for the pair.
		EntityStore.recordChange(lower);
		EntityStore.recordChange(upper);

		lower.setDepth(upperDepth);
		upper.setDepth(lowerDepth);

		lower.notifyObservers(null);
		upper.notifyObservers(null);
	}

	private void moveElementsUp(List diagramPresentations, List targets) {
		// Targets are taken from greatest depth down so a block of adjacent targets moves as one.
		// For [A, T1, T2], T1 swaps with A, then T2 swaps with A, giving [T1, T2, A].
		for (Object element : targets) {
			int index = diagramPresentations.indexOf(element);
			int upperIndex = index - 1;

			// swap only with a neighbour that is not a target itself
			if (upperIndex >= 0 && !targets.contains(diagramPresentations.get(upperIndex))) {
				IJomtPresentation lower = (IJomtPresentation)diagramPresentations.get(upperIndex);
				IJomtPresentation upper = (IJomtPresentation)element;
				// Keeps the list order in step with the swapped depths so later indexOf calls see
				// the new positions.
				diagramPresentations.set(index, lower);
				diagramPresentations.set(upperIndex, upper);
				swapDepths(upper, lower);
			}
		}
	}

	private void moveElementsDown(List diagramPresentations, List targets) {
		// Goes from the smallest depth up, mirroring moveElementsUp, so adjacent targets move
		// together.
		for (int i = targets.size() - 1; i >= 0; --i) {
			Object element = targets.get(i);
			int index = diagramPresentations.indexOf(element);
			int lowerIndex = index + 1;
			if (lowerIndex < diagramPresentations.size()
				&& !targets.contains(diagramPresentations.get(lowerIndex))) { 	// swap only with a neighbour that is not a target itself

				IJomtPresentation lower = (IJomtPresentation)element;
				IJomtPresentation upper = (IJomtPresentation)diagramPresentations.get(lowerIndex);
				diagramPresentations.set(index, upper);
				diagramPresentations.set(lowerIndex, lower);
				swapDepths(lower, upper);
			}
		}
	}

	/*
	 * moves elements to the back.
	 */
	private void sendToBack(List targets, UDiagram diagram) {
		addContainers(targets);
		sortByDepth(targets);

		if (targets.isEmpty()) { return; }

		if (!canShiftDepthBy(targets, true)) {

			List otherElements = getOtherPresentations(targets, diagram);
			sortByDepth(otherElements);

			// The targets come first, so reassignDepths gives them the greatest depths.
			targets.addAll(otherElements);

			reassignDepths(targets);
		} else {

			// With max depth 50 and 3 targets, they get 53, 52, 51, which keeps their relative
			// order.
			int basePosition = PresentationUtil.getMaxDepth(diagram);
			int count = targets.size();

			for (int i = 0; i < count; ++i) {
				IJomtPresentation presentation =
								(IJomtPresentation)targets.get(i);
				EntityStore.recordChange(presentation);
				presentation.setDepth(basePosition + count - i);
				presentation.notifyObservers(null);
			}
		}
	}

	/*
	 * moves elements to the front.
	 */
	private void bringToFront(List targets, UDiagram diagram) {
		addSubElements(targets);
		sortByDepth(targets);

		if (targets.isEmpty()) { return; }

		if (!canShiftDepthBy(targets, false)) {

			List otherElements = getOtherPresentations(targets, diagram);
			sortByDepth(otherElements);

			// The other elements come first, so the targets receive the smallest depths.
			otherElements.addAll(targets);

			reassignDepths(otherElements);
		} else {

			// With min depth -5 and 3 targets, they get -6, -7, -8, which keeps their relative
			// order.
			int basePosition = PresentationUtil.getMinDepth(diagram);
			int count = targets.size();

			for (int i = 0; i < count; ++i) {
				IJomtPresentation presentation =
								(IJomtPresentation)targets.get(i);
				EntityStore.recordChange(presentation);
				presentation.setDepth(basePosition - 1 - i);
				presentation.notifyObservers(null);
			}
		}

	}

	/*
	 * Checks whether the targets can be placed behind the maximum depth
	 * or in front of the minimum depth without leaving the depth range.
	 */
	private boolean canShiftDepthBy(List targets, boolean direction/*true: to the back, false: to the front*/) {

		if (PresentationUtil.getMinDepth(diagram) >= -2147482648 &&
			PresentationUtil.getMaxDepth(diagram) <= 2147483637) {

			for (Object o : targets) {
				if (o instanceof IMMTopicPresentation) {
					return false;
				}
			}

			int count = targets.size();
			if (direction) {
				// The long cast keeps max + count from overflowing int before the comparison.
				if ((long)PresentationUtil.getMaxDepth(diagram) + count <= 2147483637L) {
					return true;
				} else {
					return false;
				}
			} else {
				 if ((long)PresentationUtil.getMinDepth(diagram) - count >= -2147482648L) {
					return true;
				 } else {
					 return false;
				 }
			}
		} else {
			return false;
		}
	}

	private void sortByDepth(List targets) {
		// targets are arranged in descending order of depth
		for (int i = 0; i < targets.size() - 1; i++) {
			for (int j = i; j < targets.size(); j++) {
				if (((IJomtPresentation) targets.get(i)).getDepth()
					< ((IJomtPresentation) targets.get(j)).getDepth()) {
					IJomtPresentation wk = (IJomtPresentation) targets.get(i);
					targets.set(i, (IJomtPresentation) targets.get(j));
					targets.set(j, wk);
				}
			}
		}
	}


	private List getOtherPresentations(List targets, UDiagram diagram) {
		List otherPresentations = new ArrayList(diagram.getPresentations());
		addRelatedElements(otherPresentations);
		// Removed after normalising, so mind map elements and interfaces match the target entries.
		otherPresentations.removeAll(targets);

		return otherPresentations;
	}

	/**
	 * Adds all containers of the targets.<BR>
	 *
	 * @param targets Target presentation group
	 */
	protected void addContainers(List targets) {

		// Iterates a copy because targets grows inside the loop.
		List currentTargets = new ArrayList(targets);
		for (Iterator iter = currentTargets.iterator(); iter.hasNext();) {

			IJomtPresentation contained = (IJomtPresentation)iter.next();

			IJomtPresentation container = contained.getContainer();
			// Climbing stops at a container that is already present. Its own ancestors are then
			// handled from its own entry.
			while (container != null && !targets.contains(container)) {
				targets.add(container);
				container = container.getContainer();
			}
		}
	}

	/**
	 * Recursively collects all sub elements of the container.<BR>
	 *
	 * @param c the container presentation
	 * @param hs the set receiving the result<BR>
	 */
	protected void collectSubElements(PresentationContainer c, HashSet hs){
		List subElements = c.getAllSubElements();
		for (int i = 0; i < subElements.size(); i++) {
			IJomtPresentation p = (IJomtPresentation)subElements.get(i);
			hs.add(p);
			if (p instanceof PresentationContainer) {
				collectSubElements((PresentationContainer)p,hs);
			}
		}
	}

	/**
	 * Adds all sub elements of the container presentations.
	 *
	 * @param presentations target presentations
	 */
	private void addSubElements(List presentations) {
		// The set keeps each sub element once, even when it is reached through several containers.
		HashSet hs = new HashSet();
		List currentTargets = new ArrayList(presentations);
		for (Iterator iter = currentTargets.iterator(); iter.hasNext();) {
			IJomtPresentation temp = (IJomtPresentation) iter.next();

			if (temp instanceof PresentationContainer) {
				collectSubElements((PresentationContainer)temp,hs);
			}
		}
		Iterator it = hs.iterator();
		while (it.hasNext()) {
			IJomtPresentation target = (IJomtPresentation) it.next();
			// don't add an element twice
			if (!presentations.contains(target)) {
				presentations.add(target);
			}
		}
	}

	/* Swaps each target with the element below it in the list. */
	private List shiftElementsDown(List elements, List targets) {
		// This only reorders the list. Depths are assigned afterwards by reassignDepths.
		for (int i = targets.size() - 1; i >= 0; --i) {
			Object o = targets.get(i);
			int index = elements.indexOf(o);
			int lowerIndex = index + 1;
			// swap only with a neighbour that is not a target itself

			if (lowerIndex < elements.size() && !targets.contains(elements.get(lowerIndex))) {
				elements.set(index, elements.get(lowerIndex));
				elements.set(lowerIndex, o);
			}
		}
		return elements;
	}

	/* Swaps each target with the element above it in the list. */
	private List shiftElementsUp(List elements, List targets) {
		for (Object o : targets) {
			int index = elements.indexOf(o);
			int upperIndex = index - 1;

			// swap only with a neighbour that is not a target itself

			if (upperIndex >= 0 && !targets.contains(elements.get(upperIndex))) {
				elements.set(index, elements.get(upperIndex));
				elements.set(upperIndex, o);
			}
		}
		return elements;
	}

	/**
	 * Re-assigns depths.<BR>
	 *
	 * @param orderedTargets targets in descending order of depth
	 */
	private void reassignDepths(List orderedTargets) {
		int baseline = computeBaseDepth(orderedTargets);
		for (int i = 0; i < orderedTargets.size(); ++i) {
			IJomtPresentation p = (IJomtPresentation)orderedTargets.get(i);
			if (p instanceof IMMTopicPresentation) {
				// leave room for the descendant levels of the topic
				baseline -= ((IMMTopicPresentation)p).getDeepestDescendantLevel() + 2;
			}
			EntityStore.recordChange(p);
			p.setDepth(baseline--);
			p.notifyObservers(null);
		}
	}

	/**
	 * Returns the top topic owning the mind map element.<BR>
	 *
	 * @param m mind map element
	 */
	private IMMTopicPresentation getOwningTopic(IMindMapElementPresentation m) {
		IMMTopicPresentation result = null;
		if (m instanceof IMMEdgePresentation) {
			result = ((IMMEdgePresentation)m).getParentTopic();
		} else if (m instanceof IMMTopicPresentation) {
			result = (IMMTopicPresentation) m;
		} else if (m instanceof IMMBoundaryPresentation) {
			result = ((IMMBoundaryPresentation)m).getTopic();
		}
		// Climbs to the top topic. The result is null if a parent is missing on the way.
		while(result != null && !result.isTop()){
			result = result.getParent();
		}
		return result;
	}

	/**
	 * Replaces mind map elements by their top topic and adds the partners
	 * of interface presentations.<BR>
	 *
	 * @param targets target presentation group
	 */
	private void addRelatedElements(List targets) {

		// frames, swimlanes and header cells are excluded from depth changes
		this.removeFramesAndSwimlanes(targets);

		// Iterates a copy because targets is modified in the loop.
		List currentTargets = new ArrayList(targets);
		for (Iterator iter = currentTargets.iterator(); iter.hasNext();) {
			Object temp = iter.next();
			// mind map

			if (temp instanceof IMindMapElementPresentation) {
				IMindMapElementPresentation
					m = (IMindMapElementPresentation) temp;
				IMMTopicPresentation
					t = getOwningTopic(m);
				if (t != null) {
					if (!targets.contains(t)) {
						targets.add(t);
					}
				}
				// A mind map element is replaced by its top topic. It is removed even when no
				// topic was found.
				if ( t != temp ){
					targets.remove(temp);
				}

			}

			// interface
			if(temp instanceof IClassifierPresentation &&
			   StereotypeUtil.isInterface(((IClassifierPresentation) temp).getModel())){

				IClassifierPresentation p = (IClassifierPresentation)temp;
				// The partners of an interface join the targets and move with it.
				Iterator pstra = p.getPartner().iterator();
				while(pstra.hasNext()){
					Object obj = pstra.next();
					if(!targets.contains(obj)){
						targets.add(obj);
					}
				}

			}
		}

	}

	/*
	 * removes frame, swimlane and header cell presentations from the targets.
	 */
	private void removeFramesAndSwimlanes(List targets) {
		// Iterates a copy because targets is modified in the loop.
		List currentTargets = new ArrayList(targets);
		for (Iterator iter = currentTargets.iterator(); iter.hasNext();) {
			Object temp = iter.next();
			if(temp instanceof IFramePresentation || temp instanceof ISwimlanePresentation
			   || temp instanceof HeaderCellPresentation
			   ){
				targets.remove(temp);
			}
		}
	}

	/**
	 * Computes the depth from which the targets are reassigned.<BR>
	 *
	 * @param targets target presentation group
	 */
	private int computeBaseDepth(List targets) {

		int baseline = -1;
		if (PresentationUtil.getMinDepth(diagram) >= -2147482648 &&
			PresentationUtil.getMaxDepth(diagram) <= 2147483637) {

			// Inside the bounds, depths restart from the value DepthUtil.getMaxDepth gives for the
			// list.
			baseline = DepthUtil.getMaxDepth(targets);
		} else { // depths are out of range: start again from the top
			// Out of bounds, the frame and swimlanes are reset first, and the list continues below
			// them.
			baseline = assignTopDepth();
		}
		return baseline;
	}
}
