/*
 * Adapts internal model elements and presentations to the API's element interfaces. The static
 * factory tests the wrapped object against a fixed order of types and returns the most specific
 * adapter. Adapters that return related elements, such as a sequence diagram's interaction or a
 * presentation's diagram and model, wrap them again through the shared converter instance. Each
 * adapter only holds the wrapped object and casts it on every call.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;

import com.fenralia.jude.api.inf.model.ICombinedFragment;
import com.fenralia.jude.api.inf.model.IDiagram;
import com.fenralia.jude.api.inf.model.IElement;
import com.fenralia.jude.api.inf.model.IInteractionOperand;
import com.fenralia.jude.api.inf.model.ILifeline;
import com.fenralia.jude.api.inf.model.IMessage;
import com.fenralia.jude.api.inf.model.IModel;
import com.fenralia.jude.api.inf.model.INamedElement;
import com.fenralia.jude.api.inf.model.ISequenceDiagram;
import com.fenralia.jude.api.inf.presentation.ILinkPresentation;
import com.fenralia.jude.api.inf.presentation.INodePresentation;
import com.fenralia.jude.api.inf.presentation.IPresentation;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * プログラムの要素を API の要素として渡すアダプタ。{@link ApiElementConverter} が作る。
 */
public class ElementAdapter implements IElement {

    /**
     * In normal use this is a UElement or an IUPresentation, and getId relies on that.
     */
    private final Object element;

    ElementAdapter(Object element) {
        this.element = element;
    }

    /**
     * 要素の種類に合うアダプタを作る: プロジェクトのモデルは IModel、図は IDiagram (シーケンス図は
     * ISequenceDiagram)、シーケンス図の要素はそれぞれの型、ほかの名前を持つモデル要素は
     * INamedElement、矩形の図要素は INodePresentation、ほかの図要素は ILinkPresentation、
     * それ以外の要素は IElement。
     */
    static ElementAdapter create(Object element) {
        // Specific types are tested before broader ones: the model and diagrams come before the
        // generic UModelElement, and rectangle presentations before other presentations.
        if (element instanceof UModel) {
            return new Model((UModel) element);
        }
        // An interaction diagram becomes a SequenceDiagram only if its type string is "Sequence
        // Diagram". Other interaction diagrams fall through to the plain Diagram adapter.
        if (element instanceof UInteractionDiagram
                && "Sequence Diagram".equals(((UDiagram) element).getDiagramType())) {
            return new SequenceDiagram((UDiagram) element);
        }
        if (element instanceof UDiagram) {
            return new Diagram((UDiagram) element);
        }
        if (element instanceof UClassifierRole) {
            return new Lifeline((UModelElement) element);
        }
        if (element instanceof UMessage) {
            return new Message((UModelElement) element);
        }
        if (element instanceof UCombinedFragment) {
            return new CombinedFragment((UModelElement) element);
        }
        if (element instanceof UInteractionOperand) {
            return new InteractionOperand((UModelElement) element);
        }
        if (element instanceof IRectPresentation) {
            return new NodePresentation((IUPresentation) element);
        }
        if (element instanceof IUPresentation) {
            return new LinkPresentation((IUPresentation) element);
        }
        if (element instanceof UModelElement) {
            return new NamedElement((UModelElement) element);
        }
        // Anything unmatched, null included, gets the base adapter.
        return new ElementAdapter(element);
    }

    /**
     * @return 包んでいるプログラムの要素 (UElement または IUPresentation)
     */
    public Object getUmlElement() {
        return element;
    }

    /**
     * @return 包んでいるモデル要素
     */
    public UModelElement getUModelElement() {
        // Precondition: only valid for adapters that wrap a UModelElement, because the cast fails
        // for presentations.
        return (UModelElement) element;
    }

    /**
     * @return 包んでいる図要素
     */
    public IUPresentation getUPresentation() {
        return (IUPresentation) element;
    }

    public String getId() {
        // Model elements supply their id through UElement, and anything else is treated as a
        // presentation.
        return element instanceof UElement ? ((UElement) element).getId() : ((IUPresentation) element).getId();
    }

