/*
 * Shared frame for commands that align diagram presentations: execute takes the selection from the
 * current view, or a preset array, stops when there is no view or the diagram is read-only, and
 * needs at least two alignable targets. It then filters the working array, dropping mind map
 * elements, ports and pins, nested presentations, frames and state vertices on frame lines, and
 * runs alignGroups inside a transaction on the project's EntityStore. alignGroups splits targets
 * by activity-diagram swimlane, lets the subclass's alignMembers place each group, clamps members
 * back inside their lanes and resizes labels. The presentations and diagram fields carry this
 * state between the steps.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IImagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMindMapElementPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPinPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PartitionUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.jomt.jmodel.RectPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
* 整列コマンドの抽象型です。
*/
public abstract class AlignCommand extends BaseCommand {
    
	/** 作業用 */
	protected IUPresentation[] presentations = null;
	/**
	 * presentations holds the working selection and is replaced by each filter step; diagram is
	 * set only when execute reads the selection from the view, and isAlignable and resizeLabels
	 * read it.
	 */
	protected UDiagram diagram = null;
    
	
	/**
	* コンストラクタ
	*/
	public AlignCommand() {
	}
	
	/**
	* コマンドを実行します。
	*/
	@Override
	public void execute() {
		try {
            // A selection set beforehand is used as is; otherwise the current view supplies it,
            // and the command stops if there is no view or its diagram is read-only.
            if (presentations == null) {
                //アクティブなダイアグラムを取得し、選択されている
                //プレゼンテーションを取得する
                DiagramView viewDiagram = AppContext.applicationContext.getCurrentDiagramView();
                if (viewDiagram == null) {
                    return;
                }

                //ダイアグラムが読み込み専用の場合は処理しない。
                diagram = viewDiagram.getDiagram();
                if (diagram.isReadOnly()) {
                    return;
                }
                presentations = viewDiagram.getSelectedPresentations();
            }
			// At least two alignable targets are required; this count is taken before the filter
			// steps below, which run in this order and each replace presentations.
			if( presentations != null && presentations.length != 0 && size2() >= 2 ){
				dropMindMapElements();
				dropPortsAndPins();
				narrowToTopLevel();
				dropFrames();
				dropStateVertices();
				
				EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
				// start transaction
				boolean isOne = !doc.isInTransaction();
				try {
					if ( isOne ) {
                        doc.beginTransaction();
					}
					// do job
					alignGroups();
					// end transaction
					if ( isOne ) {
                        doc.endTransaction();
					}
				} catch ( BadTransactionException b ) {
					// A bad transaction is reported and rolled back but not rethrown; any other
					// exception is rolled back and rethrown to the outer catch, which reports it.
					ErrorReporter.showException(b);
					if ( isOne ) {
                        doc.abortTransaction();
					}
				} catch ( Exception e ) {
					if ( isOne ) {
						doc.abortTransaction();
					}
					throw e;
				}
			}
		} catch ( Exception e ) {
			ErrorReporter.showException(e);
		}
	}

	public void alignGroups() {
		// Each group is placed by the subclass, pulled back into its swimlane, then its labels are
		// resized; empty groups from buildAlignGroups are skipped.
		List groups = buildAlignGroups();
		for (Iterator i = groups.iterator(); i.hasNext();) {
			List group = (List) i.next();
			if (group == null || group.isEmpty()) {
				continue;
			}
			alignMembers(group);
			alignToSwimlanes(group);
			resizeLabels(group);
		}

	}

	protected boolean isOnFrameLine(IStateVertexPresentation presentation) {
		return presentation.isOnTopFrameLine()
				|| presentation.isOnBottomFrameLine();
	}

	private void alignToSwimlanes(List group) {
		// The swimlane comes from the group's first member only; the primary swimlane clamps x,
		// the alt swimlane clamps y, and object flow states are never clamped.
		if (hasSwimlane(group)) {
			ISwimlanePresentation swlpres = findSwimlane((IUPresentation) group
					.get(0));
			if (swlpres != null) {
				clampXToSwimlane(group, swlpres);
			}
		}
		if (hasAltSwimlane(group)) {
			ISwimlanePresentation swlpres = findAltSwimlane((IUPresentation) group
					.get(0));
			if (swlpres != null) {
				clampYToSwimlane(group, swlpres);
			}
		}
	}

	private void clampXToSwimlane(List group, ISwimlanePresentation swimlane) {
		double left = swimlane.getLocation().x;
		double right = swimlane.getLocation().x + swimlane.getWidth();
		for (int i = 0; i < group.size(); i++) {
			IUPresentation pres = (IUPresentation) group.get(i);
			if (pres instanceof IRectPresentation
					&& !(pres instanceof IObjectFlowStatePresentation)) {
				clampX(left, right, (IRectPresentation) pres);
			}
		}
	}

