/*
 * Base for API diagram editors: holds the diagram being edited and offers checks that subclasses
 * call before changing it. Every check throws InvalidEditingException with a key and an English
 * message instead of returning a flag. isValidOwner is the one exception and returns a boolean.
 * Subclasses supply getDiagramType, which validateDiagramType compares against.
 * validateCurrentDiagram relies on validateElement, so the held diagram must be an ElementAdapter
 * from the open project's store.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import com.fenralia.jude.api.inf.exception.InvalidEditingException;
import com.fenralia.jude.api.inf.model.IDiagram;
import com.fenralia.jude.api.inf.model.IElement;
import com.fenralia.jude.api.inf.model.INamedElement;
import com.fenralia.jude.api.inf.presentation.IPresentation;

/**
 * API の図エディタの基底。編集する図を持ち、編集の前に引数・図・トランザクションを確かめる。
 */
public abstract class AbstractDiagramEditor {

    private IDiagram diagram;

    /**
     * @return 編集する図
     */
    public IDiagram getDiagram() {
        return diagram;
    }

    /**
     * @param diagram 編集する図
     */
    public void setDiagram(IDiagram diagram) {
        this.diagram = diagram;
    }

    /**
     * @return このエディタが編集する図の種類 (UDiagram.getDiagramType の値)
     */
    protected abstract String getDiagramType();

    /**
     * 名前は空にも改行を含むようにもできない。
     */
    protected void validateName(String name) throws InvalidEditingException {
        // A null name throws NullPointerException here, not InvalidEditingException.
        if (name.equals("")) {
            throw new InvalidEditingException("noNameError", "Name of the element should be input.");
        }
        // Any line break, including a trailing one, is rejected with the key parameterError.
        if (JomtUtilities.containsLineBreak(name)) {
            throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
        }
    }

    /**
     * 要素は開いているプロジェクトのものでなければならない。
     */
    protected void validateElement(IElement element) throws InvalidEditingException {
        JomtEntityStore store = ProjectManager.getInstance().getCurrentStore();
        // Fails for null or any non-adapter element, since instanceof is false for them, and also
        // when no store is open or the wrapped element is not in that store.
        if (!(element instanceof ElementAdapter) || store == null
                || !store.contains(((ElementAdapter) element).getUmlElement())) {
            throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
        }
    }

    /**
     * 編集は API のトランザクションの中で、読み取り専用でないプロジェクトにだけできる。
     */
    protected void checkEditable(IElement element) throws InvalidEditingException {
        // The transaction check comes first, so a read-only project outside a transaction reports
        // badTransaction. The element argument is not used by either check.
        if (!ProjectManager.getInstance().getCurrentStore().isInTransaction()) {
            throw new InvalidEditingException("badTransaction", "Transaction should be set.");
        }
        if (AppContext.projectManager.getCurrentProject().isReadOnlyMode()) {
            throw new InvalidEditingException("readOnly", "The project is read-only.");
        }
    }

    /**
     * 図の持ち主になれるのは名前空間。
     */
    protected boolean isValidOwner(INamedElement owner) {
        // The cast assumes an ElementAdapter; any other owner type throws ClassCastException.
        return ((ElementAdapter) owner).getUmlElement() instanceof UNamespace;
    }

    /**
     * 編集する図が選ばれていて、開いているプロジェクトのものでなければならない。
     */
    protected void validateCurrentDiagram() throws InvalidEditingException {
        // The null check comes first, so an unset diagram reports noDiagram rather than
        // parameterError.
        if (diagram == null) {
            throw new InvalidEditingException("noDiagram", "Diagram should be set.");
        }
        // Also rejects a diagram that is not in the open project's store.
        validateElement(diagram);
    }

    /**
     * 図はこのエディタの種類の図でなければならない。
     */
    protected void validateDiagramType(UDiagram uDiagram) throws InvalidEditingException {
        // Exact string comparison with the value the subclass returns.
        if (!getDiagramType().equals(uDiagram.getDiagramType())) {
            throw new InvalidEditingException("illegalModelType", "Please check the model type.");
        }
    }

    /**
     * 図要素は編集する図の上になければならない。
     */
    protected IPresentation checkPresentation(IPresentation pre) throws InvalidEditingException {
        if (pre == null) {
            throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
        }
        // A reference comparison: a different wrapper object for the same diagram also fails.
        if (pre.getDiagram() != getDiagram()) {
            throw new InvalidEditingException("invalidDiagram", "A diagram of an element is not correct.");
        }
        return pre;
    }
}
