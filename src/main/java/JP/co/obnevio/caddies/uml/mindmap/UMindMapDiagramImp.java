package JP.co.obnevio.caddies.uml.mindmap;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UMindMapDiagram} の実装.
 */
public class UMindMapDiagramImp extends UDiagramImp implements UMindMapDiagram {
    private static final long serialVersionUID = 1L;

    private List floatingTopics = new ArrayList();

    /** 空の要素を作る. */
    public UMindMapDiagramImp() {
    }

    public List getFloatingTopics() {
        return floatingTopics;
    }

    public void addFloatingTopic(IUPresentation element) {
        if (element == null || floatingTopics.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        floatingTopics = new ArrayList(floatingTopics);
        floatingTopics.add(element);
    }

    public void removeFloatingTopic(IUPresentation element) {
        if (!floatingTopics.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        floatingTopics = new ArrayList(floatingTopics);
        floatingTopics.remove(element);
    }

    public void removeAllFloatingTopics() {
        for (Object o : new ArrayList(floatingTopics)) {
            removeFloatingTopic((IUPresentation) o);
        }
    }

    public IMMTopicPresentation getRoot() {
        for (Object p : getPresentations()) {
            if (p instanceof IMMTopicPresentation && ((IMMTopicPresentation) p).isRoot()) {
                return (IMMTopicPresentation) p;
            }
        }
        return null;
    }
}
