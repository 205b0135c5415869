/*
 * Keeps a diagram's on-screen element tree in step with that diagram's presentations. setDiagram
 * tears down any previous elements and calls initialize, which sizes a frame and a grid to the
 * union of the presentation bounds, builds one element per presentation through the createElement
 * dispatch and registers each element as an observer of its presentation. After that,
 * entityStoreChanged reacts to store edits: it adds elements for presentations added to this
 * diagram, removes those of removed presentations, recomputes the bounds, and when anything
 * relevant changed it reapplies depth order and notifies the bounds listeners. The frame, grid and
 * bounds fields are shared by almost every method, so initialize must have run before the bounds,
 * position, grid or observer methods are used.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.model.EntityEditUnit;
import JP.co.obnevio.caddies.golf.model.EntityStoreEvent;
import JP.co.obnevio.caddies.golf.model.EntityStoreListener;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.DataFlowUtil;
import JP.co.obnevio.caddies.jomt.jmodel.DepthUtil;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActivityParameterNodePresentaion;
import JP.co.obnevio.caddies.jomt.jmodel.IArtifactPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IChoicePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICompareTempRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IConnectorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IContainmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDecisionPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDeepHistoryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDurationConstraintPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IEntryPointPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IExitPointPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IExtendPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFinalStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IForkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IImagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IIncludePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInitialStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInputPinPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJoinPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJunctionPointPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMBoundaryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMergePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IModelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodeInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IOutputPinPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPolyLinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRequirementPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IShallowHistoryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISimpleStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateInvariantPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStubStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubactivityStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubmachineStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITemplateBindingPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITestCasePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITimeConstraintPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITransitionPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUsagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.BoundsUtil;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.stream.Collectors;

import javax.swing.undo.StateEditable;

import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jview.GridDiagramElement;

import unnamed.DiagramElement;
import unnamed.FrameElement;
import unnamed.GridElement;
import unnamed.GridSettings;

/**
 * Acts both as the container of the diagram's child elements and as the store listener that keeps
 * them current; the grid methods it offers read from the single GridElement created in initialize.
 */
