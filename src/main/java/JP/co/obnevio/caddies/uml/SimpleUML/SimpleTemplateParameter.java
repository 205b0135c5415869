/*
 * Edits a template parameter: it sets the default value and the parameter type. On removal it also
 * removes the element the parameter owns, then detaches the parameter from its signature.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameterableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateParameter;

/**
 * テンプレートパラメタのエディタ。
 */
public class SimpleTemplateParameter extends SimpleModelElement {

    public SimpleTemplateParameter() {
    }

    public SimpleTemplateParameter(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleTemplateParameter(EntityStore entityStore, UTemplateParameter parameter) {
        super(entityStore, parameter);
    }

    public UTemplateParameter getTemplateParameter() {
        return (UTemplateParameter) uElement;
    }

    /**
     * 既定値を設定する。null なら既定値無し。
     */
    public void setDefault(UParameterableElement element) {
        getTemplateParameter().setDefault(element);
    }

    /**
     * パラメタの型を設定する。
     */
    public void setType(UParameterableElement type) {
        // The type is stored through setParameterType on the parameter.
        getTemplateParameter().setParameterType(type);
    }

    /**
     * パラメタを取り除く。自身が作った要素も取り除き、シグニチャから外してから取り除く。
     */
    public void remove() {
        UTemplateParameter parameter = getTemplateParameter();
        UParameterableElement owned = parameter.getOwnedParameteredElement();
        // The owned element is unlinked from both sides first, so it no longer names this
        // parameter as its owner. It is then removed through the editor that SimpleUmlUtil makes
        // for it. That happens only when there is no store or the store still holds the element.
        if (owned != null) {
            parameter.setOwnedParameteredElement(null);
            owned.setOwningParameter(null);
            if (entityStore == null || entityStore.contains(owned)) {
                SimpleUmlUtil.createSimpleUml(entityStore, owned).remove();
            }
        }
        // The signature is cleared only after the owned element has been handled.
        parameter.setSignature(null);
        super.remove();
    }
}
