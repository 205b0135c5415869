/*
 * Turns dropped items, either model elements or topic presentations, into mind map topics. They
 * become children of a parent topic or, when no parent is set, floating topics at a given
 * location. execute resolves the store, view and diagram, asks at most once whether alias3 values
 * should be used as topic text, and then, inside an optional transaction, creates the topics,
 * opens a folded parent, starts layout, commits and scrolls to the first topic. Each topic gets
 * its text from topicText, an optional icon from applyIcon and a model hyperlink from
 * linkHyperlink. It is recorded in createdTopics and in topicByItem, keyed by its item. The dialog
 * answer is kept in validation and read later by topicText, so checkNameSetting must run before
 * any topic is built.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.HyperlinkUtil;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.PresentationScroller;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * Command to create mindmap topic by drag & drop.
 *
 */
public class CreateMMTopicDnDCommand extends BaseCommand {

    /**
     * Parent topic.
     */
    private IMMTopicPresentation parentTopic;

    /**
     * Dropped items (model elements or presentations).
     */
    private Collection items;

    /**
     * UDiagram to place topic on.
     */
    private UMindMapDiagram diagram;

    /**
     * Created topics
     */
    private List createdTopics = new ArrayList();

    /**
     * Filled only by createChildTopics; floating topics get no edge.
     */
    private List createdEdges = new ArrayList();

    /**
     * Position in parent topic.
     */
    private int index = -1;

    /**
     * side for which left&right topic to put.
     */
    private String side = "";

    /**
     * Set from the current project at the start of execute and used by the topic builders.
     */
    private EntityStore store = null;

    /**
     * When false, no transaction is begun, committed or aborted here, so the caller must manage
     * one.
     */
    private boolean useTransaction = true;

    /**
     * When true, the side rule for top-level children alternates from item to item. When false,
     * every item gets the side of the first.
     */
    private boolean alternateSides = false;

    /**
     * Also switched on in execute by a user preference; once set, it stays true for later runs of
     * this command object.
     */
    private boolean addIcons = false;
    //add icon for each dropped objects.

    private boolean leftFirst = false;

    /**
     * Answer of the physical name confirmation, -2 when not asked.
     */
    private int validation = -2;

    /**
     * Maps each dropped item to the topic made for it; a duplicate item overwrites its earlier
     * entry.
     */
    private Map topicByItem = new HashMap();

    /**
     * True when the parent was folded before the drop. Unlike the single-topic command, no flag
     * keeps the parent folded, so it is then always reopened.
     */
    private boolean wasFolded = false;

    public Map getTopicByItem() {
        return topicByItem;
    }

    public void setLeftFirst(boolean b) {
        leftFirst = b;
    }

    public void setAddIcons(boolean b) {
        addIcons = b;
    }

    public void setAlternateSides(boolean b) {
        alternateSides = b;
    }

    public void setUseTransaction(boolean b) {
        useTransaction = b;
    }

    /**
     * Set parent topic.
     *
     * @param parentTopic topic presentation to set as parent.
     */
    public void setParentTopic(IMMTopicPresentation parentTopic) {
        this.parentTopic = parentTopic;
    }

    /**
     * Set dropped items.
     *
     * @param value Collection of dropped items.
     */
    public void setItems(Collection value) {
        this.items = value;
    }

    /**
     * Set UDiagram to place topic on.
     *
     * @param diagram UDiagram.
     */
    public void setDiagram(UDiagram diagram) {
        // The cast throws ClassCastException when a non-null diagram is not a UMindMapDiagram.
        this.diagram = (UMindMapDiagram) diagram;
    }

    /**
     * The default is the empty string, which createChildTopics treats like no side and then
     * alternates sides. Null also makes a top parent append instead of inserting at index.
     */
    public void setSide(String side) {
        this.side = side;
    }

