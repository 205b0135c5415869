/*
 * Inserts a new parent topic above a group of selected sibling topics. execute requires a mind-map
 * view, and collectTopics returns the selected topics sorted in child order, all sharing one
 * parent that is stored in the parent field. In one transaction it creates a floating topic and
 * attaches it to that parent at the first topic's index through MoveMMtopicCommand. It copies the
 * first topic's horizontal fix and line color, moves every selected topic under the new one,
 * restarts the layout and commits. The view then repaints and scrolls to the selection.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.PresentationScroller;
import JP.co.obnevio.caddies.jomt.jview.ViewSettings;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.ColorValue;
import unnamed.CoordinateConverter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CreateMMParentTopicCommand extends BaseCommand {
    
    @Override
    public void execute() {
        try {
            Project project = AppContext.projectManager.getCurrentProject();
            EntityStore es = project.doc;
    
            view = AppContext.applicationContext.getCurrentDiagramView();
            if (!ModelKindUtil.isMindMapDiagram(view.getDiagram()))
                return;
            UMindMapDiagram diagram = (UMindMapDiagram)view.getDiagram();
            
            IMMTopicPresentation[] topics = collectTopics(view.getSelectedPresentations());
    
            // collectTopics returns null when no topic is selected, when a top topic is included,
            // or when the parents differ.
            if (topics == null)
                return;
    
            // Editing stops before the transaction opens.
            view.stopEditing();
            try {
                es.beginTransaction();
                // After sorting, topics[0] has the smallest child index. With selected topics at
                // indices 4 and 2, the new parent takes index 2.
                int index = parent.getChildren().indexOf(topics[0]);
    
                SimpleDiagram sd = new SimpleDiagram(es, diagram);
                IMMTopicPresentation child = new MMTopicPresentation();
                String name = SystemSettings.getInstance().
                    getString("uml.mmtopic_presentation.label") + project.mmTopicNum++;
                child.setDiagram(diagram);
                child.setText(name);
                // The new topic starts as a floating topic, then attachTopic hangs it under the
                // shared parent at the first topic's index and side.
                diagram.addFloatingTopic(child);
                es.add(child);
                sd.addPresentation(child, null);
    
                MoveMMtopicCommand moveCmd = new MoveMMtopicCommand();
                moveCmd.setIndex(index);
                moveCmd.setPositionLeft(topics[0].isPositionLeft());
                moveCmd.attachTopic(diagram, child, parent);
    
                // With a fixed horizontal position, the new topic is shifted so its inner edge
                // matches the first topic's, using maxX on the left side and minX otherwise. A
                // right-side topic at minX 200 and a new topic at minX 150 gives a shift of 50.
                if (topics[0].getFixHorizontalPosition()) {
                    child.setFixHorizontalPosition(true);
                    double x1 = topics[0].isPositionLeft() ?
                        topics[0].getMaxX() : topics[0].getMinX();
                    double x2 = child.isPositionLeft() ?
                        child.getMaxX() : child.getMinX();
                    diagram.move(child, new Vec2d(x1 - x2, 0));
                    diagram.startLayout();
                }
    
                // The line color is copied only when the first topic's edge has one.
                ColorValue color = StyleSupport.getLineColor(topics[0].getEdge());
                if(color != null) {
                    StyleSupport.setLineColor(child.getEdge(), color);
                }
                
                // The topics move in sorted child order, each keeping its own side, and the same
                // command object is reused with index -1 for every move.
                for (int i = 0; i < topics.length; i++) {
                    moveCmd.setIndex(-1);
                    moveCmd.setPositionLeft(topics[i].isPositionLeft());
                    moveCmd.moveTopic(diagram, topics[i], child, true);
                }
    
                diagram.startLayout();
                ViewSettings vs
                    = AppContext.applicationContext.getViewSettings();
                int oldI = vs.getMode();
    
                // トランザクション終了までモードを一時的に切り替える
                vs.setMode(2);
                try {
                    es.commitTransaction();
                } finally {
                    vs.setMode(oldI);
                }
                view.setRepaintRequired(true);
                centerOnView(view);
            } catch (BadTransactionException ex) {
                ErrorReporter.showException(ex);
                es.abortTransaction();
            } catch (Exception e) {
                es.abortTransaction();
                throw e;
            }
        } catch (Exception ex) {
            ErrorReporter.showException(ex);
        }
    
    }

    private DiagramView view;
    /**
     * isSiblingSelection sets this to the first topic's parent, and sortByChildOrder and execute
     * read it, so collectTopics must run before either of them.
     */
    private IMMTopicPresentation parent = null;
    
    /**
     * 選択中要素からトピックを抽出し、親が同一かどうかをチェックする。
     * トピックがなかったり、ルートトピックを含んでいたり、親が異なったりしたときは null を返す。
     *
     * @param selectElements 選択中要素群
     * @return 子の順に並べたトピック群
     */
    private IMMTopicPresentation[] collectTopics(IUPresentation[] selectElements) {
        IMMTopicPresentation[] topics = null;
        List selectedTopics = new ArrayList();

        for (int i = 0; i < selectElements.length; i++) {
            if (selectElements[i] instanceof IMMTopicPresentation) {
                selectedTopics.add(selectElements[i]);
            }
        }

        // The list is empty when no topic is selected; a non-sibling selection also yields null.
        if (selectedTopics == null || selectedTopics.size() <= 0 || !isSiblingSelection(selectedTopics)) {
            return null;
        }

        return sortByChildOrder(selectedTopics);
    }

    /**
     * An exchange sort by each topic's index in the parent's children list. For indices [3, 1, 2],
     * the first pass gives [1, 3, 2] and the next gives [1, 2, 3].
     */
    private IMMTopicPresentation[] sortByChildOrder(List selectedTopics) {
        IMMTopicPresentation[] topics = new IMMTopicPresentation[selectedTopics.size()];
        for(int i=0; i<selectedTopics.size(); i++) {
            topics[i] = (IMMTopicPresentation)selectedTopics.get(i);
        }
        
        List childList = parent.getChildren();
        
        for(int i=0; i<topics.length-1; i++) {
            for(int j=i+1; j<topics.length; j++) {
                int index1 = childList.indexOf(topics[i]);
                int index2 = childList.indexOf(topics[j]);
                
                if(index1 > index2) {
                    IMMTopicPresentation tmp = topics[i];
                    topics[i] = topics[j];
                    topics[j] = tmp;
                }
            }
        }
        
        return topics;
    }
    
    /**
     * 選択されたトピックが全員兄弟かどうかを調べる。
     *
     * @param topics 選択中のトピック群
     * @return 全員兄弟なら true。そうでないなら false
     */
    private boolean isSiblingSelection(List topics) {
        // Any top topic fails the check at once; otherwise every topic's parent must be the
        // identical object found first.
        for (Iterator iter = topics.iterator(); iter.hasNext(); ) {
            IMMTopicPresentation topic = (IMMTopicPresentation)iter.next();
            if (topic.isTop()) {
                return false;
            }
            if (parent == null) {
                parent = topic.getParent();
            } else if (topic.getParent() != parent) {
                return false;
            }
        }
        return true;
    }

    /**
     * The scroll point is the center of the last selected topic, or 0,0 converted to view
     * coordinates if no topic is selected; the scroll covers all selected presentations.
     */
    private void centerOnView(DiagramView view) {
        if (view == null)
            return;
        double x = 0;
        double y = 0;
        UPresentation[] presentations = view.getSelectedPresentations();
        for (int i = 0; i < presentations.length; i++) {
            if (presentations[i] instanceof IMMTopicPresentation) {
                IMMTopicPresentation pres = (IMMTopicPresentation)presentations[i];
                x = pres.getCenterX();
                y = pres.getCenterY();
            }
        }
        CoordinateConverter converter = view.getCoordinateConverter();
        x = converter.toViewX(x);
        y = converter.toViewY(y);
        PresentationScroller resizer
            = new PresentationScroller(view);
        resizer.scrollTo(presentations, x, y);
    }
}
