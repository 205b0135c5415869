/*
 * Edits one parameter substitution inside a template binding, pairing a formal parameter with its
 * actual argument. The create method stores the substitution, makes it the target, sets the formal
 * and an optional actual, and adds it to the binding. setActual later replaces the actual
 * arguments with at most one entry.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameterableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateBinding;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateParameterSubstition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateParameterSubstitionImp;

/**
 * テンプレートパラメタの置換のエディタ。
 */
public class SimpleTemplateParameterSubstition extends SimpleUml {

    public SimpleTemplateParameterSubstition() {
    }

    public SimpleTemplateParameterSubstition(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleTemplateParameterSubstition(EntityStore entityStore,
            UTemplateParameterSubstition substitution) {
        super(entityStore, substitution);
    }

    /**
     * binding で、formal を actual に置き換える置換を作る。
     */
    public UTemplateParameterSubstition createTemplateParameterSubstition(UTemplateBinding binding,
            UTemplateParameter formal, UParameterableElement actual) {
        UTemplateParameterSubstition substitution = new UTemplateParameterSubstitionImp();
        addToStore(substitution);
        // The substitution is made the target before any linking, so a later setActual edits this
        // same substitution.
        setElement(substitution);
        substitution.setFormal(formal);
        // A null actual leaves the actual list empty, so a substitution can exist with only its
        // formal set.
        if (actual != null) {
            substitution.addActual(actual);
        }
        binding.addParameterSubstition(substitution);
        return substitution;
    }

    /**
     * 実引数を actual ひとつにする。null なら実引数無し。
     */
    public void setActual(UParameterableElement actual) {
        UTemplateParameterSubstition substitution = (UTemplateParameterSubstition) uElement;
        // The list is cleared first. A substitution holding two actuals ends with exactly one
        // after setActual(x), and with none after setActual(null).
        substitution.removeAllActual();
        if (actual != null) {
            substitution.addActual(actual);
        }
    }
}
