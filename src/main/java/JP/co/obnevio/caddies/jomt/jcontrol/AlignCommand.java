/*
 * Base for commands that line up several selected diagram elements. execute takes the selection
 * from the current diagram view unless it was set beforehand, and it needs at least two alignable
 * targets. It then drops mind map elements, ports, pins, unmovable elements, frames and vertices
 * on frame lines, and runs alignPresentations inside a transaction. alignPresentations splits the
 * targets into one group per swimlane plus a group for the rest. For each non-empty group it calls
 * the subclass's alignItems, pulls the elements back inside the group's swimlane and lets labels
 * resize. selectedPresentations and diagram are the shared state that these steps read and replace
 * in turn.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMindMapElementPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPinPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PartitionUtil;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 整列処理の抽象スーパクラス。
 * 
 */
public abstract class AlignCommand extends BaseCommand {

    /**
     * Either preset by a caller before execute or filled from the current view; each filtering
     * step in execute replaces the array.
     */
    protected IUPresentation [] selectedPresentations = null;
    /**
     * execute sets this only when it takes the selection from the view; resizeLabels reads it to
     * skip mind map diagrams.
     */
    protected UDiagram diagram = null;

    @Override
    public void execute() {
        try {
            // A preset selection skips both the view lookup and the read-only check.
            if (selectedPresentations == null) {
                DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
                if (view == null) {
                    // ビュー非アクティブ時
                    return;
                }
                diagram = view.getDiagram();
                // ReadOnlyな図の場合は何もしない
                if (diagram.isReadOnly()) {
                    return;
                }
                selectedPresentations = view.getSelectedPresentations();
            }

            // The two-target minimum is checked on the selection as it stands before the removal
            // steps that follow.
            if (selectedPresentations == null
                    || selectedPresentations.length == 0
                    || getTargetCount() < 2) {
                return;
            }
            // Mind map elements and ports or pins are removed even if nothing is left, while the
            // next three steps keep the previous array when their filter would leave it empty.
            this.removeMindMapElements();
            this.removePortsAndPins();
            this.keepEditableTargets();
            this.removeFramePresentations();
            this.removeFrameVertices();

            // All moves run in one transaction, the caller's when one is open (MultiAlignCommand).
            // A BadTransactionException is shown and aborted; any other exception is aborted and
            // rethrown to the outer catch, which shows it.
            EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
            boolean isOne = !doc.isInTransaction();
            try {
                if (isOne) doc.beginTransaction();

                this.alignPresentations();

                if (isOne) doc.commitTransaction();
            } catch (BadTransactionException ex) {
                ErrorReporter.showException(ex);
                if (isOne) doc.abortTransaction();
            } catch (Exception ex) {
                if (isOne) doc.abortTransaction();
                throw ex;
            }
        } catch (Exception exc) {
            ErrorReporter.showException(exc);
        }
    }

    /**
     * 実際の整列処理を行う。
     */
    public void alignPresentations() {
        // Each group is handled on its own, so alignItems works out its reference position within
        // one swimlane only.
        List swimlanes = this.groupTargetsBySwimlane();

        for (Iterator i = swimlanes.iterator();
             i.hasNext();) {
            List targetItems = (List) i.next();
            // A group is empty when a swimlane holds no target, and such groups are skipped.
            if (targetItems != null && !targetItems.isEmpty()) {
                alignItems(targetItems);
                alignToSwimlanes(targetItems);
                this.resizeLabels(targetItems);
            }
        }
    }

    protected boolean isOnFrameLine(IStateVertexPresentation statePs) {
        return (statePs.isOnTopFrameLine()
                || statePs.isOnBottomFrameLine());
    }
    
    /**
     * 水泳レーンの境界に沿わせる。
     * 
     * @param items アラインメントの対象
     */
    private void alignToSwimlanes(final List items) {
        ISwimlanePresentation swimlane = null;
        // The swimlane of the first item stands for the whole group. A lane found through the
        // partition lookup with false bounds x, and one found with true bounds y.
        if (this.hasHorizontalSwimlane(items)) {
            swimlane =
                    this.getHorizontalSwimlane(
                            (IUPresentation) items.get(0));
            if (swimlane != null) {
                this.clampXToSwimlane(items, swimlane);
            }
        }
        if (this.hasVerticalSwimlane(items)) {
            swimlane =
                    this.getVerticalSwimlane(
                            (IUPresentation) items.get(0));
            if (swimlane != null) {
                this.clampYToSwimlane(items, swimlane);
            }
        }
    }
    