    /** 名前を持つモデル要素。 */
    static class NamedElement extends ElementAdapter implements INamedElement {

        NamedElement(UModelElement element) {
            super(element);
        }

        public String getName() {
            return ((UModelElement) getUmlElement()).getNameString();
        }
    }

    /** プロジェクトのモデル。 */
    static class Model extends NamedElement implements IModel {

        Model(UModel element) {
            super(element);
        }
    }

    /** 図。 */
    static class Diagram extends NamedElement implements IDiagram {

        Diagram(UDiagram element) {
            super(element);
        }
    }

    /** シーケンス図。インタラクションは図のコラボレーションの最初のもの。 */
    static class SequenceDiagram extends Diagram implements ISequenceDiagram {

        SequenceDiagram(UDiagram element) {
            super(element);
        }

        public INamedElement getInteraction() {
            // Only the first interaction of the diagram's collaboration is used, converted through
            // the shared converter. An empty list gives null.
            List interactions = ((UInteractionDiagram) getUmlElement()).getCollaboration().getInteractions();
            return interactions.isEmpty() ? null
                    : (INamedElement) ApiElementConverter.getInstance().toApiElement(interactions.get(0));
        }
    }

    /** ライフライン (分類子ロール)。 */
    static class Lifeline extends NamedElement implements ILifeline {

        Lifeline(UModelElement element) {
            super(element);
        }
    }

    /** メッセージ。 */
    static class Message extends NamedElement implements IMessage {

        Message(UModelElement element) {
            super(element);
        }

        public boolean isAsynchronous() {
            // A message counts as asynchronous only if it has an action that says so, so a message
            // with no action gives false.
            UAction action = ((UMessage) getUmlElement()).getAction();
            return action != null && action.isAsynchronous();
        }
    }

    /** 複合フラグメント。 */
    static class CombinedFragment extends NamedElement implements ICombinedFragment {

        CombinedFragment(UModelElement element) {
            super(element);
        }

        /**
         * Writes the operator straight to the wrapped combined fragment, so calling this changes
         * the model.
         */
        public void setInteractionOperator(String operator) {
            ((UCombinedFragment) getUmlElement()).setOperator(operator);
        }
    }

    /** インタラクションオペランド。 */
    static class InteractionOperand extends NamedElement implements IInteractionOperand {

        InteractionOperand(UModelElement element) {
            super(element);
        }
    }

    /** 図要素。種類はクラス名から "Presentation" を除いたもの (分類子ロールは "Lifeline")。 */
    static class Presentation extends ElementAdapter implements IPresentation {

        Presentation(IUPresentation element) {
            super(element);
        }

        public String getType() {
            // The type comes from the runtime class name, and replace removes every occurrence of
            // "Presentation". For example, ClassifierRolePresentation gives "ClassifierRole",
            // which is reported as "Lifeline", and NotePresentation gives "Note".
            String name = getUmlElement().getClass().getSimpleName().replace("Presentation", "");
            return name.equals("ClassifierRole") ? "Lifeline" : name;
        }

        public IDiagram getDiagram() {
            // Related elements are wrapped again through the converter, so callers get API
            // adapters, not the internal objects.
            return (IDiagram) ApiElementConverter.getInstance().toApiElement(getUPresentation().getDiagram());
        }

        public IElement getModel() {
            return ApiElementConverter.getInstance().toApiElement(getUPresentation().getModel());
        }
    }

    /** 矩形の図要素。 */
    static class NodePresentation extends Presentation implements INodePresentation {

        NodePresentation(IUPresentation element) {
            super(element);
        }

        public Point2D getLocation() {
            IRectPresentation rect = (IRectPresentation) getUmlElement();
            // Each call builds a new Point2D.Double from the location's x and y.
            return new Point2D.Double(rect.getLocation().x, rect.getLocation().y);
        }

        public double getWidth() {
            return ((IRectPresentation) getUmlElement()).getWidth();
        }
    }

    /** 線の図要素。 */
    static class LinkPresentation extends Presentation implements ILinkPresentation {

        LinkPresentation(IUPresentation element) {
            super(element);
        }
    }
}
