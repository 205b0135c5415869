package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jview.DiagramView2;

/**
 * Refreshes one mind map topic in the given view when run. Both must be non-null by then.
 */
class TopicRefreshTask implements Runnable {
        final DiagramView2 view;

        final IMMTopicPresentation topic;

        final CreateMindMapDiagramFromPrjCommand command;

        TopicRefreshTask(
                CreateMindMapDiagramFromPrjCommand command,
                DiagramView2 viewParam,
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
