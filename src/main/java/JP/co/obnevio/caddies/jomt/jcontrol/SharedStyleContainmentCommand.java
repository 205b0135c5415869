/*
 * Bundles containment presentations into shared group presentations on a diagram. execute splits
 * the containments into one list per parent. Before each list it detaches containments whose group
 * has a different bundled direction. A list with no group yet gets a new
 * ContainmentGroupPresentation placed at a computed bundled point; otherwise it joins the first
 * group it already touches, and that list's other groups are removed. Each containment added to a
 * group has its parent and child models checked, and containments left pointing to a parent other
 * than the child's namespace are removed. The first body color in a list is then copied to all its
 * members.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ContainmentGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IContainmentGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IContainmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationException;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.ColorValue;

public class SharedStyleContainmentCommand extends CreateContainmentCommand {
	
	/**
	 * Containment presentations to bundle; with sharedStyle set, groupByParent reads index 0, so
	 * the list must not be empty.
	 */
	private List containments = null;
	
	/**
	 * When true, every containment is re-parented under the first one's parent and all end up in a
	 * single group.
	 */
	private boolean sharedStyle = false;
	
	/**
	 * Group presentations created or reused by execute, each listed once.
	 */
	private List results = new ArrayList();

	public void setContainments(List containments) {
		this.containments = containments;
	}

    /**
     * Stores into the inherited diagram field, the diagram where new groups are added and emptied
     * groups removed.
     */
    @Override
    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

	public void setSharedStyle(boolean sharedStyle) {
		this.sharedStyle = sharedStyle;
	}

	@Override
	public void execute(){
		EntityStore doc = AppContext.projectManager.
			getCurrentProject().doc;
		try {
			try {
				// A transaction is opened here only when this command runs alone;
				// SharedStyleCommand passes false and holds its own.
				if (useTransaction) {
					doc.beginTransaction();			
				}
				// Each element of this iterator is the list of containments that share one parent.
				Iterator i = groupByParent();
				while (i.hasNext()){
				    // Runs before every parent list, so containments whose group has another
				    // bundled direction are already out of it when shared groups are looked up.
				    removeFromSharedGroups();
					List list = (List)i.next();
					List shared = collectSharedGroups(list);
					// No containment of this parent is grouped yet, so a new group is built for
					// the whole list.
					if (shared.size() == 0){
						IContainmentGroupPresentation pres = new ContainmentGroupPresentation();
						if (!results.contains(pres)) {
							results.add(pres);
						}
						// The group is placed on the diagram and given its direction before the
						// bundled point is computed, because computeBundledPoint takes that
						// direction.
						new SimpleDiagram(doc, diagram).addPresentation(pres, null);
						pres.setDepth(Integer.MAX_VALUE);
	                    pres.setBundledDirection(direction);
						doc.add(pres);
						pres.setBundledPoint(computeBundledPoint(list, pres.getBundledDirection()));
						for (int j = 0; j < list.size(); j++){
							addToGroup(pres, (IContainmentPresentation)list.get(j));
						}
					} else {
						// Reuses the first group found and adds the members it lacks; the bundled
						// point is recomputed only when the list's first element had to be added.
						IContainmentGroupPresentation pres =
							(IContainmentGroupPresentation)shared.get(0);
						if (!results.contains(pres)) {
							results.add(pres);
						}
						for (int j = 0; j < list.size(); j++){
	                        IContainmentPresentation p =
	                            (IContainmentPresentation)list.get(j);
	                        if (!pres.contains(p)){
	                            addToGroup(pres, p);
	                            if (j == 0) {
									pres.setBundledPoint(computeBundledPoint(list, pres.getBundledDirection()));
								}
	                        }
						}
						// Every other group touched by this parent's containments is removed,
						// leaving a single group for the parent.
						removeOthers(shared, pres);
					}
					// The first non-null body color in list order is applied to every member; when
					// none has one, colors stay as they are.
					applyBodyColor(list, findBodyColor(list));
				}
				if (useTransaction) {
					doc.commitTransaction();
				}
			} catch (BadTransactionException bte){
				ErrorReporter.showException(bte);
				if (useTransaction) {
					doc.abortTransaction();
				}
			} catch (UMLSemanticsException se){
				ErrorReporter.showError("uml", se.getMessage());
				if (useTransaction) {
					doc.abortTransaction();
				}
			} catch (IllegalModelTypeException ie){
				ErrorReporter.showException(ie);
				if (useTransaction) {
					doc.abortTransaction();
				}
			} catch (Exception others){
				if (useTransaction) {
					doc.abortTransaction();
				}
				throw others;
			} finally{
			}
		} catch (Exception e) {
			ErrorReporter.showException(e);
		}
	}

	public List getResults() {
		return this.results;
	}

	/**
	 * Returns the body color of the first containment that has one, or null when none does.
	 */
	private ColorValue findBodyColor(List list){
		for (Iterator i = list.iterator(); i.hasNext();){
			IContainmentPresentation pres = (IContainmentPresentation)i.next();
			if (StyleSupport.getBodyColor(pres) != null){
				return StyleSupport.getBodyColor(pres);
			}
		}

		return null;
	}

	private void applyBodyColor(List list, ColorValue color){
		if (color == null){
			return;
		}
		for (Iterator i = list.iterator(); i.hasNext();){
			IContainmentPresentation pres = (IContainmentPresentation)i.next();
			StyleSupport.setBodyColor(pres, color);
		}
	}

	private void addToGroup(IContainmentGroupPresentation pres,
							IContainmentPresentation con)
		throws PresentationException{
		// Both ends' models are run through ensureWellFormed before the containment joins the
		// group.
		con.getParentPresentation().getModel().ensureWellFormed();
		con.getChildPresentation().getModel().ensureWellFormed();
		pres.add(con);
		// After joining, containments of the child that name a parent other than the child's
		// namespace are removed.
		removeStaleClients(con.getChildPresentation().getModel());
	}

	/**
	 * With sharedStyle, one list keyed by the first parent's model is built, and each later
	 * containment gets that parent as source and its child's namespace set to the parent's model,
	 * so the model itself changes. Otherwise lists are keyed by parent presentation: containments
	 * A and C under P and B under Q give lists [A, C] and [B], visited in HashMap order, not input
	 * order.
	 */
	private Iterator groupByParent() {
		Map lines = new HashMap();
        if (sharedStyle) {
            // Every containment is moved under the parent of the first one
            IContainmentPresentation contain = (IContainmentPresentation) containments.get(0);
            IUPresentation parent = contain.getParentPresentation();
            List contains = new ArrayList();
            contains.add(contain);

            for (int i = 1; i < containments.size(); i++) {
                IContainmentPresentation con = (IContainmentPresentation) containments.get(i);
                contains.add(con);
                con.setSourcePresentation(parent);
                UModelElement child = con.getChildPresentation().getModel();
                ((SimpleModelElement) SimpleUmlUtil.getSimpleUml(child)).setNamespace((UNamespace) parent.getModel(), child);
            }
            lines.put(parent.getModel(), contains);
        } else {
            for (int i = 0; i < containments.size(); i++) {
                IContainmentPresentation pres = (IContainmentPresentation) containments.get(i);
                Object list = lines.get(pres.getParentPresentation());
                if (list == null) {
                    list = new ArrayList();
                    ((List) list).add(pres);
                    lines.put(pres.getParentPresentation(), list);
                } else {
                    ((List) list).add(pres);
                }
            }
        }
		return lines.values().iterator();
	}

	/**
	 * Distinct groups of the list's shared containments, in first-seen order; an empty result
	 * means the parent needs a new group.
	 */
	private List collectSharedGroups(List list){
		List groups = new ArrayList();
		for (int i = 0; i < list.size(); i++){
			IContainmentPresentation pres = (IContainmentPresentation)list.get(i);
			if (pres.isShared()){
				IContainmentGroupPresentation rel = pres.getSharedGroup();
				if (!groups.contains(rel) && rel instanceof IContainmentGroupPresentation){
					groups.add(rel);
				}
			}
		}

		return groups;
	}

	/**
	 * For each presentation of the model, examines containment clients in which that presentation
	 * is the child and removes those whose parent model is not the model's current namespace. The
	 * clients are copied to an array first, so removals do not disturb the iteration.
	 */
	private void removeStaleClients(UModelElement model) {
		Iterator i = model.getPresentations().iterator();
		while (i.hasNext()) {
			IUPresentation p = (IUPresentation) i.next();
			Object[] clients = p.getClients().toArray();
			for (int j = 0; j < clients.length; ++j) {
				Object o = clients[j];
				if (!(o instanceof IContainmentPresentation)) {
					continue;
				}
				IContainmentPresentation c = (IContainmentPresentation) o;
				if (c.getChildPresentation() != p) {
					continue;
				}
				UModelElement parent = c.getParentPresentation().getModel();
				UNamespace namespace = p.getModel().getNamespace();
				if (parent == namespace) {
					continue;
				}
				c.remove();
			}
		}
	}

    /**
     * Works on the containments list, or, when that is empty and no diagram is set, on the view's
     * selected containments, taking the view's diagram as well. A shared containment whose group
     * has another bundled direction leaves it, and a group left with at most one member is emptied
     * and removed from the diagram.
     */
    private void removeFromSharedGroups() {
        List list = new ArrayList();
        if (containments != null && !containments.isEmpty()) {
            list.addAll(containments);
        } else if ((diagram == null) && (AppContext.applicationContext != null)) {
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            if (view != null) {
                diagram = view.getDiagram();
                Object[] holders = view.getSelectedHolders();
                for (int i = 0; i < holders.length; i++) {
                    PresentationHolder holder = (PresentationHolder)holders[i];
                    IUPresentation pres = holder.getPresentation();
                    if (pres instanceof IContainmentPresentation) {
                        list.add(pres);
                    }
                }
            }
        }
        JomtEntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        for (Iterator ite = list.iterator(); ite.hasNext();) {
            Object obj = ite.next();
            if (obj instanceof IContainmentPresentation) {
                IContainmentPresentation presentation = (IContainmentPresentation) obj;
                if (!presentation.isShared()) {
                    continue;
                }
                IContainmentGroupPresentation group = presentation.getSharedGroup();
                if (this.direction == group.getBundledDirection()) {
                    continue;
                }
                group.remove(presentation);
                if (group.getElements().size() <= 1) {
                    List presentations = group.getElements();
                    for (int i = 0; i < presentations.size(); i++) {
                        group.remove((IContainmentPresentation)presentations.get(i));
                    }
                    new SimpleDiagram(doc, diagram).removePresentation(group);
                }
            } else if (obj instanceof IContainmentPresentation) {
                IContainmentPresentation presentation = (IContainmentPresentation) obj;
                if (!presentation.isShared()) {
                    continue;
                }
                IContainmentGroupPresentation group = presentation.getSharedGroup();
                if (this.direction == group.getBundledDirection()) {
                    continue;
                }
                group.remove(presentation);
                if (group.getElements().size() <= 1) {
                    List presentations = group.getElements();
                    for (int i = 0; i < presentations.size(); i++) {
                        group.remove((IContainmentPresentation) presentations.get(i));
                    }
                    new SimpleDiagram(doc, diagram).removePresentation(group);
                }
            }
        }
    }

    /**
     * Removes every group in the list except the one kept, compared by reference.
     */
    private void removeOthers(List<IUPresentation> removeds, IContainmentGroupPresentation except) {
        removeds.stream().filter(presentation -> presentation != except)
                .forEach(IUPresentation::remove);
    }

}
