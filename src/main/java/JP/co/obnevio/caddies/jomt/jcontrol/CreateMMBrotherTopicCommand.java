/*
 * Adds a sibling topic beside a selected mind-map topic. When no diagram is preset, execute takes
 * the current view's mind-map diagram and the first selected topic. If that topic is a top topic,
 * execute instead runs CreateFloatingMMTopicCommand to place a floating topic above or below it.
 * Otherwise, in one transaction, it inserts a new topic and edge under the same parent before or
 * after the selected one, names it, copies depth and side, restarts the layout, centers the view
 * on it and commits. setArgument picks the direction, which defaults to "next"; errors are rolled
 * back and shown.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.PresentationScroller;
import JP.co.obnevio.caddies.jomt.jview.ViewSettings;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 兄弟トピックを追加するクラスです。
 *
 */
public class CreateMMBrotherTopicCommand extends BaseCommand {

    /**
     * 兄弟トピックの追加方向を設定します。
     *
     * @param direction 追加方向を示す文字列
     */
    @Override
    public void setArgument(String direction) {
        // Only "previous" changes the direction; any other value, including null, leaves the
        // current one unchanged.
        if (direction != null && direction.equals("previous")) {
            this.direction = "previous";
        }
    }

    /**
     * Command の実行。
     */
    @Override
    public void execute() {
        try {
            Project project = AppContext.projectManager.getCurrentProject();
            EntityStore es = project.doc;

            // The diagram and topic fields are filled from the view only when no diagram is
            // already set, and they keep their values afterwards.
            if (diagram == null) {
                DiagramView view
                        = AppContext.applicationContext.getCurrentDiagramView();
                if (view == null) {
                    return;
                }
                UDiagram d = view.getDiagram();
                if (!ModelKindUtil.isMindMapDiagram(d)) {
                    return;
                }
                diagram = (UMindMapDiagram) d;

                UPresentation[] presentations = view.getSelectedPresentations();

                if (presentations == null || presentations.length == 0) {
                    return;
                }

                // Non-topic presentations are skipped, and the loop stops at the first topic, so
                // any later selected topics are ignored.
                for (int i = 0; i < presentations.length; i++) {
                    if (presentations[i] instanceof IMMTopicPresentation) {
                        topic = (IMMTopicPresentation) presentations[i];
                        // A top topic gets no sibling; a floating topic is created near it instead
                        // and execute returns.
                        if (((IMMTopicPresentation) presentations[i]).isTop()) {
                            CreateFloatingMMTopicCommand cmd
                                    = new CreateFloatingMMTopicCommand();

                            cmd.setDiagram(diagram);
                            // フローティングトピック位置を設定
                            Pnt2d location = new Pnt2d();
                            // For "next" the floating topic goes 20 below the topic, otherwise 50
                            // above it. A topic spanning y 100 to 130 gives y 150 for next and 50
                            // for previous.
                            if (direction.equals("next")) {
                                location.setLocation(
                                        topic.getMinX(),
                                        topic.getMaxY() + 20);
                            } else {
                                location.setLocation(
                                        topic.getMinX(),
                                        topic.getMinY() - 50);
                            }
                            cmd.setLocation(location);
                            this.executeCommand(cmd);
                            return;

                        }
                        break;
                    }
                }

            }

            // This returns when no topic was selected, or when the store or diagram is missing.
            if (topic == null || es == null || diagram == null) {
                return;
            }
            // Pending edits are ended first: a DiagramView through its edit controller, and any
            // other editor through stopEditing.
            if (!AppContext.isBatchMode()) {
                EditableElement element
                        = AppContext.applicationContext.getCurrentEditor();
                if (element != null) {
                    if (element instanceof DiagramView) {
                        DiagramView diagramView
                                = (DiagramView) element;
                        diagramView.getEditController().finishEditing();
                    } else {
                        element.stopEditing();
                    }
                }
            }
            // The side and parent are read before the transaction; the new sibling takes the same
            // side.
            String position = topic.getPosition();
            IMMTopicPresentation parent = topic.getParent();
            try {
                es.beginTransaction();
                SimpleDiagram sd = new SimpleDiagram(es, diagram);

                IMMTopicPresentation brother
                        = new MMTopicPresentation();
                IMMEdgePresentation edge
                        = new MMEdgePresentation();

                // 追加位置を算出
                EntityStore.recordChange(parent);
                // For a topic at index 2, "previous" inserts at 2 and pushes the topic to 3, while
                // "next" inserts at 3.
                int pos = parent.getChildren().indexOf(topic);
                if (direction.equals("previous")) {
                    parent.addChildren(brother, pos);
                } else {
                    parent.addChildren(brother, pos + 1);
                }

                edge.setDiagram(diagram);
                edge.setParentTopic(parent);

                brother.setParent(parent);

                String name;
                if (this.text != null) {
                    name = this.text;
                } else {
                    // Without preset text, the name is the configured label followed by the
                    // project counter. A counter of 7 yields the label plus "7" and leaves the
                    // counter at 8.
                    name = (new StringBuffer())
                            .append(SystemSettings.getInstance().
                            getString("uml.mmtopic_presentation.label"))
                            .append(project.mmTopicNum++)
                            .toString();
                }
                brother.setDiagram(diagram);
                brother.setEdge(edge);
                brother.setText(name);
                // The sibling copies the parent's depth, and both the sibling and its edge point
                // at the same parent.
                brother.setDepth(parent.getDepth());
                brother.setPosition(position);

                // Each new presentation is added to the store before it is added to the diagram.
                es.add(brother);
                sd.addPresentation(brother, null);
                es.add(edge);
                sd.addPresentation(edge, null);

                diagram.startLayout(position);

                ViewSettings vs
                        = AppContext.applicationContext.getViewSettings();
                int oldI = vs.getMode();

                // トランザクション終了までモードを一時的に切り替える
                vs.setMode(2);
                try {
                    centerOnPresentation(brother);
                    es.commitTransaction();
                } finally {
                    vs.setMode(oldI);
                }
                AppContext.diagramUpdater.refreshView(this.notifyOnComplete);
            } catch (UMLSemanticsException ex) {
                ErrorReporter.showMessage("uml",
                        ex.getMessage());
                es.abortTransaction();
            } catch (BadTransactionException ex) {
                ErrorReporter.showException(ex);
                es.abortTransaction();
            } catch (IllegalModelTypeException ex) {
                ErrorReporter.showException(ex);
                es.abortTransaction();
            } catch (Exception e) {
                // Unexpected exceptions are rolled back here and rethrown to the outer catch,
                // which reports them.
                es.abortTransaction();
                throw e;
            }
        } catch (Exception ex) {
            ErrorReporter.showException(ex);
        }
    }

    /**
     * Converts the new topic's center to view coordinates and scrolls there; nothing happens
     * without a topic or a current view.
     */
    private void centerOnPresentation(IMMTopicPresentation br) {
        // centering the new brother topic on presentation part
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (br == null || view == null) {
            return;
        }
        double x = br.getCenterX();
        double y = br.getCenterY();
        x = view.getCoordinateConverter().toViewX(x);
        y = view.getCoordinateConverter().toViewY(y);

        PresentationScroller resizer
                = new PresentationScroller(view);
        resizer.scrollTo(new IUPresentation[]{br}, x, y);
    }

    private IMMTopicPresentation topic;
    private UMindMapDiagram diagram;
    private boolean notifyOnComplete = false;
    private String text = null;
    private String direction = "next";
}
