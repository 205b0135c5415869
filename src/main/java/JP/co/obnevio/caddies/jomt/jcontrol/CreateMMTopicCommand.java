/*
 * Creates one child topic under a parent topic of a mind map diagram, taking the diagram and
 * parent from setters or, when no diagram was set, from the current diagram view and its first
 * selected topic. execute ends any in-place editing and decides whether the parent must be
 * unfolded. Then, inside an optional transaction, it calls createTopic to build the topic and its
 * edge, opens the parent through OpenCloseMMTopicCommand if needed, and commits. After the commit
 * it notifies AppContext.topicListener, scrolls to and selects the new topic, and keeps it for
 * getCreatedTopic. Index, side, label and the fold flags must be set before execute to have any
 * effect.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMStyleUtil;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.PresentationScroller;
import JP.co.obnevio.caddies.jomt.jview.ViewSettings;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import javax.swing.SwingUtilities;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * Command to create mindmap topic.
 *
 */
public class CreateMMTopicCommand extends BaseCommand {

    /**
     * Parent topic.
     */
    private IMMTopicPresentation parentTopic;

    /**
     * UDiagram to create topic.
     */
    private UMindMapDiagram diagram;

    /**
     * Flag to indicate whether keep fold state
     */
    private boolean keepFoldState = false;

    /**
     * Label name.
     */
    private String label = null;

    /**
     * Created topic
     */
    private IMMTopicPresentation createdTopic = null;

    /**
     * Position in parent topic.
     */
    private int index = -1;

    /**
     * side for which left&right topic to put.
     */
    private String side = null;

    /**
     * Flag to indicate whether topic is opened.
     */
    private boolean forceOpen = false;

    /**
     * Recomputed on each execute: true when the parent is folded and either the fold state need
     * not be kept or forceOpen is set. It decides whether the parent is opened after the topic is
     * added.
     */
    private boolean wasFolded = false;

    /**
     * Set parent topic.
     *
     * @param parentTopic topic presentation to set as parent.
     */
    public void setParentTopic(IMMTopicPresentation parentTopic) {
        this.parentTopic = parentTopic;
    }

    /**
     * Set label name.
     *
     * @param label String to set label name.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Set UDiagram to create topic.
     *
     * @param diagram UDiagram.
     */
    public void setDiagram(UMindMapDiagram diagram) {
        this.diagram = diagram;
    }

    /**
     * Set whether fold state of parent topic keep fold state on creating
     * topic.
     *
     * @param keepFoldState boolean to indicate whether keep fold state
     */
    public void setKeepFoldState(boolean keepFoldState) {
        this.keepFoldState = keepFoldState;
    }

    /**
     * Accepts only "right" or "left". Null or any other string leaves side as it was, so a side
     * set earlier survives an unknown argument.
     */
    @Override
    public void setArgument(String side) {
        if (side != null) {
            if (side.equals("right")) {
                this.side = "right";
            } else if (side.equals("left")) {
                this.side = "left";
            }
        }
    }