    private void clampXToSwimlane(
            final List items,
            final ISwimlanePresentation swimlane) {
        // x is bounded by the lane's location and width, and each rectangle other than an object
        // flow state is pulled inside it.
        Pnt2d loc = swimlane.getLocation();
        double left = loc.x;
        double right = loc.x + swimlane.getWidth();
        for (int i = 0; i < items.size(); i++) {
            IUPresentation pre =
                    (IUPresentation) items.get(i);
            if (pre instanceof IRectPresentation
                    && !(pre instanceof IObjectFlowStatePresentation)) {
                this.clampX(left, right, (IRectPresentation) pre);
            }
        }
    }

    private void clampYToSwimlane(
            final List items,
            final ISwimlanePresentation swimlane) {
        Pnt2d loc = swimlane.getLocation();
        double top = loc.y;
        // The y range takes its extent from getSpan rather than from a height.
        double bottom =
                loc.y + swimlane.getSpan();
        for (int i = 0; i < items.size(); i++) {
            IUPresentation pre =
                    (IUPresentation) items.get(i);
            if (pre instanceof IRectPresentation
                    && !(pre instanceof IObjectFlowStatePresentation)) {
                this.clampY(top, bottom, (IRectPresentation) pre);
            }
        }
    }

    private void clampY(
            final double top,
            final double bottom,
            final IRectPresentation pre) {
        Pnt2d loc = pre.getLocation();
        // Only one side is corrected. An element above the top is moved down to it; otherwise one
        // hanging below is moved up so its bottom meets the bottom. Example: top 0, bottom 100,
        // height 30 and y 90 give y 70. An element taller than the range ends with its top above
        // top.
        if (loc.y < top) {
            loc.y = top;
            pre.setLocation(loc);
        } else if (loc.y + pre.getHeight() > bottom) {
            loc.y = bottom - pre.getHeight();
            pre.setLocation(loc);
        }
    }

    private void clampX(
            final double left,
            final double right,
            final IRectPresentation pre) {
        Pnt2d loc = pre.getLocation();
        // Same rule along x: the left edge is checked first, otherwise the right edge, with the
        // width as extent.
        if (loc.x < left) {
            loc.x = left;
            pre.setLocation(loc);
        } else if (loc.x + pre.getWidth() > right) {
            loc.x = right - pre.getWidth();
            pre.setLocation(loc);
        }
    }

    /**
     * Presentationのラベルのリサイズ。
     * 
     * @param targets Presentation
     */
    private void resizeLabels(final List targets) {
        // Labels are not resized on mind map diagrams.
        if (this.diagram instanceof UMindMapDiagram) {
            return;
        }
        for (int i = 0; i < targets.size(); i++) {
            IUPresentation pre =
                    (IUPresentation) targets.get(i);
            if (pre instanceof ILabelPresentation) {
                ILabelPresentation label = (ILabelPresentation) pre;
                label.resize();
            }
        }
    }

    /**
     * Presentationをアラインメントする。
     * 
     * @param items アラインメントの対象
     */
    protected abstract void alignItems(List items);