	private void clampYToSwimlane(List group, ISwimlanePresentation swimlane) {
		double top = swimlane.getLocation().y;
		// The alt swimlane's vertical extent runs from its y to y plus its span.
		double bottom = swimlane.getLocation().y + swimlane.getSpan();
		for (int i = 0; i < group.size(); i++) {
			IUPresentation pres = (IUPresentation) group.get(i);
			if (pres instanceof IRectPresentation
					&& !(pres instanceof IObjectFlowStatePresentation)) {
				clampY(top, bottom, (IRectPresentation) pres);
			}
		}
	}

	private void clampY(double top, double bottom, IRectPresentation pres) {
		Pnt2d loc = pres.getLocation();
		// A member above the lane moves to its top, and one overflowing the bottom moves up to end
		// at it: top 100, bottom 300, height 50, y 280 gives y 250. A member taller than the lane
		// and not above it ends with its top above the lane.
		if (loc.y < top) {
			loc.y = top;
			pres.setLocation(loc);
		} else if (loc.y + pres.getHeight() > bottom) {
			loc.y = bottom - pres.getHeight();
			pres.setLocation(loc);
		}
	}

	/**
	 * Same rule as clampY, using the left and right edges and the width.
	 */
	private void clampX(double left, double right, IRectPresentation pres) {

		Pnt2d loc = pres.getLocation();
		if (loc.x < left) {
			loc.x = left;
			pres.setLocation(loc);
		} else if (loc.x + pres.getWidth() > right) {
			loc.x = right - pres.getWidth();
			pres.setLocation(loc);
		}
	}

	private void resizeLabels(List group) {
		// Mind map diagrams keep their labels' sizes; elsewhere each label presentation in the
		// group is resized after alignment.
		if (diagram instanceof UMindMapDiagram) {
			return;
		}
		for (int i = 0; i < group.size(); i++) {
			Object o = group.get(i);
			if (o instanceof ILabelPresentation) {
				ILabelPresentation jPre = (ILabelPresentation) o;
				jPre.resize();
			}
		}
	}

	/**
	 * Subclasses place the group's members; each group holds only targets from getTargets.
	 */
	protected abstract void alignMembers(List group);

	/**
	 * True when any rectangle member belongs to a partition found with flag false; hasAltSwimlane
	 * does the same with flag true.
	 */
	protected boolean hasSwimlane(List group) {
		for (Iterator i = group.iterator(); i.hasNext();) {
			Object o = i.next();
			if (o instanceof IRectPresentation
					&& findSwimlane((IRectPresentation) o) != null) {
				return true;
			}
		}
		return false;
	}