public class DiagramViewElement extends AbstractDiagramElement implements EntityStoreListener,
        GridDiagramElement {
    /**
     * Shared by all instances and read at each add or removal to decide whether an element is
     * registered as, or unregistered from being, an observer of its presentation.
     */
    public static boolean observerEnabled = true;
    private static Map cache = new HashMap();
    /**
     * Bounds listeners in registration order; fireBoundsChanged calls them in that order.
     */
    private List boundsListeners = new ArrayList();
    /**
     * Created in initialize and null before that; hasFrame tests it, while getX, getY, getWidth,
     * getHeight, updateBounds and update dereference it without a check.
     */
    private FrameElement frame = null;
    /**
     * Union of the presentations' bounds as computed by BoundsUtil; both the frame and the grid
     * rectangles are set from it, and intersects returns false while it is null.
     */
    private Rectangle2d bounds = null;
    private GridElement grid = null;
    /**
     * Set from outside through setDiagramViewInfo and only handed back by getDiagramViewInfo.
     */
    private DiagramViewInfo viewInfo = null;
    private boolean updatingFlag = false;
    /**
     * Read together with editMode when an element is created, so a change affects only elements
     * created afterwards, not those already shown.
     */
    protected boolean visible = true;
    protected boolean editMode;
    private int counter = 0;
    protected UDiagram diagram;
    /**
     * Scratch list reused by addPresentationElement to pass one presentation at a time to
     * updateBounds without allocating a new list.
     */
    protected List pending = new ArrayList(1);
    /**
     * One event object is reused for every notification from entityStoreChanged; setDiagram
     * replaces it when a new diagram is loaded.
     */
    private BoundsEvent boundsEvent = new BoundsEvent(this);

    /**
     * The teardown runs only when a frame exists, which means a diagram was loaded before; on the
     * first call it goes straight to assigning and initializing. The grid is left in place and
     * reused, because initialize creates a grid only when none exists.
     */
    public void setDiagram(UDiagram diagram) {
        if (frame != null) {
            frame.detach();
            removeElement(frame);
            // A copy is walked because removeElement changes the live element list; iterating it
            // directly would shift indices and skip elements.
            List oldElms = new ArrayList(getAllElements());
            for (int i = 0; i < oldElms.size(); i++) {
                Object o = oldElms.get(i);
                if (o instanceof AbstractDiagramElement) {
                    AbstractDiagramElement oldElm = (AbstractDiagramElement) o;
                    // The holder is read first so the presentation is at hand for unregistering
                    // the observer once the element is detached and removed.
                    PresentationHolder uo = (PresentationHolder) oldElm.getUserObject();
                    oldElm.detach();
                    removeElement(oldElm);
                    // Elements with no holder or an empty holder are still detached and removed;
                    // only the observer step is skipped for them.
                    if (observerEnabled && uo != null && uo.getPresentation() != null) {
                        uo.getPresentation().deleteObserver(oldElm);
                    }
                }
            }
        }
        // A fresh event object is made for the new diagram before initialize rebuilds the
        // elements.
        boundsEvent = new BoundsEvent(this);
        assignDiagram(diagram);
        initialize();
    }

    /**
     * True once initialize has run at least once.
     */
    public boolean hasFrame(){
        return frame != null;
    }

    /**
     * Only stores the reference; nothing is rebuilt, so callers must follow it with initialize, as
     * setDiagram does.
     */
    public void assignDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    @Override
    public void prepare(){
    }

    @Override
    public void release(){
    }

    /**
     * Two kinds of work happen per edit unit. Type 1 edits on presentations of this diagram are
     * collected, without duplicates, into newPends, and a later type 2 edit on the same target in
     * the same event drops it again. Separately, isRelevant is run on every unit and is where adds
     * (type 0) and removals (type 2) actually change the element tree. For example, a type 1 edit
     * and then a type 2 edit on presentation P leave newPends empty, yet the type 2 unit still
     * removes P's elements and sets refresh if any were found.
     */
    @Override
    public void entityStoreChanged(EntityStoreEvent event) {
        EntityEditUnit[] entityEditUnit = event.getEntityEditUnit();
        List newPends = new ArrayList();
        boolean refresh = false;
        if (entityEditUnit != null) {
            for (int i = 0; i < entityEditUnit.length; i++) {
                StateEditable target = null;
                if (entityEditUnit[i].getEditType() == 1) {
                    target = entityEditUnit[i].getTarget();
                    if ((target instanceof IUPresentation) && ((IUPresentation) target).getDiagram() == this.diagram) {
                        if (!newPends.contains(target)) {
                            newPends.add(target);
                        }
                    }
                }else if(entityEditUnit[i].getEditType() == 2){
                    target = entityEditUnit[i].getTarget();
                    if (newPends.contains(target)) {
                        newPends.remove(target);
                    }
                }
                // Equivalent to refresh |= isRelevant(...); isRelevant is called for every unit,
                // even once refresh is true, so its add and remove side effects are never skipped.
                refresh |= isRelevant(entityEditUnit[i]) ? true : refresh;
            }
        }

        // Recomputed from the full presentation list on every event, relevant or not; this also
        // replaces any single-presentation bounds left by addPresentationElement. The diagram must
        // already be assigned here.
        updateBounds(this.diagram.getPresentations());

        // Depth order and listeners are touched only when a presentation of this diagram was
        // edited or a unit was relevant; a store event about other diagrams only refreshes the
        // bounds.
        if (!newPends.isEmpty() || refresh) {
            refreshDepthOrder();
            fireBoundsChanged(this.boundsEvent);
        }
    }

    /**
     * Maps edit type 0 to an add, 2 to a removal and 1 to true only when the diagram itself is the
     * target; any other type gives false. The add and remove branches change the element tree as a
     * side effect.
     */
    private boolean isRelevant(EntityEditUnit curEntityEditUnit) {
        boolean ret = false;
        if(curEntityEditUnit.getEditType() == 0){
            ret = handleAddedUnit(curEntityEditUnit);
        }else if(curEntityEditUnit.getEditType() == 2){
            ret = handleRemovedUnit(curEntityEditUnit);
        }else if(curEntityEditUnit.getEditType() == 1){
            ret = curEntityEditUnit.getTarget() == diagram;
        }
        return ret;
    }

    /**
     * True only when at least one element was found for the removed presentation and taken out.
     */
    private boolean handleRemovedUnit(EntityEditUnit unit) {
        StateEditable presentation = unit.getTarget();
        if (presentation instanceof IUPresentation) {
            return removeElementsFor((IUPresentation) presentation);
        }
        return false;
    }

    /**
     * Only presentations whose diagram is this very diagram, compared by identity, are taken. The
     * result is true for such a presentation even when createElement yields no element for it, for
     * instance an image without data.
     */
    private boolean handleAddedUnit(EntityEditUnit unit) {
        StateEditable presentation = unit.getTarget();
        if (presentation instanceof IUPresentation) {
            IUPresentation pre = (IUPresentation) presentation;
            if (pre.getDiagram() == diagram) {
                addPresentation(pre);
                // Relies on the static application context being set; the active current view is
                // flagged so the new element gets painted.
                AppContext.applicationContext.notifyModelAdded(pre.getModel());
                DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
                if (view != null && view.isActive()) {
                    view.setRepaintRequired(true);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Overridable hook used for store adds; it asks for the bounds to be filled in at once.
     */
    protected void addPresentation(IUPresentation presentation) {
        addPresentationElement(presentation, true);
    }

    /**
     * When createElement returns null nothing else happens: no observer is registered and no
     * element is added. loadPresentations passes fill as false because it computes the bounds once
     * for the whole list after its loop.
     */
    private void addPresentationElement(IUPresentation presentation, boolean fill) {
        AbstractDiagramElement createRet = createElement(presentation);
        if (createRet == null) {
            return;
        }
        if (observerEnabled) {
            presentation.addObserver(createRet);
        }

        addElement(createRet);

        if (!fill) {
            return;
        }
        // pending holds only this presentation here, so the frame and grid rectangles become this
        // presentation's own bounds until the next updateBounds call with the full list, such as
        // the one in entityStoreChanged. The entry is removed right away so the shared list stays
        // empty between calls.
        pending.add(presentation);
        updateBounds(pending);
        pending.remove(presentation);
    }

    /**
     * Picks the element class by instanceof tests in order, so a presentation matching several
     * interfaces takes the first branch; nested tests put the more specific type first (connector
     * and ER relationship before plain association, ER subtype before generalization, polyline
     * before line). Unknown types and images without data give null, which callers treat as no
     * element. Several branches set editable to visible && editMode, so with editMode false every
     * such element starts read-only.
     */
    public AbstractDiagramElement createElement(IUPresentation pre) {
        AbstractDiagramElement ret = null;

        if (pre instanceof IClassifierPresentation) {
            ret = createClassifierElement((IClassifierPresentation) pre);
        } else if (pre instanceof IObjectClassPresentation) {
            ret = createObjectClassElement((IObjectClassPresentation) pre);
        } else if (pre instanceof IComponentInstancePresentation) {
            ret = createComponentInstanceElement((IComponentInstancePresentation) pre);
        } else if (pre instanceof INodeInstancePresentation) {
            ret = createNodeInstanceElement((INodeInstancePresentation) pre);
        } else if (pre instanceof IPackagePresentation) {
            ret = createPackageElement((IPackagePresentation) pre);
        } else if (pre instanceof ITemplateBindingPresentation) {
            ret = new TemplateBindingElement((ITemplateBindingPresentation) pre);
        } else if (pre instanceof IAssociationPresentation) {
            if (pre instanceof IConnectorPresentation) {
                ret = createConnectorElement((IConnectorPresentation) pre);
            } else if (pre instanceof IERRelationshipPresentation) {
                ret = new ERRelationshipElement((IERRelationshipPresentation) pre);
            } else {
                ret = new AssociationElement((IAssociationPresentation) pre);
            }
            ret.setEditable(visible && editMode);
        } else if (pre instanceof IGeneralizationPresentation) {
            if (pre instanceof IERSubtypeRelationshipPresentation) {
                ret = new ERSubtypeElement((IERSubtypeRelationshipPresentation) pre);
            } else {
                ret = new GeneralizationElement((IGeneralizationPresentation) pre);
            }
            ret.setEditable(visible && editMode);
        } else if (pre instanceof IDependencyPresentation) {
            ret = createDependencyElement((IDependencyPresentation) pre);
            ret.setEditable(visible && editMode);
        } else if (pre instanceof INotePresentation) {
            ret = createNoteElement((INotePresentation) pre);
        } else if (pre instanceof IImagePresentation) {
            // An image presentation whose image holds no data produces no element at all, so it is
            // not observed and not drawn.
            if(((IImagePresentation)pre).getImage().getData() == null){
                return null;
            }
            ret = new ImageElement((IImagePresentation) pre);
        } else if (pre instanceof IExtendPresentation) {
            ret = new ExtendElement((IExtendPresentation) pre);
        } else if (pre instanceof IIncludePresentation) {
            ret = new IncludeElement((IIncludePresentation) pre);
        } else if (pre instanceof INoteAnchorPresentation) {
            ret = new NoteAnchorElement((INoteAnchorPresentation) pre);
        } else if (pre instanceof ITextPresentation) {
            ret = createTextElement((ITextPresentation) pre);
        } else if (pre instanceof IRectPresentation) {
            ret = createRectElement((IRectPresentation) pre);
        } else if (pre instanceof ITransitionPresentation) {
            ret = new TransitionElement((ITransitionPresentation) pre);
            ret.setEditable(visible && editMode);
            ret.setFlags(128);
        }else if(pre instanceof IMessagePresentation){
            ret = new MessageElement((IMessagePresentation)pre);
            ret.setEditable(visible && editMode);
            ret.setFlags(128);
        } else if (pre instanceof ILinkPresentation) {
            ret = new LinkElement((ILinkPresentation) pre);
        } else if (pre instanceof IObjectLinkPresentation) {
            ret = new ObjectLinkElement((IObjectLinkPresentation) pre);
        } else if (pre instanceof ILinePresentation) {
            if (pre instanceof IPolyLinePresentation) {
                ret = new PolyLineElement((IPolyLinePresentation) pre);
            } else {
                ret = new LineElement((ILinePresentation) pre);
            }
        } else if (pre instanceof IAssociationClassAnchorPresentation) {
            ret = new AssociationClassAnchorElement((IAssociationClassAnchorPresentation) pre);
            ret.setEditable(visible && editMode);
        } else if (pre instanceof IMMEdgePresentation) {
            ret = new MMEdgeElement((IMMEdgePresentation) pre);
        } else if (pre instanceof IMMLinkPresentation) {
            ret = new MMLinkElement((IMMLinkPresentation) pre);
        } else if (pre instanceof IContainmentPresentation) {
            ret = new ContainmentElement((IContainmentPresentation) pre);
        } else if(pre instanceof ITimeConstraintPresentation){
            ret = new TimeConstraintElement((ITimeConstraintPresentation)pre);
        } else if(pre instanceof IDurationConstraintPresentation){
            ret = new DurationConstraintElement((IDurationConstraintPresentation)pre);
        } else {
            return null;
        }

        // lay the element out once while it is editable, then restore its editable state
        if (!((ret instanceof MMEdgeElement) || (ret instanceof FrameElementBase))) {
            // The restore puts back whatever editable value the branch above chose, so forcing
            // true here affects only the layout pass and not the element's final editable state.
            boolean selected = ret.isEditable();
            ret.setEditable(true);
            ret.updateLayout();
            ret.setEditable(selected);
        }
        return ret;
    }

    /**
     * Usage is tested before the general dependency element because it is the more specific type.
     */
    private AbstractDiagramElement createDependencyElement(IDependencyPresentation pre) {
        AbstractDiagramElement ret = null;
        if(pre instanceof IUsagePresentation){
            ret = new UsageElement((IUsagePresentation)pre);
        }else{
            ret = new DependencyElement(pre);
        }
        return ret;
    }

    /**
     * Overridable hook so subclasses can supply their own note element; the editable and flag
     * setup here applies to the default one.
     */
    protected AbstractDiagramElement createNoteElement(INotePresentation pre) {
        AbstractDiagramElement ret = new NoteElement(pre);
        ret.setEditable(visible && editMode);
        ret.setFlags(64);
        return ret;
    }

    /**
     * Mind-map topics are tested before plain text and get the same value in both their extra
     * flags and their flags.
     */
    private AbstractDiagramElement createTextElement(ITextPresentation pre) {
        AbstractDiagramElement ret = null;
        if (pre instanceof IMMTopicPresentation) {
            ret = new MMTopicElement((IMMTopicPresentation) pre);
            ret.setEditable(visible && editMode);
            ret.setExtraFlags(64);
            ret.setFlags(64);

        } else {
            ret = new TextElement(pre);
            ret.setEditable(visible && editMode);
            ret.setFlags(64);
        }
        return ret;
    }

    /**
     * Ordered so that stub states are caught before simple states, and specific pseudostates and
     * sequence shapes before the style fallback at the end. Pseudostates such as initial, final,
     * junction and history use setDisplayed(visible) instead of an editable setting.
     */
    private AbstractDiagramElement createRectElement(IRectPresentation pre) {
        AbstractDiagramElement ret = null;
        if (pre instanceof IStubStatePresentation) {
            ret = createStubStateElement((IStubStatePresentation) pre);
        } else if (pre instanceof ISimpleStatePresentation) {
            ret = createSimpleStateElement((ISimpleStatePresentation) pre);
        } else if (pre instanceof ICompositeStatePresentation) {
            ret = createCompositeStateElement((ICompositeStatePresentation) pre);
        } else if (pre instanceof IInitialStatePresentation) {
            ret = new InitialStateElement(pre);
            ret.setDisplayed(visible);
        } else if (pre instanceof IEntryPointPresentation) {
            ret = new EntryPointElement((IEntryPointPresentation) pre);
            ret.setEditable(visible && editMode);
            ret.setFlags(128);
        } else if (pre instanceof IExitPointPresentation) {
            ret = new ExitPointElement((IExitPointPresentation) pre);
            ret.setEditable(visible && editMode);
            ret.setFlags(128);
        } else if (pre instanceof IFinalStatePresentation) {
            ret = new FinalStateElement(pre);
            ret.setDisplayed(visible);
        } else if (pre instanceof IJunctionPointPresentation) {
            ret = new JunctionPointElement(pre);
            ret.setDisplayed(visible);
        } else if (pre instanceof IChoicePresentation) {
            ret = new DecisionElement((IChoicePresentation) pre);
            ret.setDisplayed(visible);
        } else if (pre instanceof IShallowHistoryPresentation) {
            ret = new ShallowHistoryElement(pre);
            ret.setDisplayed(visible);
        } else if (pre instanceof IDeepHistoryPresentation) {
            ret = new DeepHistoryElement(pre);
            ret.setDisplayed(visible);
        } else if (pre instanceof IForkPresentation) {
            // Fork and join share one element class, as choice, merge and decision share
            // DecisionElement below.
            ret = new ForkJoinElement(pre);
            ret.setDisplayed(visible);
        } else if (pre instanceof IJoinPresentation) {
            ret = new ForkJoinElement(pre);
            ret.setDisplayed(visible);
        } else if (pre instanceof IMergePresentation) {
            ret = new DecisionElement((IMergePresentation) pre);
            ret.setDisplayed(visible);
        } else if (pre instanceof IDecisionPresentation) {
            ret = new DecisionElement((IDecisionPresentation) pre);
            ret.setDisplayed(visible);
        } else if (pre instanceof ISwimlanePresentation) {
            ret = new SwimlaneElement(pre);
            ret.setEditable(visible && editMode);
            ret.setFlags(128);
            // The header is added to the view at once, before the main element is returned to the
            // caller; it is not registered as an observer here and gets no layout pass in
            // createElement.
            SwimlaneHeaderElement headerElm = new SwimlaneHeaderElement((ISwimlanePresentation) pre);
            addElement(headerElm);
        } else if (pre instanceof IClassifierRolePresentation) {
            ret = new ClassifierRoleElement((IClassifierRolePresentation) pre);
            ret.setEditable(visible && editMode);
            ret.setFlags(128);
            ClassifierRoleHeaderElement headerElm = new ClassifierRoleHeaderElement((IClassifierRolePresentation) pre);
            addElement(headerElm);
        } else if (pre instanceof IObjectPresentation) {
            ret = new ObjectElement((IObjectPresentation) pre);
            ret.setEditable(visible && editMode);
            ret.setFlags(128);
        } else if (pre instanceof IActivationPresentation) {
            ret = new ActivationElement((IActivationPresentation) pre);
            ret.setEditable(visible && editMode);
            ret.setFlags(128);
        } else if (pre instanceof ITerminationPresentation) {
            ret = new TerminationElement(pre);
            ret.setEditable(visible && editMode);
            ret.setFlags(128);
        } else if (pre instanceof IMessageCLPresentation) {
            ret = new MessageCLElement((IMessageCLPresentation) pre);
            ret.setEditable(visible && editMode);
            ret.setFlags(128);
        } else if(pre instanceof ICombinedFragmentPresentation){
            // Combined fragments, state invariants, boundaries, frames, interaction uses and
            // compare rectangles get no editable setting here, keeping whatever their constructors
            // give.
            ret = new CombinedFragmentElement((ICombinedFragmentPresentation) pre);
        } else if(pre instanceof IStateInvariantPresentation){
            ret = new StateInvariantElement((IStateInvariantPresentation) pre);
        } else if (pre instanceof IMMBoundaryPresentation) {
            ret = new MMBoundaryElement((IMMBoundaryPresentation) pre);
        } else if (pre instanceof IFramePresentation) {
            ret = new FrameElementBase((IFramePresentation) pre);
        } else if(pre instanceof IInteractionUsePresentation){
            ret = new InteractionUseElement((IInteractionUsePresentation) pre);
        } else if (pre instanceof IPartPresentation) {
            ret = createPartElement((IPartPresentation) pre);
        } else if (pre instanceof IPortPresentation) {
            ret = createPortElement((IPortPresentation) pre);
        } else if (pre instanceof ICompareTempRectPresentation) {
            ret = new CompareTempRectElement((ICompareTempRectPresentation)pre);
        } else if ("oval".equals(StyleSupport.getRectTypeWithAuto(pre))) {
            ret = new OvalElement(pre);
        } else {
            ret = new RectElement(pre);
        }

        return ret;
    }

    /**
     * Overridable hook, like createPartElement below, for subclasses that need their own port
     * element.
     */
    protected AbstractDiagramElement createPortElement(IPortPresentation pre) {
        AbstractDiagramElement ret =  new PortElement(pre);
        ret.setEditable(visible && editMode);
        ret.setFlags(128);
        return ret;
    }

    protected AbstractDiagramElement createPartElement(IPartPresentation pre) {
        AbstractDiagramElement ret = new PartElement(pre);
        ret.setEditable(visible && editMode);
        ret.setFlags(128);
        return ret;
    }

    /**
     * For subactivity states DataFlowUtil decides whether a process box element is used instead of
     * the subactivity element.
     */
    private AbstractDiagramElement createCompositeStateElement(ICompositeStatePresentation pre) {
        AbstractDiagramElement ret = null;
        if (pre instanceof ISubactivityStatePresentation) {
            if(DataFlowUtil.isProcessBox(pre)){
                ret = new ProcessBoxElement(pre);

            }else{
                ret = new SubactivityStateElement((ISubactivityStatePresentation) pre);
            }
            ret.setEditable(visible && editMode);
            ret.setFlags(128);
        } else if (pre instanceof ISubmachineStatePresentation) {
            ret = new SubmachineStateElement((ISubmachineStatePresentation) pre);
            ret.setEditable(visible && editMode);
            ret.setFlags(128);
        } else {
            ret = new CompositeStateElement(pre);
            ret.setEditable(visible && editMode);
            ret.setFlags(128);
        }
        return ret;
    }

    /**
     * For object flow states the model kind is checked before the pin interfaces, so a pin whose
     * model is a classifier in state or an object flow reference gets one of those elements rather
     * than a pin element.
     */
    protected AbstractDiagramElement createSimpleStateElement(ISimpleStatePresentation pre) {
        AbstractDiagramElement ret = null;
        if (pre instanceof IActionStatePresentation) {//actionState
            ret = new ActionStateElement((IActionStatePresentation) pre);
            ret.setEditable(visible && editMode);
            ret.setFlags(128);
        }else if(pre instanceof IActivityParameterNodePresentaion){
            ret = new ActivityParameterNodeElement((IActivityParameterNodePresentaion) pre);
            ret.setEditable(visible && editMode);
            ret.setFlags(128);
        }else if(pre instanceof IObjectFlowStatePresentation){//objectFlowState
            // pre.getModel() is passed straight to ModelKindUtil, so how a null model is handled
            // is up to those checks.
            UModelElement model = pre.getModel();
            if(ModelKindUtil.isClassifierInStateType(model)) {//classifierInState
                ret = new ObjectFlowElement((IObjectFlowStatePresentation) pre);
                ret.setEditable(visible && editMode);
                ret.setFlags(128);
            }else if(ModelKindUtil.isObjectFlowRef(model)) {
                ret = new ObjectFlowRefElement((IObjectFlowStatePresentation) pre);
                ret.setEditable(visible && editMode);
                ret.setFlags(128);
            }else if(pre instanceof IOutputPinPresentation){
                ret = new OutputPinElement((IOutputPinPresentation) pre);
                ret.setEditable(visible && editMode);
                ret.setFlags(128);
            }else if(pre instanceof IInputPinPresentation){
                ret = new InputPinElement((IInputPinPresentation) pre);
                ret.setEditable(visible && editMode);
                ret.setFlags(128);
            }else {
                ret = new ObjectFlowStateElement((IObjectFlowStatePresentation) pre);
                ret.setEditable(visible && editMode);
                ret.setFlags(128);
            }
        } else {
            ret = new SimpleStateElement(pre);
            ret.setEditable(visible && editMode);
            ret.setFlags(128);
        }
        return ret;
    }

    private AbstractDiagramElement createStubStateElement(IStubStatePresentation pre) {
        AbstractDiagramElement ret = new StubStateElement(pre);
        ret.setEditable(visible && editMode);
        ret.setFlags(128);
        return ret;
    }

    /**
     * Model and subsystem are tested before the general package element because they are the more
     * specific types.
     */
    private AbstractDiagramElement createPackageElement(IPackagePresentation pre) {
        AbstractDiagramElement ret = null;
        if (pre instanceof IModelPresentation) {
            ret = new ModelElement((IModelPresentation) pre);
            ret.setEditable(visible && editMode);
            ret.setFlags(128);
        } else if (pre instanceof ISubsystemPresentation) {
            ret = new SubsystemElement((ISubsystemPresentation) pre);
            ret.setEditable(visible && editMode);
            ret.setFlags(128);
        } else {
            ret = new PackageElement(pre);
            ret.setEditable(visible && editMode);
            ret.setFlags(128);
        }
        return ret;
    }

    private AbstractDiagramElement createNodeInstanceElement(INodeInstancePresentation pre) {
        AbstractDiagramElement ret = new NodeInstanceElement(pre);
        ret.setEditable(visible && editMode);
        ret.setFlags(128);
        return ret;
    }

    private AbstractDiagramElement createComponentInstanceElement(IComponentInstancePresentation pre) {
        AbstractDiagramElement ret = new ComponentInstanceElement(pre);
        ret.setEditable(visible && editMode);
        ret.setFlags(128);
        return ret;
    }

    private AbstractDiagramElement createObjectClassElement(IObjectClassPresentation pre) {
        AbstractDiagramElement ret = new ObjectClassElement(pre);
        ret.setEditable(visible && editMode);
        ret.setFlags(128);
        return ret;
    }

    /**
     * Overridable hook. A use case whose model carries exactly the stereotype string "business"
     * gets the constructor variant with true; a null model or any other stereotype string gets the
     * plain one.
     */
    protected AbstractDiagramElement createClassifierElement(IClassifierPresentation pre) {
        AbstractDiagramElement ret = null;

        if (pre instanceof IUseCasePresentation) {
            UModelElement ue = pre.getModel();
            if(ue!=null&&"business".equals(ue.getStereotypeString())){
                ret = new UseCaseElement((IUseCasePresentation) pre,true);
            }else {
                ret = new UseCaseElement((IUseCasePresentation) pre);
            }
            ret.setEditable(visible && editMode);
            ret.setFlags(128);

        } else if (pre instanceof IArtifactPresentation) {
            ret = new ArtifactElement((IArtifactPresentation) pre);
            ret.setEditable(visible && editMode);
            ret.setFlags(128);
        } else if (pre instanceof IComponentPresentation) {
            ret = new ComponentElement((IComponentPresentation) pre);
            ret.setEditable(visible && editMode);
            ret.setFlags(128);
        } else if (pre instanceof INodePresentation) {
            ret = new NodeElement(pre);
            ret.setEditable(visible && editMode);
            ret.setFlags(128);
        } else if (pre instanceof IAssociationClassPresentation) {
            ret = new AssociationClassElement((IAssociationClassPresentation) pre);
            ret.setEditable(visible && editMode);
            ret.setFlags(128);
        } else if (pre instanceof IEREntityPresentation) {
            ret = new EREntityElement((IEREntityPresentation) pre);
            ret.setEditable(visible && editMode);
            ret.setFlags(128);
        }else if(pre instanceof IRequirementPresentation){
            ret=new RequirementElement( (IRequirementPresentation ) pre);
            ret.setEditable(visible && editMode);
            ret.setFlags(128);
        }else if(pre instanceof ITestCasePresentation){
            ret=new TestCaseElement( (ITestCasePresentation ) pre);
            ret.setEditable(visible && editMode);
            ret.setFlags(128);
        } else {
            ret = new ClassifierElement(pre);
            ret.setEditable(visible && editMode);
            ret.setFlags(128);
        }
        return ret;
    }

    /**
     * Editable state is not set here; the association branch of createElement sets it after this
     * returns.
     */
    protected AbstractDiagramElement createConnectorElement(IConnectorPresentation pre) {
        return new ConnectorElement(pre);
    }

    /**
     * Matching is by presentation identity, and several elements can belong to one presentation,
     * so each is detached, removed and unregistered. Returns true when at least one element was
     * found.
     */
    private boolean removeElementsFor(IUPresentation presentation) {
        List oldElms = findElements(presentation); //presentation->element
        if (oldElms != null && !oldElms.isEmpty()) {
            for (Iterator iter = oldElms.iterator(); iter.hasNext();) {
                AbstractDiagramElement oldElm = (AbstractDiagramElement) iter.next();
                oldElm.detach();
                removeElement(oldElm);
                if (observerEnabled) {
                    presentation.deleteObserver(oldElm);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Removes the frame and grid from the view, then cuts the links between each element and its
     * presentation in both directions. The elements themselves stay in the element list, and
     * elements whose holder is already empty are skipped.
     */
    public void dispose() {
        if (frame != null) {
            frame.detach();
            removeElement(frame);
        }

        if (grid != null) {
            grid.detach();
            removeElement(grid);
        }

        List elements = getAllElements();
        for (int i = 0; i < elements.size(); i++) {
            DiagramElement element = (DiagramElement) elements.get(i);
            if (element instanceof AbstractDiagramElement) {
                PresentationHolder uo = (PresentationHolder) element.getUserObject();
                if (uo != null && uo.getPresentation() != null) {
                    IUPresentation pre = uo.getPresentation();
                    if (observerEnabled) {
                        // Elements are cast to Observer here, matching the way
                        // addPresentationElement registered them.
                        pre.deleteObserver((Observer) element);
                    }
                    // Clearing both the holder's presentation and the element's user object leaves
                    // nothing in the element that points back to the model.
                    uo.setPresentation((IUPresentation) null);
                    element.setUserObject((Object) null);
                }
            }
        }
    }

    /**
     * Matches by identity against each diagram element's PresentationHolder. Every
     * AbstractDiagramElement reached here is expected to carry one.
     */
    protected List findElements(IUPresentation presentation) {
        List ret = new ArrayList();
        List elements = getAllElements();
        for (int i = 0; i < elements.size(); i++) {
            DiagramElement element = (DiagramElement) elements.get(i);
            if (element instanceof AbstractDiagramElement) {
                PresentationHolder uo = (PresentationHolder) element.getUserObject();
                if (presentation == uo.getPresentation()) {
                    ret.add(element);
                }
            }
        }
        return ret;
    }

    /**
     * Requires the diagram to be assigned first. The frame spans the presentations' bounds, is
     * neither editable nor selectable and gets the largest possible depth; its visibility follows
     * the diagram frame preference when preferences exist. The grid is created only once per
     * instance and takes the frame's depth. Presentations are then loaded and depth order applied
     * to all elements.
     */
    public void initialize() {
        bounds = BoundsUtil.getBounds(diagram.getPresentations());
        frame = new FrameElement(bounds);
        frame.setKind((byte) 6);
        frame.setEditable(false);
        frame.setDepth(Integer.MAX_VALUE);
        frame.setSelectable(false);
        if(AppContext.preferences!=null){
            // This local shadows the visible field; only the frame's shown state changes here.
            boolean visible = AppContext.preferences.getBoolean("basic.diagram_frame_visibility");
            frame.setShown(visible);
        }
        addElement(frame);
        if (grid == null) {
            grid = new GridElement();
            grid.setGridSize(1);
            grid.setDepth(frame.getDepth());
            // Must come after bounds is set above, since the grid rectangle is copied from it.
            updateGridBounds();
            addElement(grid);
        }
        loadPresentations(diagram);
        refreshDepthOrder();
    }

    private void loadPresentations(UDiagram view) {
        List presentations = view.getPresentations();
        for (int i = 0; i < presentations.size(); i++) {
            IUPresentation presentation = (IUPresentation) presentations.get(i);
            // presentations that belong to neither a diagram nor a model are dropped
            if (presentation.getDiagram() == null && presentation.getModel() == null) {
                view.removePresentation(presentation);
                // Steps back so the entry that moves into this index is not skipped. The diagram
                // replaces its list on removal, so the list is read again.
                presentations = view.getPresentations();
                i--;
            } else {
                // Bounds are not filled per presentation here; the single updateBounds call after
                // the loop covers the whole list.
                addPresentationElement(presentation, false);
            }
        }
        // Read again from the diagram so presentations removed in the loop do not count toward the
        // bounds.
        updateBounds(view.getPresentations());
    }

    public void addBoundsListener(BoundsListener boundsSupport) {
        boundsListeners.add(boundsSupport);
    }

    public void removeBoundsListener(BoundsListener boundsSupport) {
        boundsListeners.remove(boundsSupport);
    }

    /**
     * Listeners run synchronously on the calling thread, in the order they were added, all with
     * the same event object.
     */
    public synchronized void fireBoundsChanged(BoundsEvent event) {
        for (int i = 0; i < boundsListeners.size(); i++) {
            BoundsListener listener = (BoundsListener) boundsListeners.get(i);
            listener.boundsChanged(event);
        }
    }

    /**
     * Observer callback that ignores its arguments and re-reads the frame visibility preference;
     * it needs initialize to have created the frame.
     */
    @Override
    public void update(Observable o, Object arg) {
        if(AppContext.preferences!=null){
            boolean visible = AppContext.preferences.getBoolean("basic.diagram_frame_visibility");
            frame.setShown(visible);
        }
    }

    /**
     * Position and size come from the frame, so these four getters need initialize to have run.
     */
    public double getX() {
        return frame.getLeft();
    }

    public double getY() {
        return frame.getTop();
    }

    public double getWidth() {
        return frame.getRectWidth();
    }

    public double getHeight() {
        return frame.getRectHeight();
    }

    /**
     * An empty list leaves the current bounds and frame untouched, but the grid is still set to
     * the current bounds.
     */
    public void updateBounds(List presentations) {
        if (presentations.size() > 0) {
            bounds = BoundsUtil.getBounds(presentations);
            frame.setRect(bounds);
        }
        updateGridBounds();
    }

    /**
     * The grid is shown only when a current view exists and its canvas context is in grid mode;
     * with no current view it is hidden.
     */
    public void updateGridMode() {
        boolean visible = false;
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (view != null) {
            visible = view.getCanvas().getContext().isGridMode();
        }
        grid.setShown(visible);
    }

    public void updateGridBounds() {
        grid.setRect(bounds);
    }

    /**
     * Like setVisible, this affects only elements created afterwards; existing elements keep their
     * editable state.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Sets editable on every existing child element to the flag directly, overriding the visible
     * && editMode value they got when created.
     */
    public void setUpdatingFlag(boolean flag) {
        updatingFlag = flag;
        List elements = getAllElements();
        for (int i = 0; i < elements.size(); i++) {
            DiagramElement element = (DiagramElement) elements.get(i);
            if (element instanceof AbstractDiagramElement) {
                ((AbstractDiagramElement) element).setEditable(flag);
            }
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public DiagramElement getFrame() {
        return frame;
    }

    /**
     * A temporary frame built on the current bounds supplies the intersection test. An empty query
     * rectangle counts as intersecting, and a null bounds gives false.
     */
    @Override
    public boolean intersects(Rectangle2d r) {
        if (bounds == null) {
            return false;
        }
        FrameElement frmElm = new FrameElement(bounds);
        if (!r.isEmpty() && !frmElm.intersects(r)) {
            return false;
        }
        return true;
    }

    public GridElement getGrid() {
        return grid;
    }

    /** @return 格子点の間隔と色。格子がまだ無ければ null */
    public GridSettings getGridSettings() {
        return grid != null ? grid.getSettings() : null;
    }

    /** @return この要素自身 (図全体の要素) */
    @Override
    public DiagramViewElement getViewElement() {
        return this;
    }

    /** @return この要素を表示している図エディタの図とカメラ。無ければ null */
    @Override
    public DiagramViewInfo getDiagramViewInfo() {
        return viewInfo;
    }

    /** @param viewInfo この要素を表示している図エディタの図とカメラ */
    public void setDiagramViewInfo(DiagramViewInfo viewInfo) {
        this.viewInfo = viewInfo;
    }

    public Rectangle2d getBounds() {
        return bounds;
    }

    @Override
    protected List getDiagramElements() {
        // Only direct children are looked at, filtered to AbstractDiagramElement; nested elements
        // are not collected.
        List ret = new ArrayList();
        for (int i = 0; i < getChildren().size(); i++) {
            DiagramElement element = (DiagramElement) getChildren().get(i);
            if (element instanceof AbstractDiagramElement) {
                ret.add(element);
            }
        }
        return ret;
    }

    @Override
    public void updateElement(DiagramElement element) {
        super.updateElement(element);
    }

    /**
     * Elements stored before the given one in the inherited elements list count as below it. If
     * the element is not in the list, indexOf returns -1, the loop does not run and the list is
     * empty.
     */
    public List getDepthElementsBelow(DepthElement depthElement) {
        List list = new ArrayList();
        int topDepth = elements.indexOf(depthElement);

        for (int i = 0;i< topDepth;i++){
            Object o = elements.get(i);
            if(o instanceof DepthElement){
                list.add((DepthElement)o);
            }
        }

        return list;
    }

    /**
     * Same position rule as getDepthElementsBelow, but swimlane elements are skipped and only
     * rectangle presentations taken from the element holders are returned.
     */
    public List getRectPresentationsBelow(DepthElement depthElement) {
        List list = new ArrayList();
        int topDepth = elements.indexOf(depthElement);

        for (int i = 0;i< topDepth;i++){
            Object o = elements.get(i);
            if(o instanceof DiagramElement
                    && !(o instanceof SwimlaneElement)){
                PresentationHolder uo = (PresentationHolder)((DiagramElement)o).getUserObject();
                if(uo!=null){
                    IUPresentation p = uo.getPresentation();
                    if(p instanceof IRectPresentation){
                        list.add((IRectPresentation)p);
                    }
                }
            }
        }
        return list;
    }

    /**
     * A null list means no limit, so every depth element applies its depth. Otherwise only path
     * presentations in the list are passed to DepthUtil, and depth elements whose depth is at or
     * under the resulting maximum are applied; if that maximum is 7, elements at depth 5 or 7
     * apply and one at 9 does not.
     */
    public void updateDepthOrder(List rectPresentationsList) {
        // Entries that are not path presentations are filtered out before the cast, so the list
        // may hold other presentation types.
        int max = rectPresentationsList == null ? Integer.MAX_VALUE : DepthUtil.getMaxDepth((List<IPathPresentation>)
                rectPresentationsList.stream().filter(
                        presentation -> presentation instanceof IPathPresentation
                ).map(
                        presentation -> (IPathPresentation)presentation
                ).collect(Collectors.toList())
        );
        elements.stream()
                // depth要素のみ抽出
                .filter(element -> element instanceof DepthElement)
                // 最大深度が現在以下の要素のみ抽出
                .filter(element -> ((DepthElement)element).getDepth() <= max)
                // 抽出したpathに深度情報を適用
                .forEach(element -> ((DepthElement)element).applyDepth());
    }

    /**
     * Applies depth to every depth element, through the null case of updateDepthOrder.
     */
    private void refreshDepthOrder(){
        updateDepthOrder(null);
    }
}
