/*
 * Edits template bindings, which connect a bound classifier to its template's signature.
 * createTemplateBinding stores the binding, makes it the target, sets both ends and places the
 * binding in the bound element's namespace. correctNamespace repeats that placement when the bound
 * element has changed. remove takes down each parameter substitution, clears both ends and then
 * runs the inherited removal.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateBinding;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateBindingImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateParameterSubstition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateSignature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateableElement;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * テンプレート束縛のエディタ。束縛される要素とシグニチャを束縛と両側から結ぶ。
 */
public class SimpleTemplateBinding extends SimpleModelElement {

    public SimpleTemplateBinding() {
    }

    public SimpleTemplateBinding(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleTemplateBinding(EntityStore entityStore, UTemplateBinding binding) {
        super(entityStore, binding);
    }

    public UTemplateBinding getBinding() {
        return (UTemplateBinding) uElement;
    }

    /**
     * bound を template のシグニチャで束縛する関係を作り、bound の名前空間に置く。
     */
    public UTemplateBinding createTemplateBinding(UClassifier bound, UClassifier template) {
        UTemplateBinding binding = new UTemplateBindingImp();
        addToStore(binding);
        // setElement must come before correctNamespace, because correctNamespace reads the bound
        // element from uElement.
        setElement(binding);
        binding.setBoundElement(bound);
        // Whatever template's owned signature is, including null, becomes the binding's signature.
        binding.setSignature(template.getOwnedTemplateSignature());
        correctNamespace();
        return binding;
    }

    public void setBoundElement(UTemplateableElement bound) {
        getBinding().setBoundElement(bound);
    }

    public void setSignature(UTemplateSignature signature) {
        getBinding().setSignature(signature);
    }

    /**
     * 束縛を、束縛される要素の名前空間に置き直す。
     */
    public void correctNamespace() {
        UTemplateableElement bound = getBinding().getBoundElement();
        // The instanceof test is false for a null bound element. So a binding with no bound
        // element, or one whose bound element has no namespace, keeps its current namespace.
        if (bound instanceof UModelElement && bound.getNamespace() != null) {
            setNamespace(bound.getNamespace(), getBinding());
        }
    }

    /**
     * 束縛を取り除く。置換を取り除き、両端から外してから取り除く。
     */
    public void remove() {
        UTemplateBinding binding = getBinding();
        // The substitutions are walked over a copy, because each one is removed from the binding's
        // list inside the loop. Each also loses all its actual arguments and is taken out of the
        // store.
        for (Iterator it = new ArrayList(binding.getParameterSubstition()).iterator(); it.hasNext();) {
            UTemplateParameterSubstition substitution = (UTemplateParameterSubstition) it.next();
            binding.removeParameterSubstition(substitution);
            substitution.removeAllActual();
            removeFromStore(substitution);
        }
        // Both ends are cleared before the inherited removal, so the removed binding no longer
        // refers to its bound element or its signature.
        binding.setBoundElement(null);
        binding.setSignature(null);
        super.remove();
    }
}
