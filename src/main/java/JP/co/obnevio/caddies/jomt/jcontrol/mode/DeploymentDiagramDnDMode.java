/*
 * Decides whether model elements dragged onto a deployment diagram may be dropped on a given
 * element, and turns dropped nodes and components into instances. isDropAllowed finds the
 * presentation behind the drop target. For a node, node instance, component or component instance
 * it calls a matching check, which rejects the whole drop if any dragged element matches a
 * forbidden pairing of type and drop action. Any other target accepts the drop. createInstance
 * maps UNode and UComponent to new instance objects and returns every other element unchanged.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jmodel.IComponentInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodeInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstanceImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstanceImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.util.Set;

import unnamed.DiagramElement;

/**
 * 配置図{@code の D&D モードクラスです。}
 */
public class DeploymentDiagramDnDMode extends DiagramDnDMode {
    /**
     * 配置図{@code の要素にドロップ可能か否かを返します。} <br>
     * ドロップ先の種類ごとに、ドロップ操作とモデル要素の組み合わせを判定します。<br>
     * {@link UArtifact} は常に許可されません。<br>
     * ノード、ノードインスタンス、コンポーネント、コンポーネントインスタンス以外へのドロップは許可されます。<br>
     * 
     * @param e {@link DropTargetDropEvent}
     * @param modelElements ドラッグ&ドロップ{@code のモデル要素}
     * @param de {@link DiagramElement}
     * @return ドロップ可能の場合は true そうでない場合は false
     */
    @Override
    protected boolean isDropAllowed(DropTargetDropEvent e, Set modelElements, DiagramElement de) {
        // The target's holder is cast to PresentationHolder, so a drop target without one fails
        // here.
        IUPresentation f = ((PresentationHolder) de.getHolder()).getPresentation();

        if (f instanceof INodePresentation) {
            return canDropNode(e, modelElements);
        } else if (f instanceof INodeInstancePresentation) {
            return canDropNodeInstance(e, modelElements);
        } else if (f instanceof IComponentPresentation) {
            return canDropComponent(e, modelElements);
        } else if (f instanceof IComponentInstancePresentation) {
            return canDropComponentInstance(e, modelElements);
        }
        return true;
    }

    private boolean canDropNode(DropTargetDropEvent e, Set modelElements) {
        // On a node, components are rejected for every action, artifacts always, and nodes or
        // supported elements unless the action is a copy. An empty set passes, because noneMatch
        // is true when there is nothing to test.
        return modelElements.stream().noneMatch(o -> isNodeCopy(e, o) || isComponentCopy(e, o) || isComponentMove(e, o) || isElementCopy(e, o) || isArtifact(o));
    }

    private boolean canDropNodeInstance(DropTargetDropEvent e, Set modelElements) {
        // On a node instance, a copied node is rejected while a moved one passes; components and
        // artifacts are rejected for any action.
        return modelElements.stream().noneMatch(o -> isNodeMove(e, o) || isComponentCopy(e, o) || isComponentMove(e, o) || isArtifact(o));
    }

    private boolean canDropComponent(DropTargetDropEvent e, Set modelElements) {
        // On a component, components and supported elements pass only when copied, and artifacts
        // never pass.
        return modelElements.stream().noneMatch(o -> isComponentCopy(e, o) || isElementCopy(e, o) || isArtifact(o));
    }

    private boolean canDropComponentInstance(DropTargetDropEvent e, Set modelElements) {
        // On a component instance, only a copied component or any artifact blocks the drop.
        return modelElements.stream().noneMatch(o -> isComponentMove(e, o) || isArtifact(o));
    }

    // UNode で、コピー以外のドロップ操作
    private boolean isNodeCopy(DropTargetDropEvent e, Object o) {
        return o instanceof UNode && e.getDropAction() != DnDConstants.ACTION_COPY;
    }

    // UNode で、コピーのドロップ操作
    private boolean isNodeMove(DropTargetDropEvent e, Object o) {
        return o instanceof UNode && e.getDropAction() == DnDConstants.ACTION_COPY;
    }

    // UComponent で、コピー以外のドロップ操作
    private boolean isComponentCopy(DropTargetDropEvent e, Object o) {
        return o instanceof UComponent && e.getDropAction() != DnDConstants.ACTION_COPY;
    }

    // UComponent で、コピーのドロップ操作
    private boolean isComponentMove(DropTargetDropEvent e, Object o) {
        return o instanceof UComponent && e.getDropAction() == DnDConstants.ACTION_COPY;
    }

    private boolean isArtifact(Object o) {
        return o instanceof UArtifact;
    }

    private boolean isElementCopy(DropTargetDropEvent e, Object o) {
        return isSupportedElement(o) && e.getDropAction() != DnDConstants.ACTION_COPY;
    }

    /**
     * {@link UNode} {@code または} {@link UComponent} のインスタンスを返します。それ以外はそのまま返します。
     * 
     * @param modelElement ドラッグ&ドロップ対象の {@link UModelElement}
     * @return インスタンス{@code または}元の {@link UModelElement}
     */
    @Override
    protected UModelElement createInstance(UModelElement modelElement) {
        // Each call creates a fresh instance object; this method copies nothing from the dropped
        // element into it.
        if (modelElement instanceof UNode) {
            return new UNodeInstanceImp();
        } else if (modelElement instanceof UComponent) {
            return new UComponentInstanceImp();
        }
        return modelElement;
    }
}