    /**
     * 水泳レーンが存在するか。
     * 
     * @param items アライメントの対象要素
     * @return 水泳レーンが存在するならtrue
     */
    protected boolean hasHorizontalSwimlane(final List items) {
        // Returns true as soon as one rectangle has a partition found with false; items that are
        // not rectangles are not checked.
        for (Iterator i = items.iterator(); i.hasNext();) {
            Object node = i.next();
            if (node instanceof IRectPresentation) {
                IRectPresentation pre = (IRectPresentation) node;
                if (this.getHorizontalSwimlane(pre) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean hasVerticalSwimlane(final List items) {
        for (Iterator i = items.iterator(); i.hasNext();) {
            Object node = i.next();
            if (node instanceof IRectPresentation) {
                IRectPresentation pre = (IRectPresentation) node;
                if (this.getVerticalSwimlane(pre) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * アライメント対象の要素数を返す。
     * 
     * @return 対象の要素数
     */
    public int getTargetCount() {
        return this.getTargets().size();
    }

    /**
     * アライメントの対象要素を取得する。
     * 
     * @return アライメントの対象要素
     */
    public List getTargets() {
        // Keeps the source order and skips anything that is not a presentation or not alignable.
        List targets = new ArrayList();
        List contents = this.getSourceContents();
        if (contents != null) {
            for (int i = 0; i < contents.size(); i++) {
                Object cp = contents.get(i);
                if (!(cp instanceof IUPresentation) ||
                        !this.isAlignable((IUPresentation) cp)) {
                    continue;
                }
                
                // A classifier shown as an interface icon is skipped when any of its partners is
                // already in the list, so whichever of them comes earlier is kept.
                if (cp instanceof IClassifierPresentation) {
                	if (this.containsPartner(targets, (IClassifierPresentation)cp)) {
                		continue;
                	}
                }  

                targets.add(cp);
                
               
            }
        }
        return targets;
    }
    
    private boolean containsPartner(final List targets, final IClassifierPresentation pr) {
    	if(pr.isInterfaceAndInIconStatus()) {
    		for (Object element : pr.getPartner()) {
    			if(targets.contains(element)) {
    				return true;
    			}
    		}
    	}
    	return false;
    }
    
    /**
     * 処理対象を取得する。選択要素が水泳レーン1つの場合はその内容を返す。
     * 
     * @return 処理対象のList
     */
    private List getSourceContents() {
        List contents = null;
        Object evtSource = null;
        // A lone selected swimlane is replaced by the elements it contains, so aligning inside one
        // lane needs only the lane selected.
        if (this.selectedPresentations.length == 1
                && this.selectedPresentations[0] instanceof ISwimlanePresentation) {
            contents =
                    ((ISwimlanePresentation) this.selectedPresentations[0]).getContents();
        } else {
            contents = Arrays.asList(this.selectedPresentations);
        }
        return contents;
    }

    /**
     * 指定した要素がアライメントの対象要素か判定する。
     * 
     * @param pre 判定する要素
     * @return アライメントの対象要素ならtrue
     */
    protected boolean isAlignable(final IUPresentation pre) {
        // Rectangles count except activations, classifier roles, IMessageCLPresentation, swimlanes
        // and ports; every line counts; anything else does not.
        if (pre instanceof IRectPresentation) {
            IRectPresentation rp = (IRectPresentation) pre;
            if (rp instanceof IActivationPresentation
                    || rp instanceof IClassifierRolePresentation
                    || rp instanceof IMessageCLPresentation
                    || rp instanceof ISwimlanePresentation
                    || rp instanceof IPortPresentation) {
                return false;
            }
            return true;
        }
        if (pre instanceof ILinePresentation) {
            return true;
        }
        return false;
    }

    /**
     * Hook that subclasses call after moving an item; it does nothing here.
     */
    protected void afterAlign(final IUPresentation item) {
    }

    private void keepEditableTargets() {
        // An empty result keeps the current array. toArray stores into a UPresentation array, so
        // each kept element must be a UPresentation instance or an ArrayStoreException is thrown.
        List elements = filterMovable(Arrays.asList(selectedPresentations));
        int size = elements.size();
        if (size > 0) {
            selectedPresentations =
                    (IUPresentation [])
                    elements.toArray(new UPresentation[size]);
        }
    }

    private void removeFrameVertices() {
        List items = new ArrayList(Arrays.asList(selectedPresentations));
        // Removes state vertices that sit on the top or bottom frame line.
        items.removeIf(o -> {
            return (
                    o instanceof IStateVertexPresentation
                            && isOnFrameLine(
                                    (IStateVertexPresentation) o));
        });
        int length = items.size();
        if (length > 0) {
            selectedPresentations =
                    (IUPresentation [])
                    items.toArray(new UPresentation[length]);
        }
    }

    private void removeFramePresentations() {
        List items = this.excludeFrames(Arrays.asList(
                this.selectedPresentations));
        int length = items.size();
        if (length > 0) {
            this.selectedPresentations =
                    (IUPresentation [])
                    items.toArray(new UPresentation[length]);
        }
    }

    private List excludeFrames(final List items) {
        List result = new ArrayList();
        for (Iterator i = items.iterator(); i.hasNext();) {
            IJomtPresentation item = (IJomtPresentation) i.next();
            if (!(item instanceof IFramePresentation)) {
                result.add(item);
            }
        }
        return result;
    }
    
    protected List filterMovable(final List targets) {
        List result = new ArrayList();
        for (Iterator i = targets.iterator(); i.hasNext();) {
            IJomtPresentation ps = (IJomtPresentation) i.next();
            // A state vertex is kept only when its model is a UStateVertex whose container is null
            // or is among the model elements collected from the project root; that collection is
            // rebuilt for each vertex.
            if (ps instanceof IStateVertexPresentation) {
                Collection assembly = 
                    ModelUtil.collectModelElements(
                            AppContext.projectManager.getCurrentProject().doc.getRoot());
                UModelElement model =
                        ((IStateVertexPresentation) ps).getModel();
                if (model instanceof UStateVertex) {
                    UStateVertex sv = (UStateVertex) model;
                    if (sv.getContainer() != null
                            && !assembly.contains(sv.getContainer())) {
                        continue;
                    }
                    result.add(ps);
                }
            } else if (ps instanceof IRectPresentation) {
                if (ps.getContainer() == null) {
                    result.add(ps);
                }
            } else if (ps instanceof ILinePresentation) {
                result.add(ps);
            }
        }
        return result;
    }
    
    protected ISwimlanePresentation getHorizontalSwimlane(
    		final IUPresentation pr) {
    	// Only activity diagrams are searched; the lane is the partition's first presentation, and
    	// null is returned when the element has no partition.
    	if(pr != null && pr.getDiagram() instanceof UActivityDiagram) {
    		UPartition part = PartitionUtil.getMyPartition(
    				(UActivityDiagram) pr.getDiagram(), pr.getModel(), false);
    		if(part != null) {
    			return (ISwimlanePresentation) part.getPresentations().get(0);
    		}
    	}
    	return null;
    }
    
    protected ISwimlanePresentation getVerticalSwimlane(
    		final IUPresentation pr) {
    	if(pr != null && pr.getDiagram() instanceof UActivityDiagram) {
    		UPartition part = PartitionUtil.getMyPartition(
    				(UActivityDiagram) pr.getDiagram(), pr.getModel(), true);
    		if(part != null) {
    			return (ISwimlanePresentation) part.getPresentations().get(0);
    		}
    	}
    	return null;
    }

    protected List groupTargetsBySwimlane() {
        List swimlanes = new ArrayList();
        List targets = this.getTargets();
        // Grouping happens only when some target lies in a swimlane of the kinds this command
        // checks, and only on an activity diagram.
        if (this.hasHorizontalSwimlane(targets)
                || this.hasVerticalSwimlane(targets)) {
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            UDiagram diag = view.getDiagram();
            if (diag instanceof UActivityDiagram) {
                UActivityDiagram activity =
                        (UActivityDiagram) diag;
                for (Iterator swi = this.getSwimlanes(activity).iterator();
                        swi.hasNext();) {
                    ISwimlanePresentation swimlane =
                            (ISwimlanePresentation) swi.next();
                    // Removing each group from targets means an element in several lanes joins
                    // only the first of them, and whatever is left after all lanes forms the last
                    // group. Example: targets A, B, C with A in lane 1 and B in lane 2 give [A],
                    // [B], [C].
                    List group = this.intersect(swimlane.getContents(), targets);
                    swimlanes.add(group);
                    targets.removeAll(group);
                }
                swimlanes.add(targets);
            } else {
                swimlanes.add(targets);
            }
        } else {
            swimlanes.add(targets);
        }
        return swimlanes;
    }

    protected List getSwimlanes(final UActivityDiagram diagram) {
        return PartitionUtil.getSwimlanePs(
                diagram);
    }

    /**
     * The result keeps the order of targets, not of original.
     */
    private List intersect(final List original, final List targets) {
        List result = new ArrayList();
        for (Iterator i = targets.iterator(); i.hasNext();) {
            Object obj = i.next();
            if (original.contains(obj)) {
                result.add(obj);
            }
        }
        return result;
    }

    private void removePortsAndPins() {
        List elements = new ArrayList(
                Arrays.asList(this.selectedPresentations));
        // Removal is by value from the copy, while the loop reads the original array.
        for (int i = 0; i < this.selectedPresentations.length; i++) {
            if (this.selectedPresentations[i] instanceof IPortPresentation
                    || this.selectedPresentations[i] instanceof IPinPresentation) {
                elements.remove(this.selectedPresentations[i]);
            }
        }

        this.selectedPresentations = (IUPresentation [])
                elements.toArray(new UPresentation[0]);
    }

    private void removeMindMapElements() {
        List elements = this.excludeMindMapElements(
                Arrays.asList(this.selectedPresentations));
        int size = elements.size();
        this.selectedPresentations = (IUPresentation [])
                elements.toArray(new UPresentation[size]);
    }

    protected List excludeMindMapElements(final List elements) {
        List items = new ArrayList();
        for (Iterator ite = elements.iterator(); ite.hasNext();) {
            IUPresentation element = (IUPresentation) ite.next();
            if (!(element instanceof IMindMapElementPresentation)) {
                items.add(element);
            }
        }
        return items;
    }
    /**
     * 引数に与えられたアイテム(ノード)をベクトルの分移動する。
     * 
     * @param item 対象
     * @param vec Vec2d
     */
    protected void moveBy(final IJomtPresentation item, final Vec2d vec) {
        // Labels attached to a port are moved by adding the vector to their local movement instead
        // of by move. Example: a local movement of (5, 0) plus (0, 10) becomes (5, 10).
        if (this.isPortLabel(item)) {
            double x = item.getLocalMovement().x + vec.x;
            double y = item.getLocalMovement().y + vec.y;
            item.setLocalMovement(new Vec2d(x, y));
        } else {
            item.move(vec);
        }
    }

    /**
     * True only for a label whose composite parent is a port.
     */
    protected boolean isPortLabel(final IJomtPresentation item) {
        if (item instanceof ILabelPresentation) {
            ILabelPresentation label = (ILabelPresentation) item;
            if (label.getCompositeParent() instanceof IPortPresentation) {
                return true;
            }
        }
        return false;
    }
}
