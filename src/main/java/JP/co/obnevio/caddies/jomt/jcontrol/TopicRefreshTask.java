/*
 * Wraps a diagram view and a mind map topic so that redrawing that topic can be handed off as a
 * Runnable, for example to another thread. When run, it refreshes only the stored topic in the
 * stored view.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;

class TopicRefreshTask implements Runnable {
        final DiagramView view;

        final IMMTopicPresentation topic;

        final CreateMindMapDiagramFromPrjCommand command;

        TopicRefreshTask(
                CreateMindMapDiagramFromPrjCommand command,
                DiagramView viewParam,
                IMMTopicPresentation topicParam) {
            this.command = command;
            view = viewParam;
            topic = topicParam;
        }

        @Override
        public void run() {
            view.refreshTopic(topic);
        }
    }
