/*
 * Gives a mind-map topic a boundary. In one transaction, execute reuses the topic's existing
 * boundary or creates a new one, links it to the topic in both directions and registers it in the
 * store and diagram. It then applies the boundary style to the topic and restarts the diagram's
 * layout for the topic's position. setTopic must be called first; without a topic, execute does
 * nothing. Semantic errors abort silently, while other failures abort and are shown.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IMMBoundaryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMBoundaryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMStyleUtil;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * マインドマップのトピックに囲いを追加するためのコマンドです。
 *
 */
public class CreateMMBoundaryCommand extends BaseCommand {

    /**
     * 追加対象のトピックを設定します。
     *
     * @param target 追加対象のトピックの表現
     */
    public void setTopic(IMMTopicPresentation target) {
        topic = target;
    }

    /**
     * コマンド実行後、更新を通知するなら <code>true</code>。
     *
     * @param sw 更新を通知するなら <code>true</code>
     */
    public void setNotifyOnComplete(boolean sw) {
        notifyOnComplete = sw;
    }

    @Override
    public void execute() {

        // The store is read before the topic check, then registered with SimpleUmlUtil before
        // getSimpleUml is used below.
        EntityStore es = AppContext.projectManager.getCurrentProject().doc;

        if (topic == null) {
            return;
        }
        try {
            SimpleUmlUtil.setEntityStore(es);
            // A transaction is always opened here; useTransaction is not consulted.
            es.beginTransaction();

            UMindMapDiagram diagram
                    = (UMindMapDiagram) topic.getDiagram();

            IMMBoundaryPresentation boundary = topic.getBoundary();

            // An existing boundary is reused, so running the command again adds no second boundary
            // and only reapplies the style and layout.
            if (boundary == null) {
                boundary = new MMBoundaryPresentation();
                // The boundary and topic are linked to each other before the boundary is added to
                // the store and diagram.
                boundary.setTopic(topic);
                topic.setBoundary(boundary);
                es.add(boundary);

                SimpleDiagram sd
                        = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(diagram);
                sd.addPresentation(boundary, null);
            }

            applyBoundaryLayout(boundary, true);
            // The layout runs inside the transaction, so the style change and the new layout are
            // committed together.
            diagram.startLayout(topic.getPosition());

            es.commitTransaction();
            AppContext.diagramUpdater.refreshView(notifyOnComplete);
        } catch (UMLSemanticsException ex) {
            // Semantic errors are rolled back without any message.
            es.abortTransaction();
        } catch (BadTransactionException ex) {
            ErrorReporter.showException(ex);
            es.abortTransaction();
        } catch (Exception ex) {
            es.abortTransaction();
            ErrorReporter.showException(ex);
        }
    }

    /**
     * The cast requires a boundary presentation. The topic whose style changes is the one the
     * boundary records, which is the command's topic for a newly created boundary.
     */
    private void applyBoundaryLayout(IUPresentation presentation,
            boolean enabled) {
        IMMBoundaryPresentation boundary
                = (IMMBoundaryPresentation) presentation;
        IMMTopicPresentation topic = boundary.getTopic();
        MMStyleUtil.applyBoundary(topic, enabled);
    }

    ////////////////////////////////////////////////////////////////////////////
    private IMMTopicPresentation topic;
    private boolean notifyOnComplete;
}
