/*
 * Links a bound element to a template signature and holds its parameter substitutions. Both single
 * links are two-way: the setter writes its own field first, then tells the old end to drop this
 * binding and the new end to add it. The substitution list is one-way and gets a fresh copy on
 * each change. ensureWellFormed walks from the signature through templates, parameter defaults,
 * actuals and their bindings, and throws UMLSemanticsException if the walk reaches the bound
 * element.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * {@link UTemplateBinding} の実装.
 */
public class UTemplateBindingImp extends URelationshipImp implements UTemplateBinding {
    private static final long serialVersionUID = 1L;

    private UTemplateableElement boundElement;
    private UTemplateSignature signature;
    private List parameterSubstition = new ArrayList();

    /** 空の要素を作る. */
    public UTemplateBindingImp() {
    }

    public UTemplateableElement getBoundElement() {
        return boundElement;
    }

    public void setBoundElement(UTemplateableElement boundElement) {
        if (this.boundElement == boundElement) {
            return;
        }
        UTemplateableElement old = this.boundElement;
        EntityStore.recordChange(this);
        setChanged();
        // Assigning before notifying matters. The old element's removeTemplateBinding calls
        // setBoundElement(null) only when the binding still points at it, so the new value is left
        // alone. The new element's addTemplateBinding calls back here and stops at the equality
        // check.
        this.boundElement = boundElement;
        if (old != null) {
            old.removeTemplateBinding(this);
        }
        if (boundElement != null) {
            boundElement.addTemplateBinding(this);
        }
    }

    public UTemplateSignature getSignature() {
        return signature;
    }

    public void setSignature(UTemplateSignature signature) {
        if (this.signature == signature) {
            return;
        }
        UTemplateSignature old = this.signature;
        EntityStore.recordChange(this);
        setChanged();
        // Same order as setBoundElement, relying on the signature's removeTemplateBinding checking
        // getSignature() before clearing it.
        this.signature = signature;
        if (old != null) {
            old.removeTemplateBinding(this);
        }
        if (signature != null) {
            signature.addTemplateBinding(this);
        }
    }

    public List getParameterSubstition() {
        return parameterSubstition;
    }

    public void addParameterSubstition(UTemplateParameterSubstition element) {
        if (element == null || parameterSubstition.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        parameterSubstition = new ArrayList(parameterSubstition);
        parameterSubstition.add(element);
    }

    public void removeParameterSubstition(UTemplateParameterSubstition element) {
        if (!parameterSubstition.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        parameterSubstition = new ArrayList(parameterSubstition);
        parameterSubstition.remove(element);
    }

    public void removeAllParameterSubstition() {
        for (Object o : new ArrayList(parameterSubstition)) {
            removeParameterSubstition((UTemplateParameterSubstition) o);
        }
    }

    public void ensureWellFormed() {
        super.ensureWellFormed();
        // Without both ends there is no binding to follow, so no cycle check runs.
        if (boundElement == null || signature == null) {
            return;
        }
        List todo = new ArrayList();
        Set seen = new HashSet();
        collectBindingTargets(signature, parameterSubstition, todo);
        while (!todo.isEmpty()) {
            // Popping from the end gives a depth-first walk. Example: this binding binds E to a
            // signature of template T, and T has its own binding whose first actual is E. The walk
            // pops T, collects E from T's binding, then pops E and throws.
            Object o = todo.remove(todo.size() - 1);
            if (o == boundElement) {
                throw new UMLSemanticsException("cyclic template binding: " + getNameString());
            }
            // Nulls and non-templateable targets are skipped. The seen set stops revisits, so
            // cycles that do not pass through the bound element still end.
            if (!(o instanceof UTemplateableElement) || !seen.add(o)) {
                continue;
            }
            for (Object b : ((UTemplateableElement) o).getTemplateBinding()) {
                UTemplateBinding binding = (UTemplateBinding) b;
                if (binding.getSignature() != null) {
                    collectBindingTargets(binding.getSignature(), binding.getParameterSubstition(), todo);
                }
            }
        }
    }

    private static void collectBindingTargets(UTemplateSignature signature, List substitions, List todo) {
        todo.add(signature.getTemplate());
        for (Object p : signature.getOwnedParameters()) {
            todo.add(((UTemplateParameter) p).getDefault());
        }
        for (Object s : substitions) {
            List actual = ((UTemplateParameterSubstition) s).getActual();
            // Only the first actual of each substitution is followed; empty ones add nothing.
            if (!actual.isEmpty()) {
                todo.add(actual.get(0));
            }
        }
    }
}