    /**
     * Process of command to create topic.
     */
    @Override
    public void execute() {
        try {
            Project project = AppContext.projectManager.
                    getCurrentProject();
            EntityStore doc = project.doc;

            // Without a preset diagram the command works on the current view, which must show a
            // mind map diagram and have a selection. The first selected topic presentation becomes
            // the parent; a selection without a topic leaves parentTopic as it was, possibly null.
            if (diagram == null) {
                DiagramView view =
                        AppContext.applicationContext.getCurrentDiagramView();
                if (view == null) {
                    return;
                }
                UDiagram tmpDiagram = view.getDiagram();
                if (!ModelKindUtil.isMindMapDiagram(tmpDiagram)) {
                    return;
                }
                diagram = (UMindMapDiagram) tmpDiagram;

                UPresentation[] presentations = view.getSelectedPresentations();
                if (presentations == null || presentations.length == 0) {
                    return;
                }
                for (int i = 0; i < presentations.length; i++) {
                    if (presentations[i] instanceof IMMTopicPresentation) {
                        parentTopic = (IMMTopicPresentation) presentations
                                [i];
                        break;
                    }
                }
            }
            // When diagram came from setDiagram, parentTopic must have been set by the caller too,
            // because the selection is only read in the branch above.
            if (parentTopic == null || doc == null || diagram == null) {
                return;
            }


            // Pending in-place edits are closed before the model changes, but only in interactive
            // mode on the event dispatch thread. A DiagramView is stopped through its edit
            // controller.
            if (!AppContext.isBatchMode()
                    && SwingUtilities.isEventDispatchThread()) {

                EditableElement ee =
                        AppContext.applicationContext.getCurrentEditor();
                if (ee != null) {
                    if (ee instanceof DiagramView) {
                        ((DiagramView) ee)
                                .getEditController().stopEditing();
                    } else {
                        ee.stopEditing();
                    }
                }
            }

            wasFolded = false;
            // Example: a folded parent with keepFoldState true and forceOpen false stays folded;
            // setting forceOpen opens it anyway.
            if (parentTopic.isFolded() && (!keepFoldState || forceOpen)) {
                wasFolded = true;
            }

            try {
                if (useTransaction) {
                    doc.beginTransaction();
                }

                IMMTopicPresentation vTopic = createTopic(project, doc);

                // The nested open command runs with its transaction disabled, so it does not open
                // a transaction of its own inside the one begun above.
                if (wasFolded) {
                    OpenCloseMMTopicCommand open = new
                            OpenCloseMMTopicCommand();
                    open.setTopicPresentation(parentTopic);
                    open.setTransactionDisabled(true);
                    open.execute();
                }
                if (useTransaction) {
                    ViewSettings view =
                            AppContext.applicationContext.getViewSettings();
                    // The view mode is changed only around the commit and restored in finally, so
                    // a failing commit still leaves the previous mode in place.
                    int preMode = view.getMode();

                    view.setMode(2);
                    try {
                        doc.commitTransaction();
                    } finally {
                        view.setMode(preMode);
                    }
                }

                // Listeners hear of the new topic only after a successful commit, and receive
                // keepFoldState.
                if (AppContext.topicListener != null) {
                    AppContext.topicListener.topicCreated(keepFoldState);
                }

                centerView(vTopic);
                showInDiagram(vTopic);

                // Left unchanged when creation fails, since any exception skips this assignment.
                createdTopic = vTopic;

            } catch (UMLSemanticsException ex) {
                // The three expected exception types are reported here and the transaction is
                // rolled back. Any other exception is rolled back and rethrown to the outer
                // handler, which reports it.
                ErrorReporter.showError("uml", ex.getMessage());
                if (useTransaction) {
                    doc.abortTransaction();
                }
            } catch (BadTransactionException ex) {
                ErrorReporter.showException(ex);
                if (useTransaction) {
                    doc.abortTransaction();
                }
            } catch (IllegalModelTypeException ex) {
                ErrorReporter.showException(ex);
                if (useTransaction) {
                    doc.abortTransaction();
                }
            } catch (Exception ex) {
                if (useTransaction) {
                    doc.abortTransaction();
                }
                throw ex;
            }
        } catch (Exception ex) {
            // Also catches anything thrown before the transaction begins.
            ErrorReporter.showException(ex);
        }
    }

    /**
     * create child topic.
     *
     * @throws JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException
     * @param project project whose topic counter names the topic
     * @param store document store
     * @return created child topic.
     */
    public IMMTopicPresentation createTopic(Project project, EntityStore store) throws IllegalModelTypeException {

        // The SimpleDiagram wrapper over the store and diagram registers the new presentations.
        // Topic and edge are linked first and reach the store only at the end.
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);

        IMMTopicPresentation topic = new MMTopicPresentation();
        IMMEdgePresentation edge = new MMEdgePresentation();

