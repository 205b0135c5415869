/*
 * Adds a new swimlane (a UML partition plus its lane presentation) to an activity diagram. Callers
 * set the presentation and the diagram, and optionally a reference lane, a name, a style and a
 * span, before calling execute. execute checks the inputs, picks a parent partition and creates a
 * sub-partition under it. The first lane then absorbs the diagram's top-level vertices, while a
 * later lane is positioned against the lane found at its location. Afterwards it registers the
 * presentation, aligns it, shifts the diagram when nesting levels changed, and refreshes the view,
 * all inside one optional document transaction.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PartitionUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.SwimlaneIndependentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.SwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.PartitionCreator;
import JP.co.obnevio.caddies.jomt.jutil.PartitionUpdater;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.PresentationScroller;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleActivityDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePartition;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class CreateSwimlaneCommand extends BaseCommand {
    /**
     * When false, the before/after dumps are skipped; nothing in this class sets it to true.
     */
    private boolean debugTrace = false;
    /**
     * Required by execute, which casts it to SwimlanePresentation, ISwimlanePresentation,
     * IRectPresentation and ILabelPresentation, so it must implement all of them.
     */
    private IUPresentation swimlanePresentation;
    /**
     * When set, its model becomes the parent partition and the top-swimlane lookup is skipped; its
     * model must be a UPartition.
     */
    private IUPresentation referencePresentation;
    /**
     * Minimum span for a first lane, and the span given to a placed lane whose super partition
     * differs from the referenced lane's partition.
     */
    private double defaultSpan = 175.0D;
    /**
     * Chooses which settings key supplies the prefix of a generated partition name.
     */
    private boolean flowchartStyle = false;
    private UDiagram diagram;
    /**
     * Reset to null at the start of each run, so after a failed run it may be null or hold a
     * half-built partition.
     */
    private UPartition createdPartition;
    private ISwimlanePresentation lanePresentation;
    /**
     * When null, execute stores a generated name here; that name stays set, so running the command
     * again reuses it instead of generating another.
     */
    private String partitionName = null;

    /**
     * Passed straight to the diagram updater's refreshView after a successful run.
     */
    private boolean notifyListeners = false;

    private static final Logger logger = LoggerFactory.getLogger(CreateSwimlaneCommand.class);

    public UPartition getCreatedPartition() {
        return this.createdPartition;
    }

    public void setSwimlanePresentation(IUPresentation pres) {
        this.swimlanePresentation = pres;
    }

    public void setReferencePresentation(IUPresentation pres) {
        this.referencePresentation = pres;
    }

    public void setFlowchartStyle(boolean b) {
        this.flowchartStyle = b;
    }

    public void setPartitionName(String name) {
        this.partitionName = name;
    }

    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    public void setNotifyListeners(boolean b) {
        this.notifyListeners = b;
    }

    public void setDefaultSpan(double value) {
        this.defaultSpan = value;
    }


    /**
     * Returns without effect when the presentation, the store or the diagram is missing, or when
     * the diagram is not an activity diagram. UMLSemanticsException, BadTransactionException and
     * IllegalModelTypeException are reported to the user after aborting the transaction. Any other
     * exception is aborted and rethrown, then reported by the outer handler.
     */
    @Override
    public void execute() {
        Project project = AppContext.projectManager.getCurrentProject();
        EntityStore doc = project.doc;
        try {
            if ((this.swimlanePresentation == null) || (doc == null) || (this.diagram == null)) {
                return;
            }
            if (!(this.diagram instanceof UActivityDiagram)) {
                return;
            }
            SimpleActivityDiagram simDiagram = new SimpleActivityDiagram(doc, this.diagram);
            UActivityDiagram activityDiagram = (UActivityDiagram) this.diagram;

            // Levels are captured before any change, so adjustSwimlaneLevels can compare them with
            // the levels after the lane is added.
            int originalVerticalLevel = activityDiagram.getVerticalMaxLevel();
            int originalHorizontalLevel = activityDiagram.getHorizontalMaxLevel();

            // When crossing lanes are not supported, a horizontal lane is refused once vertical
            // nesting exists (level above 0), and a vertical lane is refused once horizontal
            // nesting exists.
            if (!AppContext.preferences.getBoolean("jude.activityDiagram.crossSwimlane.support")) {
                if ((((SwimlanePresentation) this.swimlanePresentation).isHorizontal()) &&
                        (originalVerticalLevel > 0)) {
                    ErrorReporter.showError("uml", "cannot_cross_partition.message");


                    return;
                }
                if ((!((SwimlanePresentation) this.swimlanePresentation).isHorizontal()) && (originalHorizontalLevel > 0)) {
                    ErrorReporter.showError("uml", "cannot_cross_partition.message");


                    return;
                }
            }

            try {
                if (this.debugTrace) {
                    logger.debug("[Before]");
                }
                dumpSwimlanes(activityDiagram);
                // The transaction is opened only when useTransaction is set; each later exit
                // commits or aborts under the same flag.
                if (useTransaction) {
                    doc.beginTransaction();
                }
                UPartition refPartition = null;


                SimplePartition spar = new SimplePartition(doc);
                this.createdPartition = null;
                // Parent choice: the explicit reference lane's partition, else a newly created top
                // partition when none exists for this orientation, else the existing top
                // partition.
                if (this.referencePresentation != null) {
                    refPartition = (UPartition) this.referencePresentation.getModel();
                } else if (!PartitionUtil.hasTopSwimlane(activityDiagram,
                        (ISwimlanePresentation) this.swimlanePresentation)) {
                    refPartition = PartitionCreator.createTopPartition(project, doc, activityDiagram, ((ISwimlanePresentation) this.swimlanePresentation).isHorizontal());
                } else {
                    refPartition = PartitionUtil.getTopSwimlane(activityDiagram, ((ISwimlanePresentation) this.swimlanePresentation).isHorizontal());
                }


                this.createdPartition = spar.createSubPartition(activityDiagram.getActivityGraph(), refPartition);

                // The generated name is the label prefix plus the project counter, which is
                // post-incremented; with a counter of 3 the suffix is 3 and the counter becomes 4.
                if (this.partitionName == null) {
                    if (!this.flowchartStyle) {
                        this.partitionName = (SystemSettings.getInstance().getString("uml.partition.label") +
                                project.swimlaneNum++);
                    } else {
                        this.partitionName = (SystemSettings.getInstance().getString("uml.partition.flowchart.label") +
                                project.swimlaneNum++);
                    }
                }
                spar.setName(this.partitionName);

                ISwimlanePresentation topPnt = (ISwimlanePresentation) this.swimlanePresentation;
                // With no swimlanes yet, the new lane takes in the top-level vertices and is sized
                // from them; otherwise it is inserted relative to existing lanes.
                if (PartitionUtil.getSwimlanePs(activityDiagram).size() == 0) {
                    populateSwimlane(spar, topPnt, activityDiagram);
                } else {
                    placeSwimlane(activityDiagram, this.createdPartition, topPnt);
                }


                // The presentation joins the store and is linked to the partition only after its
                // location, span and length are set.
                doc.add(this.swimlanePresentation);
                simDiagram.addPresentation(this.swimlanePresentation, this.createdPartition);
                ((IRectPresentation) this.swimlanePresentation).setBodyColorWithDefault();
                this.createdPartition.ensureWellFormed();
                ((ILabelPresentation) this.swimlanePresentation).resize();
                List<ISwimlanePresentation> sl = new ArrayList();
                sl.add(topPnt);
                PartitionUtil.doAlign(activityDiagram, topPnt, sl);
                // Runs after alignment so the shift accounts for the levels the new lane produced.
                adjustSwimlaneLevels(activityDiagram, originalVerticalLevel, originalHorizontalLevel, topPnt);
                PartitionUpdater.update(this.createdPartition);


                // Commit happens before scrolling and view refresh, so the view work runs after
                // the model change is final.
                if (useTransaction) {
                    doc.commitTransaction();
                }
                scrollToPresentation(topPnt);
                setLanePresentation(topPnt);
                if (this.debugTrace) {
                    logger.debug("[After]");
                }
                dumpSwimlanes(activityDiagram);
                if (AppContext.diagramUpdater != null) {
                    AppContext.diagramUpdater.refreshView(this.notifyListeners);
                }
            } catch (UMLSemanticsException e) {
                ErrorReporter.showError("uml", e.getMessage());
                if (useTransaction) {
                    doc.abortTransaction();
                }
            } catch (BadTransactionException e) {
                ErrorReporter.showException(e);
                if (useTransaction) {
                    doc.abortTransaction();
                }
            } catch (IllegalModelTypeException e) {
                ErrorReporter.showException(e);
                if (useTransaction) {
                    doc.abortTransaction();
                }
            } catch (Exception e) {
                if (useTransaction) {
                    doc.abortTransaction();
                }
                throw e;
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }


    /**
     * Shifts the diagram by name-block heights when adding a lane changed the maximum vertical or
     * horizontal nesting level. Nothing moves when neither level changed, or when both original
     * levels were -1. Example: vertical goes 1 to 2 with a name block of 20, so moveAll and
     * moveContentsAndOtherPresentation get 20. If only vertical changed, vertical stays at most 1,
     * horizontal is 3 and the original vertical was -1, the increment is (3-1)*20 = 40.
     */
    protected void adjustSwimlaneLevels(UActivityDiagram diagram, int originalVerticalLevel, int originalHorizontalLevel, ISwimlanePresentation anchorPs) {
        int newVerticalLevel = diagram.getVerticalMaxLevel();
        int newHorizontalLevel = diagram.getHorizontalMaxLevel();
        if (((originalVerticalLevel != newVerticalLevel) || (originalHorizontalLevel != newHorizontalLevel)) &&
                ((originalVerticalLevel != -1) || (originalHorizontalLevel != -1))) {
            double inc = anchorPs.getMyNameBlockHeight();
            if (originalVerticalLevel != newVerticalLevel) {
                if (newVerticalLevel > 1) {
                    PartitionUtil.moveAll(diagram, inc, true, false);
                    PartitionUtil.moveContentsAndOtherPresentation(diagram, inc, false);
                } else if (newHorizontalLevel > 1) {
                    boolean isHorizontal = false;
                    if (originalVerticalLevel == -1) {
                        inc = (newHorizontalLevel - 1) * anchorPs.getMyNameBlockHeight();
                    }
                    PartitionUtil.moveAll(diagram, inc, isHorizontal, false);
                }
            } else if (originalHorizontalLevel != newHorizontalLevel) {
                if (newHorizontalLevel > 1) {
                    PartitionUtil.moveAll(diagram, inc, false, false);
                    PartitionUtil.moveContentsAndOtherPresentation(diagram, inc, true);
                } else if (newVerticalLevel > 1) {
                    boolean isHorizontal = true;
                    if (originalHorizontalLevel == -1) {
                        inc = (newVerticalLevel - 1) * anchorPs.getMyNameBlockHeight();
                    }
                    PartitionUtil.moveAll(diagram, inc, isHorizontal, false);
                }
            }
        }
    }


    /**
     * Uses the lane's own current location and orientation as the drop point.
     */
    protected void placeSwimlane(UActivityDiagram diagram, UPartition partition, ISwimlanePresentation swimlanePs) {
        placeSwimlaneAt(partition, swimlanePs, diagram, swimlanePs.getLocation(), swimlanePs.isHorizontal());
    }


    /**
     * Finds the lane at the drop point along the lane axis. With one, the new lane goes after it
     * when the point lies past its far edge. It becomes a nested lane below that lane's name block
     * when the point lies deeper than that block, and otherwise goes before or after it depending
     * on which half of its span holds the point. With none, the lane is sized to cross every lane
     * of the other orientation and takes over all their contents.
     */
    protected void placeSwimlaneAt(UPartition partition, ISwimlanePresentation swimlanePs, UActivityDiagram diagram, Pnt2d location, boolean isHorizontal) {
        ISwimlanePresentation refPs = PartitionUtil.getReferedSwimlanePs(diagram, location, isHorizontal);
        UPartition newPartition;
        if (refPs != null) {
            newPartition = (UPartition) refPs.getModel();
            Pnt2d newLocation = (Pnt2d) refPs.getLocation().clone();
            double nameBlockHeightWithChildren = PartitionUtil.getNameBlockHeightWithChildren(diagram, refPs);
            double aboveThreshold = 0.0D;
            double refXCoord;
            double refYCoord;
            double levelCoord;
            // refYCoord runs along the lane order, levelCoord across the nesting levels
            if (!isHorizontal) {
                aboveThreshold = refPs.getMinY() + nameBlockHeightWithChildren;
                refXCoord = refPs.getMaxX();
                refYCoord = location.x;
                levelCoord = location.y;
            } else {
                aboveThreshold = refPs.getMinX() + nameBlockHeightWithChildren;
                refXCoord = refPs.getMaxY();
                refYCoord = location.y;
                levelCoord = location.x;
            }
            // refXCoord holds the reference lane's far edge along the lane axis, so this branch
            // fires for drop points beyond it.
            if (refYCoord > refXCoord) {
                refPs.insertNextLane(swimlanePs);
                if (!isHorizontal) {
                    newLocation.x = refPs.getMaxX();
                } else {
                    newLocation.y = refPs.getMaxY();
                }
                swimlanePs.setLocation(newLocation);
            } else if (levelCoord > aboveThreshold) {
                if (!isHorizontal) {
                    newLocation.y += nameBlockHeightWithChildren;
                } else {
                    newLocation.x += nameBlockHeightWithChildren;
                }
                swimlanePs.setLocation(newLocation);
                List<UModelElement> subContentList = newPartition.getContents();
                // Contents are copied to an array first, because removeAllContents clears the list
                // the loop reads from. An empty partition records no change and is not cleared.
                UModelElement[] subContent = subContentList.toArray(new UModelElement[subContentList.size()]);
                for (int i = 0; i < subContent.length; i++) {
                    if (i == 0) {
                        EntityStore.recordChange(newPartition);
                        newPartition.removeAllContents();
                        EntityStore.recordChange(partition);
                    }
                    partition.addContent(subContent[i]);
                }
            } else {
                // Example for a vertical lane with minX 100 and span 175: the midpoint is 187.5,
                // so x = 150 inserts before at the reference location and x = 200 inserts after at
                // the reference lane's maxX.
                double localLevelThreshold = 0.0D;
                if (!isHorizontal) {
                    localLevelThreshold = refPs.getMinX() + refPs.getSpan() / 2.0D;
                } else {
                    localLevelThreshold = refPs.getMinY() + refPs.getSpan() / 2.0D;
                }
                if (refYCoord < localLevelThreshold) {
                    refPs.insertPreviousLane(swimlanePs);
                    swimlanePs.setLocation(newLocation);
                } else {
                    refPs.insertNextLane(swimlanePs);
                    if (!isHorizontal) {
                        newLocation.x = refPs.getMaxX();
                    } else {
                        newLocation.y = refPs.getMaxY();
                    }
                    swimlanePs.setLocation(newLocation);
                }
            }
            // When the created partition's super partition is the referenced lane's model, both
            // length and span are copied; otherwise it takes the length and the default span.
            if (partition.getSuperPartition().equals(newPartition)) {
                swimlanePs.setLength(refPs.getLength());
                swimlanePs.setSpan(refPs.getSpan());
            } else {
                swimlanePs.setLength(refPs.getLength());
                swimlanePs.setSpan(this.defaultSpan);
            }
        } else {
            // Length covers the summed spans of perpendicular lanes plus this lane's name block.
            // Span is the deepest perpendicular lane's length minus its name block, which needs at
            // least one such lane, or get(0) fails.
            swimlanePs.setLength(PartitionUtil.getAllSpanSum(diagram, !isHorizontal) + swimlanePs.getMyNameBlockHeight());
            ISwimlanePresentation sl = (ISwimlanePresentation) PartitionUtil.getDeepestPartitionPs(diagram, !swimlanePs.isHorizontal()).get(0);
            swimlanePs.setSpan(sl.getLength() - sl.getMyNameBlockHeight());
            Pnt2d loc = new Pnt2d(0.0D, 0.0D);
            // The name block sits one block before the origin, offset along the other axis by one
            // block per nesting level; a vertical lane with horizontal level 2 and block 20 goes
            // to (40, -20).
            if (!isHorizontal) {
                loc.x = (diagram.getHorizontalMaxLevel() * swimlanePs.getMyNameBlockHeight());
                loc.y = (0.0D - swimlanePs.getMyNameBlockHeight());
            } else {
                loc.x = (0.0D - swimlanePs.getMyNameBlockHeight());
                loc.y = (diagram.getVerticalMaxLevel() * swimlanePs.getMyNameBlockHeight());
            }

            swimlanePs.setLocation(loc);
            mergeContents(partition, PartitionUtil.getOrderedSwimlanePs(diagram, !isHorizontal));
        }
    }


    /**
     * First lane of a diagram: every top-level vertex joins the partition except
     * swimlane-independent presentations on an activity diagram. Each vertex reads its first
     * presentation, so a vertex without one throws.
     */
    protected void populateSwimlane(SimplePartition spar, ISwimlanePresentation swimlane, UActivityDiagram acitivityDiagram) {
        double maxXInGraphicalView = 0.0D;
        double maxYInGraphicalView = 0.0D;
        swimlane.getLength();
        UCompositeState topdiagram = acitivityDiagram.getActivityGraph().getTop();
        List<UModelElement> modelelements = topdiagram.getSubvertexes();
        for (int i = 0; i < modelelements.size(); i++) {
            UModelElement dstUModel = modelelements.get(i);

            IUPresentation p = (IUPresentation) dstUModel.getPresentations().get(0);
            if (((p.getDiagram() instanceof UActivityDiagram)) &&
                    ((p instanceof SwimlaneIndependentPresentation)) &&
                    (((SwimlaneIndependentPresentation) p).isSwimlaneIndependent())) {
                continue;
            }
            spar.addContent(dstUModel);
            IStateVertexPresentation dstPres = (IStateVertexPresentation) dstUModel.getPresentations().get(0);


            // Negative coordinates are pushed to zero per axis; a vertex at (-30, 10) moves by
            // (30, 0) to (0, 10), keeping content right of and below the name block.
            if (dstPres.getLocation().x < 0.0D) {
                dstPres.move(new Vec2d(-dstPres.getLocation().x, 0.0D));
            }
            if (dstPres.getLocation().y < 0.0D) {
                dstPres.move(new Vec2d(0.0D, -dstPres.getLocation().y));
            }


            Pnt2d presLoc = dstPres.getLocation();
            double presRight = presLoc.x + dstPres.getWidth();
            double presBottom = presLoc.y + dstPres.getHeight();

            // Only the extent across the lane matters: bottom edges for a horizontal lane, right
            // edges for a vertical one.
            if (swimlane.isHorizontal()) {
                if (presBottom > maxYInGraphicalView) {
                    maxYInGraphicalView = presBottom;
                }
            } else if (presRight > maxXInGraphicalView) {
                maxXInGraphicalView = presRight;
            }


            // Keeps the lane depth strictly above every absorbed vertex; a vertex at depth 5 with
            // the lane at 3 raises the lane to 6.
            if (swimlane.getDepth() <= dstPres.getDepth()) {
                swimlane.setDepth(dstPres.getDepth() + 1);
            }
        }


        sizeSwimlane(swimlane, maxXInGraphicalView, maxYInGraphicalView);
    }

    /**
     * Span is the larger of the content extent and defaultSpan, so an extent of 120 gives 175 and
     * 300 gives 300. The lane is placed at the origin with its name block one block height before
     * it on the cross axis.
     */
    private void sizeSwimlane(ISwimlanePresentation swimlane, double width, double height) {
        if (swimlane.isHorizontal()) {
            if (height > this.defaultSpan) {
                swimlane.setSpan(height);
            } else {
                swimlane.setSpan(this.defaultSpan);
            }
            swimlane.setLocation(new Pnt2d(0.0D - swimlane.getMyNameBlockHeight(), 0));
        } else {
            if (width > this.defaultSpan) {
                swimlane.setSpan(width);
            } else {
                swimlane.setSpan(this.defaultSpan);
            }
            swimlane.setLocation(new Pnt2d(0, 0.0D - swimlane.getMyNameBlockHeight()));
        }
    }


    /**
     * Adds each content of each lane, in list order, unless the target already holds it; an
     * element found in several lanes is added once.
     */
    protected void mergeContents(UPartition spar, List<ISwimlanePresentation> swimlanes) {
        for (int j = 0; j < swimlanes.size(); j++) {
            UPartition par = (UPartition) swimlanes.get(j).getModel();
            List<UModelElement> contentList = par.getContents();
            for (int i = 0; i < contentList.size(); i++) {
                UModelElement e = contentList.get(i);
                if (!spar.getContents().contains(e)) {
                    spar.addContent(e);
                }
            }
        }
    }

    /**
     * Scrolls the current view so the lane's minimum corner, converted to view coordinates, is
     * visible; does nothing without an application context, a view or a lane.
     */
    protected void scrollToPresentation(ISwimlanePresentation topPnt) {
        if (AppContext.applicationContext != null) {
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            if ((topPnt == null) || (view == null)) {
                return;
            }
            double scrollX = view.getCoordinateConverter().toViewX(topPnt.getMinX());
            double scrollY = view.getCoordinateConverter().toViewY(topPnt.getMinY());
            new PresentationScroller(view).scrollTo(new IUPresentation[]{topPnt}, scrollX, scrollY);
        }
    }


    /**
     * Logs the vertical top partition and the vertical lanes in order, then the same for
     * horizontal; runs only when both debugTrace and debug logging are on.
     */
    protected void dumpSwimlanes(UActivityDiagram diagram) {
        if ((!this.debugTrace) || (!logger.isDebugEnabled())) {
            return;
        }
        logger.debug(getClass().getName());
        logPartition(PartitionUtil.getTopSwimlane(diagram, false));
        List<ISwimlanePresentation> vrtSwimlanes = PartitionUtil.getOrderedSwimlanePs(diagram, false);
        for (int i = 0; i < vrtSwimlanes.size(); i++) {
            UPartition lane = (UPartition) vrtSwimlanes.get(i).getModel();
            logPartition(lane);
        }
        logPartition(PartitionUtil.getTopSwimlane(diagram, true));
        List<ISwimlanePresentation> horizontalSwimlanes = PartitionUtil.getOrderedSwimlanePs(diagram, true);
        for (int i = 0; i < horizontalSwimlanes.size(); i++) {
            UPartition lane = (UPartition) horizontalSwimlanes.get(i).getModel();
            logPartition(lane);
        }
    }

    /**
     * Reads geometry and neighbours from the partition's first presentation, which must be a
     * swimlane. Span is labelled as height for horizontal lanes and as width for vertical ones.
     */
    protected void logPartition(UPartition p) {
        if (p == null) {
            return;
        }
        ISwimlanePresentation swimlane = (ISwimlanePresentation) p.getPresentations().get(0);
        boolean h = swimlane.isHorizontal();
        Pnt2d loc = swimlane.getLocation();
        double span = swimlane.getSpan();
        double len = swimlane.getLength();
        double heightInTitleUnits = swimlane.getNameBlockHeight();
        String modelId = p.getId();
        String presId = swimlane.getId();
        ISwimlanePresentation pre = swimlane.getPreviousLane();
        ISwimlanePresentation nx = swimlane.getNextLane();
        UActivityGraph ag = p.getActivityGraph();
        if (h) {
            if (logger.isDebugEnabled()) {
                logger.debug("[{}:{}:{}:H]", new Object[]{p.getName(), modelId, presId});
                logger.debug("act=[{}:{}]", new Object[]{ag, ag.getId()});

                logger.debug(" {}{}{}{} ", new Object[]{
                        superPartitionInfo(p),
                        subPartitionInfo(p),
                        previousLaneInfo(pre),
                        nextLaneInfo(nx)});
                logger.debug("loc={} span(height)={} length(width)={} nameBlockHeight={}", new Object[]{loc, Double.valueOf(span), Double.valueOf(len), Double.valueOf(heightInTitleUnits)});
            }
        } else if (logger.isDebugEnabled()) {
            logger.debug("[{}:{}:{}:V]", new Object[]{p.getName(), modelId, presId});
            logger.debug("act=[{}:{}]", new Object[]{ag, ag.getId()});

            logger.debug(" {}{}{}{} ", new Object[]{
                    superPartitionInfo(p) +
                            subPartitionInfo(p) +
                            previousLaneInfo(pre) +
                            nextLaneInfo(nx)});
            logger.debug("loc={} span(width)={} length(height)={} nameBlockHeight={}", new Object[]{loc, Double.valueOf(span), Double.valueOf(len), Double.valueOf(heightInTitleUnits)});
        }
    }

    /**
     * Empty brackets mean no super partition; otherwise it shows the partition and its activity
     * graph, each with its id.
     */
    protected String superPartitionInfo(UPartition p) {
        StringBuilder ret = new StringBuilder(" Super=[");
        UPartition s = p.getSuperPartition();
        if (s != null) {
            UActivityGraph ag = s.getActivityGraph();
            ret.append(s);
            ret.append(":");
            ret.append(s.getId());
            ret.append(" act=");
            ret.append(ag);
            ret.append(":");
            ret.append(ag.getId());
        }
        ret.append("]");
        return ret.toString();
    }

    /**
     * Each sub-partition entry ends with a comma, including the last.
     */
    protected String subPartitionInfo(UPartition p) {
        StringBuilder ret = new StringBuilder(" Sub=[");
        List<UModelElement> contentList = p.getSubGroup();
        for (int i = 0; i < contentList.size(); i++) {
            UPartition par = (UPartition) contentList.get(i);
            UActivityGraph ag = par.getActivityGraph();
            ret.append(par.getName().getName());
            ret.append(":");
            ret.append(par.getId());
            ret.append(" act=");
            ret.append(ag);
            ret.append(":");
            ret.append(ag.getId());
            ret.append(",");
        }
        ret.append("]");
        return ret.toString();
    }

    /**
     * A missing lane prints as null with no id.
     */
    protected String previousLaneInfo(ISwimlanePresentation p) {
        StringBuilder ret = new StringBuilder(" Previous=[");
        ret.append(p);
        if (p != null) {
            ret.append(":");
            ret.append(p.getId());
        }
        ret.append("]");
        return ret.toString();
    }

    /**
     * A missing lane prints as null with no id.
     */
    protected String nextLaneInfo(ISwimlanePresentation p) {
        StringBuilder ret = new StringBuilder(" Next=[");
        ret.append(p);
        if (p != null) {
            ret.append(":");
            ret.append(p.getId());
        }
        ret.append("]");
        return ret.toString();
    }

    /**
     * Set to the new lane at the end of a successful execute; it stays at its previous value when
     * execute returns early or fails.
     */
    public ISwimlanePresentation getLanePresentation() {
        return this.lanePresentation;
    }

    public void setLanePresentation(ISwimlanePresentation lanePresentation) {
        this.lanePresentation = lanePresentation;
    }
}
