/*
 * Builds classifier template parameters for a classifier, creating the owner's template signature
 * first when it has none. Each new parameter is registered in the entity store and bound as this
 * editor's element through the inherited helpers. It also owns a newly stored class of the same
 * name.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifierTemplateParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifierTemplateParameterImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameterableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateSignature;

/**
 * 分類子のテンプレートパラメタのエディタ。
 */
public class SimpleClassifierTemplateParameter extends SimpleTemplateParameter {

    public SimpleClassifierTemplateParameter() {
    }

    public SimpleClassifierTemplateParameter(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleClassifierTemplateParameter(EntityStore entityStore,
            UClassifierTemplateParameter parameter) {
        super(entityStore, parameter);
    }

    /**
     * owner のシグニチャ (無ければ作る) に名前 name のパラメタを加える。パラメタは name のクラスを
     * 自身の要素として持ち、type が null ならそれを型にする。
     */
    public UClassifierTemplateParameter createTemplateParameter(UClassifier owner,
            UParameterableElement type, String name) {
        UTemplateSignature signature = owner.getOwnedTemplateSignature();
        // The signature is made through SimpleTemplateSignature on the same store and attached to
        // owner before the parameter is linked to it.
        if (signature == null) {
            signature = new SimpleTemplateSignature(entityStore).createTemplateSignature(owner);
        }
        UClassifierTemplateParameter parameter = new UClassifierTemplateParameterImp();
        addToStore(parameter);
        // From here on this editor edits the new parameter rather than any earlier element.
        setElement(parameter);
        parameter.setNameString(name == null ? "" : name);
        parameter.setSignature(signature);
        // Each parameter owns a fresh class named like itself. For name "T" both the parameter and
        // its class are named "T", and a null name gives both an empty name.
        UClassImp element = new UClassImp();
        addToStore(element);
        element.setNameString(name == null ? "" : name);
        element.setOwningParameter(parameter);
        parameter.setOwnedParameteredElement(element);
        // Without an explicit type, the owned class doubles as the parameter type, so this method
        // never leaves the parameter type null.
        parameter.setParameterType(type != null ? type : element);
        return parameter;
    }
}