	protected boolean hasAltSwimlane(List group) {
		for (Iterator i = group.iterator(); i.hasNext();) {
			Object o = i.next();
			if (o instanceof IRectPresentation
					&& findAltSwimlane((IRectPresentation) o) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	* プレゼンテーションの数を返します。
	* 
	* @return プレゼンテーションの数
	*/
    public int size2() {
        // Counts targets after the alignable and interface-partner filters, not the raw selection
        // size.
        return getTargets().size();
    }
    
    public List getTargets() {
        // A single selected swimlane stands for its contents, so selecting one lane aligns what
        // lies inside it.
        List targets = new ArrayList();
        List contents = getContents2();
        if (contents != null) {
            for (int i = 0; i < contents.size(); i++) {
                Object ob = contents.get(i);
                if (ob instanceof IUPresentation
                        && isAlignable((IUPresentation) ob)) {
                    // An interface in icon status is skipped when one of its partners is already a
                    // target, so the pair counts once; whichever comes first in the contents is
                    // kept.
                    if (ob instanceof IClassifierPresentation
                            && hasInterfacePartnerIn(targets,
                                    (IClassifierPresentation) ob)) {
                        continue;
                    }
                    targets.add(ob);
                }
            }
        }
        
        return targets;
    }
    
    private boolean hasInterfacePartnerIn(List others,
            IClassifierPresentation jPre) {
        if (jPre.isInterfaceAndInIconStatus()) {
            for (Object partner : jPre.getPartner()) {
                if (others.contains(partner)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    private List getContents2() {
        List contents;
        if (presentations.length == 1
                && presentations[0] instanceof ISwimlanePresentation) {
            ISwimlanePresentation swlP = (ISwimlanePresentation) presentations[0];
            contents = swlP.getContents();
        } else {
            contents = Arrays.asList(presentations);
        }
        return contents;
    }
    
	protected boolean isAlignable(IUPresentation presentation) {
        
        // Rectangles qualify except activations, classifier roles, message CL, swimlanes and
        // ports; on timing diagrams only notes, images, text and presentations whose class is
        // exactly RectPresentation qualify. Lines always qualify, any other kind never.
        if (presentation instanceof IRectPresentation) {
            if (presentation instanceof IActivationPresentation
                    || presentation instanceof IClassifierRolePresentation
                    || presentation instanceof IMessageCLPresentation
                    || presentation instanceof ISwimlanePresentation
                    || presentation  instanceof IPortPresentation) {
                return false;
            } else if(diagram instanceof UTimingDiagram) {
                return (presentation instanceof INotePresentation 
                		|| presentation instanceof IImagePresentation
                		|| presentation instanceof ITextPresentation
                		|| Objects.equal(presentation.getClass(), RectPresentation.class));
            } else {
                return true;
            }
        } else if (presentation instanceof ILinePresentation) {
            return true;
        }
        return false;
	}

	/**
	 * Empty hook for subclasses; nothing in this class calls it.
	 */
	protected void adjustPresentation(IUPresentation presentation){
	}
	
	/**
	* リストに入っているプレゼンテーションのうち、トップレベルのプレゼンテーションのみ残します。
	*/
	private void narrowToTopLevel() {
		// If nothing is top-level the previous array is kept rather than an empty one; dropFrames
		// and dropStateVertices use the same rule, while dropPortsAndPins and dropMindMapElements
		// may leave it empty.
		List tops = selectTopLevel(Arrays.asList(presentations));
		int size = tops.size();
		if (size > 0)
			presentations = (IUPresentation[]) tops
					.toArray(new UPresentation[size]);
	}
	
	/**
	* リストに入っているプレゼンテーションのうち、フレーム枠にあるステートを除外します。
	*/
	private void dropStateVertices() {
        List topvs = new ArrayList(Arrays.asList(this.presentations));
        // Removes only state vertices lying on the top or bottom frame line.
        topvs.removeIf(ob -> {
            boolean state = (ob instanceof IStateVertexPresentation);
            if (!state) {
                return false;
            }
            boolean on = isOnFrameLine((IStateVertexPresentation) ob);
            if (on) {
                return true;
            }
            return false;
        });
        int size = topvs.size();
        if (size > 0)
            this.presentations = (IUPresentation[]) topvs
                    .toArray(new UPresentation[size]);
	}
	
	/**
     * リストに入っているプレゼンテーションのうち、フレームを除外します。
     */
    private void dropFrames() {
        List topvs = excludeFrames(Arrays.asList(presentations));
        int size = topvs.size();
        if (size > 0) {
            presentations = (IUPresentation[])
                    topvs.toArray(new UPresentation[size]);
        }
    }
    
    private List excludeFrames(List pres) {
        List stripped = new ArrayList();
        for (IJomtPresentation jPre : (List<IJomtPresentation>) pres) {
            if (!(jPre instanceof IFramePresentation)) {
                stripped.add(jPre);
            }
        }
        return stripped;
    }
	
    /**
     * リストに入っているプレゼンテーションのうち、
     * トップレベルのプレゼンテーションのみ選別します。
     */
    protected List selectTopLevel(List pres) {
        List topLevel = new ArrayList();
        // State vertices are kept when their model is a UStateVertex whose container is null or
        // appears among all model elements collected from the project root; rectangles when they
        // have no container; lines always. Any other kind is dropped.
        for (IJomtPresentation jPre : (List<IJomtPresentation>) pres) {
            if (jPre instanceof IStateVertexPresentation) {
                Collection members
                        = ModelUtil
                        .collectModelElements(AppContext.projectManager.getCurrentProject().doc.getRoot());
                UModelElement sv
                        = ((IStateVertexPresentation)jPre).getModel();
                if (!(sv instanceof UStateVertex)) {
                    continue;
                }
                UStateVertex ssv = (UStateVertex)sv;
                if (ssv.getContainer() == null
                        || members.contains(ssv.getContainer())) {
                    topLevel.add(jPre);
                }
            } else if (jPre instanceof IRectPresentation) {
                if (jPre.getContainer() == null) {
                    topLevel.add(jPre);
                }
            } else if (jPre instanceof ILinePresentation) {
                topLevel.add(jPre);
            }
        }
        return topLevel;
    }
	
	protected ISwimlanePresentation findSwimlane(IUPresentation base) {
		if (base == null)
			return null;
		// Only activity diagrams have swimlanes; the first presentation of the partition found for
		// the model is taken as the swimlane.
		if (!(base.getDiagram() instanceof UActivityDiagram)) {
			return null;
		}
		UActivityDiagram diagram = (UActivityDiagram) base.getDiagram();
		UPartition partition = PartitionUtil.getMyPartition(diagram, base.getModel(),
				false);
		if (partition != null) {
			return (ISwimlanePresentation) partition.getPresentations().get(0);
		}
		return null;
	}

	protected ISwimlanePresentation findAltSwimlane(IUPresentation base) {
		if (base == null)
			return null;
		// Same as findSwimlane, but the partition is looked up with flag true.
		if (!(base.getDiagram() instanceof UActivityDiagram)) {
			return null;
		}
		UActivityDiagram diagram = (UActivityDiagram) base.getDiagram();
		UPartition partition = PartitionUtil.getMyPartition(diagram, base.getModel(),
				true);
		if (partition != null) {
			return (ISwimlanePresentation) partition.getPresentations().get(0);
		}
		return null;
	}
    
    protected List buildAlignGroups() {
        List groups = new ArrayList();
        List targets = getTargets();
        // When no target lies in any swimlane, all targets form one group.
        if (!hasSwimlane(targets) && !hasAltSwimlane(targets)) {
            groups.add(targets);
            return groups;
        }
        DiagramView jDiagram = AppContext.applicationContext.getCurrentDiagramView();
        UDiagram diagram = jDiagram.getDiagram();
        if (diagram instanceof UActivityDiagram) {
            // Each lane's group holds the targets inside it, in target order, and these are
            // removed from targets so a presentation joins only the first lane holding it; what
            // remains forms the last group, which may be empty.
            List swimlanes = getSwimlanes((UActivityDiagram) diagram);
            for (Iterator i = swimlanes.iterator(); i.hasNext();) {
                ISwimlanePresentation swlPre = (ISwimlanePresentation) i
                        .next();
                List group = swlPre.getContents();
                group = intersect(group, targets);
                groups.add(group);
                targets.removeAll(group);
            }
            groups.add(targets);
        } else {
            groups.add(targets);
        }
        return groups;
    }
    
    protected List getSwimlanes(UActivityDiagram diagram) {
        return PartitionUtil.getSwimlanePs(diagram);
    }
    
    private List intersect(List col1, List col2) {
        List intersect = new ArrayList();
        // Keeps col2's elements and order, testing membership in col1 with contains.
        for (Iterator i = col2.iterator(); i.hasNext();) {
            Object c = i.next();
            if (col1.contains(c)) {
                intersect.add(c);
            }
        }
        return intersect;
    }
	
	/**
	* リストに入っているプレゼンテーションのうち、ポートとピンを除外します。
	*/
	private void dropPortsAndPins() {
		List vvs = new ArrayList(Arrays.asList(presentations));
		// Ports and pins are removed by equality, and the result replaces presentations even when
		// empty.
		for (int i = 0; i < presentations.length; i++) {
			if (presentations[i] instanceof IPortPresentation
					|| presentations[i] instanceof IPinPresentation) {
				vvs.remove(presentations[i]);
			}
		}
		presentations = (IUPresentation[]) vvs
				.toArray(new UPresentation[0]);
	}
	
	/**
	 * リストに入っているプレゼンテーションのうち、マインドマップ関連を除外します。
	 */
	private void dropMindMapElements() {
        // Mind map elements are removed and the result always replaces presentations.
        List topvs = excludeMindMapElements(Arrays.asList(presentations));
        int size = topvs.size();
        presentations = (IUPresentation[])
                topvs.toArray(new UPresentation[topvs.size()]);
	}

    protected List excludeMindMapElements(List pres) {
        List stripped = new ArrayList();
        for (IUPresentation pre : (List<IUPresentation>) pres) {
            if (!(pre instanceof IMindMapElementPresentation)) {
                stripped.add(pre);
            }
        }
        return stripped;
    }
	
    protected void moveBy(IJomtPresentation p, Vec2d v) {
        // A label on a port moves by adding to its local movement instead of moving: local (5, 2)
        // moved by (10, 0) becomes (15, 2). Everything else uses move.
        if (isLabelOfPort(p)) {
            double x =
                    p.getLocalMovement().x
                    + v.x;
            double y =
                    p.getLocalMovement().y
                    + v.y;
            p.setLocalMovement(new Vec2d(x, y));
        } else {
            p.move(v);
        }
    }
    
    protected boolean isLabelOfPort(IJomtPresentation p) {
        if (p instanceof ILabelPresentation
                && ((ILabelPresentation)p).getCompositeParent()
                instanceof IPortPresentation) {
            return true;
        }
        return false;
    }
    
    protected Rectangle2d getRectOrBounds(IJomtPresentation p) {
        // Rect presentations give their rectangle; others give their bounds rectangle.
        return ((PresentationUtil.isRectPresentation(p))
            ? ((IRectPresentation)p).getRect()
            : p.getBoundsRect());
    }
}