    /**
     * Process of command to create topic.
     */
    @Override
    public void execute() {

        // The preference is ORed in, so it can enable icons but cannot disable a flag set by
        // setAddIcons.
        addIcons = addIcons || AppContext.preferences.getBoolean(
                "mindmap.add_icon_for_mindmap_topic_when_uml_model_and_diagram_is_dragdroped");

        try {
            store = AppContext.projectManager.getCurrentProject().doc;
            DiagramView view =
                    AppContext.applicationContext.getCurrentDiagramView();
            if (store == null || view == null) {
                return;
            }
            // An empty collection ends the command before any dialog or transaction.
            if (items.isEmpty()) {
                return;
            }
            if (diagram == null) {
                UDiagram tmpDiagram = view.getDiagram();
                if (!ModelKindUtil.isMindMapDiagram(tmpDiagram)) {
                    return;
                }
                diagram = (UMindMapDiagram) tmpDiagram;
            }

            if (!AppContext.isBatchMode()) {
                view.getEditController()
                        .stopEditing();
            }

            // Runs before the transaction, so the dialog appears before anything changes. Answers
            // 2 and -1 cancel the drop, while -2 means no item had an alias3 value.
            validation = checkNameSetting();
            if (validation == 2 || validation == -1) {
                return;
            }

            wasFolded = false;
            if (parentTopic != null) {
                if (parentTopic.isFolded()) {
                    wasFolded = true;
                }
            }

            try {
                if (useTransaction) {
                    store.beginTransaction();
                }
                // Children are created first and the parent is recorded as changed afterwards. The
                // parent is then reopened by a command that does not open its own transaction.
                if (parentTopic != null) {
                    createChildTopics();
                    EntityStore.recordChange(parentTopic);
                    if (wasFolded) {
                        OpenCloseMMTopicCommand open = new
                                OpenCloseMMTopicCommand();
                        open.setTopicPresentation(parentTopic);
                        open.setTransactionDisabled(true);
                        open.execute();
                    }
                } else {
                    createFloatingTopics();
                }
                //start layout from the first created topic.
                if (!createdTopics.isEmpty()) {
                    // Each builder already starts a layout per topic; this final run starts from
                    // the side of the first topic created.
                    String startPos = ((IMMTopicPresentation) createdTopics.get(0)).getPosition();
                    diagram.startLayout(startPos);
                }

                if (useTransaction) {
                    store.commitTransaction();
                }
                // Scrolling happens only after the commit and is skipped when any step above
                // throws.
                centerOnFirst();
            } catch (UMLSemanticsException ex) {
                // Expected exception types are reported and rolled back; others are rolled back
                // and rethrown to the outer handler.
                ErrorReporter.showError("uml", ex.getMessage());
                if (useTransaction) {
                    store.abortTransaction();
                }
            } catch (BadTransactionException ex) {
                ErrorReporter.showException(ex);
                if (useTransaction) {
                    store.abortTransaction();
                }
            } catch (IllegalModelTypeException ex) {
                ErrorReporter.showException(ex);
                if (useTransaction) {
                    store.abortTransaction();
                }
            } catch (Exception ex) {
                if (useTransaction) {
                    store.abortTransaction();
                }
                throw ex;
            }
        } catch (Exception ex) {
            ErrorReporter.showException(ex);
        }
    }

    /**
     * Every floating topic is centered, gets the same location and is attached to the diagram
     * itself after the diagram is recorded as changed. A layout is started and the topic resized
     * after each one.
     */
    private void createFloatingTopics() throws IllegalModelTypeException {
        Iterator itr = items.iterator();
        while (itr.hasNext()) {
            Object item = itr.next();
            IMMTopicPresentation topic = new MMTopicPresentation();
            topic.setPosition("center");
            topic.setText(topicText(item));
            topic.setLocation(location);
            EntityStore.recordChange(diagram);
            diagram.addFloatingTopic(topic);

            applyIcon(item, topic);
            linkHyperlink(item, topic);

            // The topic reaches the store only after its icon and hyperlink are set, and is
            // registered with the diagram after that.
            store.add(topic);

            SimpleDiagram simpleDiagram = new SimpleDiagram(store,
                    diagram);
            simpleDiagram.addPresentation(topic, null);

            String startPos = topic.getPosition();
            diagram.startLayout(startPos);

            topic.resize();

            createdTopics.add(topic);
            topicByItem.put(item, topic);
        }
    }

    /**
     * Topic presentations never receive icons. Other items get the icon path ModelKindUtil reports
     * for them, and items without a path are left unchanged.
     */
    private void applyIcon(Object item, IMMTopicPresentation topic) {
        if (addIcons && !(item instanceof IMMTopicPresentation)) {
            String path = ModelKindUtil.getIconPath(item);
            if (path == null) {
                return;
            }
            topic.addIcon(path);
        }
    }

    /**
     * alias3 is used only when it is non-empty and the dialog answer was 0. Otherwise the element
     * name is used. An unnamed classifier falls back to its anonymous bound name, and an unnamed
     * action state to the configured label plus the project's action state counter,
     * post-incremented. Unnamed elements of other kinds keep the empty name. Presentations reuse
     * their label, and any other item yields an empty string.
     */
    private String topicText(Object item) {
        String text = "";
        if (item instanceof UModelElement) {
            UModelElement modelElement = (UModelElement) item;
            SimpleModelElement sme = (SimpleModelElement) SimpleUmlUtil.
                    getSimpleUml(modelElement);
            if (!"".equals(sme.getAlias3()) && validation == 0) {
                text = sme.getAlias3();
            } else {
                text = modelElement.getNameString();
                if ("".equals(text)
                        && modelElement instanceof UClassifier) {
                    text = JomtUtilities
                            .getAnonymousBoundClassName(
                            (UClassifier) modelElement).toString();
                } else if ("".equals(text)
                        && modelElement instanceof UActionState) {
                    Project project =
                            AppContext.projectManager.getCurrentProject();
                    text = SystemSettings.getInstance().getString("uml.action_state.label") + project.actionStateNum++;
                }
            }
        } else if (item instanceof IMMTopicPresentation) {
            text = ((IMMTopicPresentation) item).getLabel();
        }
        return text;
    }