        // The parent is recorded as changed before its child list is altered. With index -1 the
        // topic is appended. Otherwise a top topic inserts at index only when a side is known and
        // appends without one, while other topics insert at index.
        EntityStore.recordChange(parentTopic);
        if (index == -1) {
            parentTopic.addChildren(topic);
        } else {
            if (parentTopic.isTop()) {
                if (this.side != null) {
                    parentTopic.addChildren(topic, index, side);
                } else {
                    parentTopic.addChildren(topic);
                }
            } else {
                parentTopic.addChildren(topic, index);
            }
        }
        edge.setDiagram(diagram);
        edge.setParentTopic(parentTopic);
        topic.setParent(parentTopic);

        //setText to topic.
        String text = "";
        // A non-null label, even an empty one, is used as is. Otherwise the configured label gets
        // the project counter as suffix, post-incremented: a counter of 3 gives suffix 3 and
        // leaves 4 for the next topic.
        if (this.label != null) {
            text = label;
        } else {
            text = SystemSettings.getInstance().getString(
                    "uml.mmtopic_presentation.label")
                    + (project.mmTopicNum++);
        }

        topic.setDiagram(diagram);
        topic.setEdge(edge);

        // Top-level children get a side, and an explicit side wins. With the left_and_right
        // layout, the parent's child count, read after the new topic was added, picks left when
        // even and right when odd: 2 gives left, 3 gives right. Any other layout gives right, and
        // deeper topics inherit the parent's side.
        if (parentTopic.isTop()) {
            int childTopicNum = parentTopic.getAllChildrenTopicNumber();
            if (side == null) {
                if (MMStyleUtil.getTopicLayout(
                        diagram.getRoot()).equals("left_and_right")) {
                    if ((childTopicNum % 2) == 0) {
                        topic.setPosition("left");
                    } else {
                        topic.setPosition("right");
                    }
                } else if (MMStyleUtil.getTopicLayout(
                        diagram.getRoot()).equals("right")) {
                    topic.setPosition("right");
                } else {
                    topic.setPosition("right");
                }
            } else {
                topic.setPosition(side);
            }
        } else {
            topic.setPosition(parentTopic.getPosition());
        }
        topic.setText(text);

        topic.setDepth(parentTopic.getDepth());

        // Each presentation is added to the store before it is registered with the diagram, topic
        // before edge.
        store.add(topic);
        simpleDiagram.addPresentation(topic, null);
        store.add(edge);
        simpleDiagram.addPresentation(edge, null);

        // Layout restarts from the side the new topic was placed on.
        String startPos = topic.getPosition();
        diagram.startLayout(startPos);
        return topic;
    }

    /**
     * Converts the topic's center to view coordinates and scrolls the current diagram view there.
     * Does nothing without an application context, a view or a topic.
     */
    private void centerView(IMMTopicPresentation topic) {
        DiagramView view = null;
        if (AppContext.applicationContext != null) {
            view = AppContext.applicationContext.getCurrentDiagramView();
        }
        if (topic == null || view == null) {
            return;
        }

        double x = view.getCoordinateConverter().toViewX(topic.getCenterX());
        double y = view.getCoordinateConverter().toViewY(topic.getCenterY());

        new PresentationScroller(view)
                .scrollTo(new IUPresentation[]{topic}, x, y);
    }

    /**
     * Selects the topic in the current view and repaints it, with the same guards as centerView.
     */
    private void showInDiagram(IMMTopicPresentation topic) {
        DiagramView view = null;
        if (AppContext.applicationContext != null) {
            view = AppContext.applicationContext.getCurrentDiagramView();
        }
        if (topic == null || view == null) {
            return;
        }
        view.selectPresentation(topic);
        view.refresh();
    }

    public IMMTopicPresentation getCreatedTopic() {
        return createdTopic;
    }

    /**
     * -1 means append; any other value is passed to addChildren as the insert position, following
     * the rules in createTopic.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Unlike setArgument, stores any value unchecked, including null.
     */
    public void setSide(String side) {
        this.side = side;
    }

    /**
     * Makes a folded parent open even when keepFoldState is set.
     */
    public void setForceOpen(boolean forceOpen) {
        this.forceOpen = forceOpen;
    }
}
