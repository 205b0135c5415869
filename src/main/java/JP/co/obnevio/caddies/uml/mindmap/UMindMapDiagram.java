package JP.co.obnevio.caddies.uml.mindmap;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.List;

/**
 * UML の MindMapDiagram.
 */
public interface UMindMapDiagram extends UDiagram {
    /** FloatingTopics の一覧 */
    List getFloatingTopics();

    /** FloatingTopics に加える */
    void addFloatingTopic(IUPresentation element);

    /** FloatingTopics から除く */
    void removeFloatingTopic(IUPresentation element);

    /** FloatingTopics を全て除く */
    void removeAllFloatingTopics();
}