    /**
     * topicNum drives the side of top-level children and grows only when alternateSides is set.
     * With three items, no side and alternateSides on, leftFirst false gives right, left, right
     * and leftFirst true gives left, right, left. With alternateSides off, all three take the
     * first side.
     */
    private void createChildTopics() throws IllegalModelTypeException {
        int topicNum = 0;
        Iterator itr = items.iterator();
        while (itr.hasNext()) {
            Object item = itr.next();
            IMMTopicPresentation topic = new MMTopicPresentation();
            IMMEdgePresentation edge = new MMEdgePresentation();
            // -1 appends. A top parent inserts at index only with a non-null side, and the empty
            // default counts as non-null. Other parents insert at index.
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
            topic.setText(topicText(item));
            topic.setDiagram(diagram);
            topic.setEdge(edge);

            applyIcon(item, topic);

            if (parentTopic.isTop()) {

                if (this.side != null && !this.side.equals("")) {
                    topic.setPosition(this.side);
                } else {
                    if (leftFirst) {
                        if ((topicNum % 2) == 0) {
                            topic.setPosition("left");
                        } else {
                            topic.setPosition("right");
                        }
                    } else {
                        if ((topicNum % 2) == 0) {
                            topic.setPosition("right");
                        } else {
                            topic.setPosition("left");
                        }
                    }
                }
            } else {
                // Children of non-top topics inherit the parent's side.
                topic.setPosition(parentTopic.getPosition());
            }

            linkHyperlink(item, topic);

            // Store addition precedes diagram registration, topic before edge; depth and size are
            // set only after the layout has started.
            SimpleDiagram simpleDiagram = new SimpleDiagram(store,
                    diagram);
            store.add(topic);
            simpleDiagram.addPresentation(topic, null);
            store.add(edge);
            simpleDiagram.addPresentation(edge, null);

            String startPos = topic.getPosition();
            diagram.startLayout(startPos);

            topic.setDepth(parentTopic.getDepth());

            createdTopics.add(topic);
            createdEdges.add(edge);

            topic.resize();

            topicByItem.put(item, topic);

            if (alternateSides) {
                topicNum++;
            }
        }

    }

    /**
     * For a model element the link goes both ways. The topic's hyperlink names the element's id,
     * and a second hyperlink, owned by the element, names the topic's id and is registered through
     * HyperlinkUtil. A presentation item gets only the topic-side link naming its id.
     */
    private void linkHyperlink(Object item,
            IMMTopicPresentation topic) {
        Hyperlink hyperlink = HyperlinkUtil
                .createHyperlink(topic);
        hyperlink.setType("model");
        if (item instanceof UModelElement) {
            hyperlink.setName(((UModelElement) item).getId());

            hyperlink = new Hyperlink();
            hyperlink.setOwner((UModelElement) item);
            hyperlink.setType("model");
            hyperlink.setName(topic.getId());

            HyperlinkUtil
                    .addHyperlink(hyperlink);

        } else if (item instanceof IUPresentation) {
            hyperlink.setName(((IUPresentation) item).getId());
        }

    }

    /**
     * Converts the first created topic's center to view coordinates and scrolls there. Nothing
     * happens without created topics or a current view.
     */
    private void centerOnFirst() {
        DiagramView view =
                AppContext.applicationContext.getCurrentDiagramView();

        if (createdTopics.isEmpty() || view == null) {
            return;
        }
        IMMTopicPresentation topic = (IMMTopicPresentation) createdTopics.get(
                0);
        double x = view.getCoordinateConverter().toViewX(topic.getCenterX());
        double y = view.getCoordinateConverter().toViewY(topic.getCenterY());

        new PresentationScroller(view)
                .scrollTo(new IUPresentation[]{topic}, x, y);
    }

    /**
     * Ask whether physical names are used when any item has one.
     *
     * @return answer of the dialog, or -2 when nothing was asked.
     */
    private int checkNameSetting() {
        // Stops at the first model element with a non-empty alias3 and returns the dialog's
        // answer, so the question is asked at most once per drop. Non-model items are skipped.
        Iterator itr = items.iterator();
        while (itr.hasNext()) {
            Object item = itr.next();
            if (item instanceof UModelElement) {
                UModelElement modelElement = (UModelElement) item;
                SimpleModelElement sme = (SimpleModelElement) SimpleUmlUtil.
                        getSimpleUml(modelElement);
                if (!"".equals(sme.getAlias3())) {
                    return ErrorReporter.showConfirmDialog("er",
                            "er_use_physical_name_for_topic_name.message");
                }
            }

        }
        return -2;
    }

    /**
     * -1 appends every child. Any other value is the insert position passed to addChildren, the
     * same for each item in turn.
     */
    public void setIndex(int index) {
        this.index = index;
    }
    /**
     * Read only by createFloatingTopics, where every floating topic gets this same point; it stays
     * null unless setLocation is called.
     */
    private Pnt2d location;

    public void setLocation(Pnt2d location) {
        this.location = location;
    }
}
