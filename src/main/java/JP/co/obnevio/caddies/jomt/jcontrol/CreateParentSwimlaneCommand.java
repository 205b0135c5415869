/*
 * Groups the selected swimlanes of an activity diagram under a new parent swimlane. execute reads
 * the current store and diagram view and keeps only the selected swimlane presentations. A
 * selection passes only when every lane shares orientation, level and super partition, or when a
 * single lane is below level 0. The lanes are sorted and the unselected lanes between the first
 * and last are added. A parent presentation spanning them is built, then one store transaction
 * splices it into the lane chain in place of the children, creates the super partition model,
 * realigns the lanes and commits. A UML-semantics, transaction or model-type error aborts the
 * transaction and is reported; any other exception is aborted, rethrown and reported by the outer
 * catch.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PartitionUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.SwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleActivityDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePartition;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import com.fenralia.judebiz.model.BizDiagramUtil;

import java.util.ArrayList;
import java.util.List;

public class CreateParentSwimlaneCommand extends CreateSwimlaneCommand {

    protected final double defaultOffset = 0.0;

    @Override
    public void execute() {
        try {
            Project project = AppContext.projectManager.getCurrentProject();
            EntityStore store = project.doc;
            // Without a document there is nothing to change, so the command ends without a
            // message.
            if (store == null) {
                return;
            }
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            UDiagram diagram = (view == null) ? null : view.getDiagram();
            if ((view == null) || (diagram == null)) {
                return;
            }

            // An empty selection ends the command silently; hasInvalidSelection only shows
            // messages for selections that are not empty.
            UPresentation[] presens = view.getSelectedPresentations();
            if (presens == null || presens.length == 0) {
                return;
            }

            // only the selected swimlanes are of interest
            List selectedPs = collectSwimlanes(presens);

            // An invalid selection has already been reported inside hasInvalidSelection, so
            // returning here is enough.
            if (hasInvalidSelection(selectedPs)) {
                return;
            }

            // The list is sorted in place, so selectedPs and selectedPs2 are the same list
            // instance.
            List selectedPs2 = sortSwimlanes(selectedPs);

            // include the lanes lying between the selected ones
            List selectedPs3 = collectLaneChain(selectedPs2);

            // The partitions keep the lane order, which createSuperPartition receives below.
            List parentPartitions = toPartitions(selectedPs3);

            // the new parent lane covers all child lanes
            ISwimlanePresentation firstP = (ISwimlanePresentation) selectedPs3.get(0);
            // The parent presentation is fully sized before the transaction starts, because its
            // geometry is derived only from the child lanes.
            ISwimlanePresentation parentSwimlaneP = new SwimlanePresentation();
            parentSwimlaneP.setDefaultColor();
            // The location is cloned, so the parent does not share the point object of the first
            // child, which is moved later in the transaction.
            parentSwimlaneP.setLocation((Pnt2d) firstP.getLocation().clone());
            parentSwimlaneP.setHorizontal(firstP.isHorizontal());
            // The span is the sum of the child spans, e.g. lanes of span 100, 80 and 120 give a
            // parent span of 300.
            parentSwimlaneP.setSpan(totalSpan(selectedPs3));
            // The parent is longer than its children by its own name block, e.g. a child length
            // 400 and a name block height 20 give 420.
            parentSwimlaneP.setLength(firstP.getLength() + parentSwimlaneP.getMyNameBlockHeight());

            try {
                store.beginTransaction();

                // put the parent lane in the place of the child lanes in the lane chain
                ISwimlanePresentation lastP = (ISwimlanePresentation) selectedPs3.get(selectedPs3.size() - 1);
                // The last child's successor is read before its link is cleared, so the outer
                // chain can be reconnected to the parent.
                ISwimlanePresentation lastNextP = lastP.getNextLane();

                if (lastNextP != null) {
                    parentSwimlaneP.setNextLane(lastNextP);
                    lastNextP.setPreviousLane(parentSwimlaneP);
                }
                // Clearing the last child's next link closes the children into a chain of their
                // own under the parent.
                lastP.setNextLane(null);

                // The first child's predecessor is handled the same way, so the outer chain reads
                // previous, parent, next.
                ISwimlanePresentation previousP = firstP.getPreviousLane();
                if (previousP != null) {
                    parentSwimlaneP.setPreviousLane(previousP);
                    previousP.setNextLane(parentSwimlaneP);
                }
                firstP.setPreviousLane(null);

                SimpleActivityDiagram simpleDiagram = new SimpleActivityDiagram(store, diagram);
                UActivityDiagram act = (UActivityDiagram) diagram;
                // The maximum levels are captured before the super partition exists, so
                // adjustSwimlaneLevels can compare them with the new nesting depth.
                int oldV = act.getVerticalMaxLevel();
                int oldH = act.getHorizontalMaxLevel();
                SimplePartition sp = new SimplePartition(store);
                UPartition superPartition = sp.createSuperPartition(act.getActivityGraph(), parentPartitions);
                String partitionName = "";
                // Business diagrams take the flowchart label and others the UML label; the counter
                // is post-incremented, so a counter of 3 gives the label followed by 3 and leaves
                // 4.
                if (BizDiagramUtil.isBizDiagram(diagram)) {
                    partitionName = SystemSettings.getInstance().getString("uml.partition.flowchart.label")
                            + project.swimlaneNum ++;
                } else {
                    partitionName = SystemSettings.getInstance().getString("uml.partition.label")
                            + project.swimlaneNum ++;
                }
                sp.setName(partitionName);

                // The presentation enters the store before it is bound to the super partition on
                // the diagram.
                store.add(parentSwimlaneP);
                simpleDiagram.addPresentation(parentSwimlaneP, superPartition);

                superPartition.ensureWellFormed();

                simpleDiagram = null;

                // move the child lanes behind the name block of the parent lane
                Vec2d v = null;
                // The shift runs along the axis across the name block: with a name block height of
                // 20, horizontal lanes move by (20, 0) and vertical lanes by (0, 20).
                if (parentSwimlaneP.isHorizontal()) {
                    v = new Vec2d(parentSwimlaneP.getMyNameBlockHeight(), 0);
                } else {
                    v = new Vec2d(0, parentSwimlaneP.getMyNameBlockHeight());
                }
                // Only the first child is moved with the offset; the later resize and align calls
                // lay out the remaining lanes.
                firstP.move(v, false, false, false);

                parentSwimlaneP.setNameBlockHeight(parentSwimlaneP.getMyNameBlockHeight());

                PartitionUtil.resizeAllPartitionPsHavingNoChild(act, parentSwimlaneP.isHorizontal());

                PartitionUtil.doAlign(act, parentSwimlaneP, selectedPs3);

                // This runs after alignment and before commit, so the level change is part of the
                // same undoable transaction.
                adjustSwimlaneLevels(act, oldV, oldH, parentSwimlaneP);

                store.commitTransaction();

                // Selection happens after commit, so a failed transaction leaves the old selection
                // untouched.
                selectAndSetFocus(parentSwimlaneP);

            } catch (UMLSemanticsException e) {
                ErrorReporter.showMessage("uml", e.getMessage());
                store.abortTransaction();
            } catch (BadTransactionException e) {
                ErrorReporter.showException(e);
                store.abortTransaction();
            } catch (IllegalModelTypeException e) {
                ErrorReporter.showException(e);
                store.abortTransaction();
            } catch (Exception e) {
                store.abortTransaction();
                throw e;
            }
        } catch (Exception e) {
    ErrorReporter.showException(e);
        }
    }

    /**
     * Selects only the given lane in the current diagram and gives the diagram the input focus.
     */
    private void selectAndSetFocus(ISwimlanePresentation lane) {
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (view != null) {
            view.selectPresentation(lane);
            view.activate();
        }
    }

    /**
     * Collects the swimlane presentations among the given presentations, without duplicates.
     *
     * @param presens selected presentations
     * @return List of swimlane presentations
     */
    private List collectSwimlanes(UPresentation[] presens) {
        // The selection order is kept and repeated presentations are dropped by a linear contains
        // check.
        List selectedPs = new ArrayList();
        for (int i = 0; i < presens.length; i++) {
            if (presens[i] instanceof ISwimlanePresentation) {
                if (!selectedPs.contains(presens[i])) {
                    selectedPs.add(presens[i]);
                }
            }
        }

        return selectedPs;
    }

    /**
     * Sorts the swimlane presentations in lane order.
     *
     * @param selectedPs swimlane presentations
     * @return List the sorted list
     */
    private List sortSwimlanes(List selectedPs) {
        // The orientation of the first lane decides the sort axis; the same list is sorted in
        // place and returned.
        List sortedPs = selectedPs;
        if (selectedPs.size() > 0) {
            ISwimlanePresentation swimP = (ISwimlanePresentation) selectedPs.get(0);
            PartitionUtil.sortSwimlanePs(sortedPs, swimP.isHorizontal());
        }
        return sortedPs;
    }

    /**
     * Adds the lanes lying between the first and the last selected lane and sorts the list.
     *
     * @param selectedPs sorted swimlane presentations
     * @return List the completed, sorted list
     */
    private List collectLaneChain(List selectedPs) {
        // The walk starts at the last lane and follows previous-lane links until it reaches the
        // first, adding unselected lanes on the way. For a chain A B C D with A and D selected, C
        // and B are added, giving A B C D after the sort. If the first lane is never met, every
        // predecessor of the last lane is added. The list passed in is mutated.
        boolean horizontal = false;
        if (selectedPs.size() > 1) {
            ISwimlanePresentation firstP = (ISwimlanePresentation) selectedPs.get(0);
            ISwimlanePresentation lastP = (ISwimlanePresentation) selectedPs.get(selectedPs.size() - 1);
            horizontal = lastP.isHorizontal();

            ISwimlanePresentation prev = lastP.getPreviousLane();
            while (prev != null) {
                if (prev.equals(firstP)) {
                    break;
                }

                // Lanes that are already selected are skipped, so a lane never appears twice.
                if (!selectedPs.contains(prev)) {
                    selectedPs.add(prev);
                }
                prev = prev.getPreviousLane();
            }
        }

        // With a single lane the orientation stays false; sorting one element changes nothing.
        PartitionUtil.sortSwimlanePs(selectedPs, horizontal);

        return selectedPs;
    }

    /**
     * Returns the partition models of the swimlane presentations.
     *
     * @param sortedPs swimlane presentations
     * @return List of partition models
     */
    private List toPartitions(List sortedPs) {
        List parentPartitions = new ArrayList();
        for (int i = 0; i < sortedPs.size(); i++) {
            ISwimlanePresentation swimP = (ISwimlanePresentation) sortedPs.get(i);
            // Each lane's model is cast to UPartition, so every presentation in the list must
            // carry a partition model.
            UPartition partition = (UPartition) swimP.getModel();
            parentPartitions.add(partition);
        }

        return parentPartitions;
    }

    /**
     * Checks whether a parent lane can be created for the selected lanes.
     *
     * @param swimPs selected swimlane presentations
     * @return boolean true if the selection is invalid
     */
    private boolean hasInvalidSelection(List swimPs) {

        // nothing selected
        if (swimPs.size() == 0) {
            return true;
        }

        // a single top-level lane cannot get a parent
        if (swimPs.size() == 1) {
            ISwimlanePresentation swimP = (ISwimlanePresentation) swimPs.get(0);
            UPartition partition = (UPartition) swimP.getModel();
            // Level 0 is the top level; a single lane below it is accepted at once without further
            // checks.
            if (partition.getLevel() == 0) {

                ErrorReporter.showMessage("app", "invalid_create_parent_partition_msg.message");

                return true;
            }
            return false;
        }

        ISwimlanePresentation firstSwimP = null;
        UPartition firstPartition = null;

        // all lanes must share orientation, level and parent with the first one
        for (int i = 0; i < swimPs.size(); i++) {
            ISwimlanePresentation swimP = (ISwimlanePresentation) swimPs.get(i);
            UPartition partition = (UPartition) swimP.getModel();
            if (firstSwimP == null) {
                firstSwimP = swimP;
                firstPartition = (UPartition) firstSwimP.getModel();
            } else {
                if (firstSwimP.isHorizontal() != swimP.isHorizontal()) {

                    ErrorReporter.showMessage("app", "invalid_create_parent_partition_msg.message");

                    return true;
                }
                if (partition.getLevel() != firstPartition.getLevel()) {

                    ErrorReporter.showMessage("app", "invalid_create_parent_partition_msg.message");

                    return true;
                }
                // Super partitions are compared by reference, so lanes pass only when they belong
                // to the very same parent object.
                if (partition.getSuperPartition() != firstPartition.getSuperPartition()) {

                    ErrorReporter.showMessage("app", "invalid_create_parent_partition_msg.message");

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Sums the spans of the swimlane presentations.
     *
     * @param selectedPs swimlane presentations
     * @return the total span
     */
    private double totalSpan(List selectedPs) {
        // The spans are summed in list order, and an empty list gives 0.0.
        double len = 0.0;
        for (int i = 0; i < selectedPs.size(); i++) {
            ISwimlanePresentation swimp = (ISwimlanePresentation) selectedPs.get(i);
            len += swimp.getSpan();
        }
        return len;
    }
}
