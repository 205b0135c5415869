/*
 * Places presentations on a diagram and removes them, keeping each presentation, its diagram and
 * its model element pointing at each other, and works out which model element a diagram belongs
 * to. Adding sets the presentation's diagram, the diagram's list and, when a model is given, the
 * model link on both sides. Removing undoes the same links, cascades to dependent clients still on
 * the diagram, then removes the presentation and drops it from the store. correctPresentations and
 * remove both run removePresentation over a copy of the diagram's list, since each removal shrinks
 * that list.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 図のエディタ。図にプレゼンテーションを置き、プレゼンテーションとモデル要素を両側から結ぶ。
 */
public class SimpleDiagram extends SimpleNamespace {

    public SimpleDiagram() {
    }

    public SimpleDiagram(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleDiagram(EntityStore entityStore, UDiagram diagram) {
        super(entityStore, diagram);
    }

    /**
     * Casts the wrapped element, so a SimpleDiagram built around an element that is not a UDiagram
     * throws ClassCastException on first use.
     */
    public UDiagram getDiagram() {
        return (UDiagram) uElement;
    }

    /**
     * 図の種類 ("Class Diagram" など) を設定する。
     */
    public void setDiagramType(String diagramType) {
        getDiagram().setDiagramType(diagramType);
    }

    /**
     * 図を持つモデル要素。名前空間があればそれ、無ければステートチャート図・アクティビティ図は
     * ステートマシンの文脈 (無ければステートマシン)、相互作用図は協調の名前空間。分からなければ null。
     */
    public UModelElement getParent() {
        UDiagram diagram = getDiagram();
        // The namespace wins over every diagram-kind rule below; a state chart diagram that has a
        // namespace returns that namespace, not its machine's context.
        if (diagram.getNamespace() != null) {
            return diagram.getNamespace();
        }
        if (diagram instanceof UStateChartDiagram) {
            UStateMachine machine = ((UStateChartDiagram) diagram).getStateMachine();
            if (machine != null) {
                // A machine with no context is returned itself, so the diagram still gets a
                // parent.
                return machine.getContext() != null ? machine.getContext() : machine;
            }
        }
        if (diagram instanceof UInteractionDiagram) {
            UCollaboration collaboration = ((UInteractionDiagram) diagram).getCollaboration();
            if (collaboration != null) {
                // This may still be null when the collaboration has no namespace; the method then
                // returns that null without trying the last fallback.
                return collaboration.getNamespace();
            }
        }
        return null;
    }

    /**
     * 図の名前空間。
     */
    public UNamespace getNamespace() {
        return getDiagram().getNamespace();
    }

    /**
     * プレゼンテーション presentation を図に置く。model が null でなければ、presentation を
     * model の表示として両側から結ぶ。
     */
    public void addPresentation(IUPresentation presentation, UModelElement model) {
        UDiagram diagram = getDiagram();
        // The change is recorded through the store's static hook before any link is set.
        EntityStore.recordChange(presentation);
        presentation.setDiagram(diagram);
        diagram.addPresentation(presentation);
        // With a null model the presentation is only placed on the diagram; its model link is left
        // untouched.
        if (model != null) {
            presentation.setModel(model);
            model.addPresentation(presentation);
        }
    }

    /**
     * プレゼンテーションを図から取り除く。モデル要素の側の表示の一覧からも外し、ストアから外す。
     * 一緒に消えるこの図のクライアント (線、メッセージなど) も同じように取り除く。
     */
    public void removePresentation(IUPresentation presentation) {
        UDiagram diagram = getDiagram();
        EntityStore.recordChange(presentation);
        // The presentation leaves the diagram's list before its clients are visited, so the
        // contains test below never matches it and a client that lists it back cannot recurse into
        // it again.
        diagram.removePresentation(presentation);
        // Clients are walked over a copy, so the loop is not disturbed if a recursive removal
        // changes the original client list.
        for (Iterator it = new ArrayList(presentation.getClients()).iterator(); it.hasNext();) {
            IUPresentation client = (IUPresentation) it.next();
            // Only clients that are still valid and sit on this diagram are removed; clients
            // elsewhere or already removed are left alone.
            if (client.isValid() && diagram.getPresentations().contains(client)) {
                removePresentation(client);
            }
        }
        UModelElement model = presentation.getModel();
        if (model != null) {
            model.removePresentation(presentation);
        }
        presentation.remove();
        // Store removal comes last, after every link to the diagram and the model has been
        // cleared.
        removeFromStore(presentation);
    }

    /**
     * 図にある壊れたプレゼンテーション (取り除かれたもの、モデル要素がストアに無いもの) を取り除く。
     */
    public void correctPresentations() {
        for (Iterator it = new ArrayList(getDiagram().getPresentations()).iterator(); it.hasNext();) {
            IUPresentation p = (IUPresentation) it.next();
            UModelElement model = p.getModel();
            // A presentation counts as orphaned only when it has a model and a store exists to
            // check against; with no store, only invalid presentations are removed.
            boolean orphan = model != null && entityStore != null && !entityStore.contains(model);
            if (!p.isValid() || orphan) {
                removePresentation(p);
            }
        }
    }

    /**
     * 図を取り除く。図にあるプレゼンテーションを取り除いてから図を取り除く。
     */
    public void remove() {
        // Presentations are removed before super.remove, so each is unlinked from its model
        // element and the store while the diagram still exists.
        for (Iterator it = new ArrayList(getDiagram().getPresentations()).iterator(); it.hasNext();) {
            removePresentation((IUPresentation) it.next());
        }
        super.remove();
    }

    /**
     * 図の枠 (図の上の IFramePresentation)。無ければ null。
     */
    public static IFramePresentation getFramePresentation(UDiagram diagram) {
        if (diagram == null) {
            return null;
        }
        // If several frames sit on the diagram, the first in the order getPresentations returns is
        // used.
        List frames = diagram.getPresentations(p -> p instanceof IFramePresentation);
        return frames.isEmpty() ? null : (IFramePresentation) frames.get(0);
    }
}
