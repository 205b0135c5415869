/*
 * Lists the owned parameters of the target's own template signature in the ElementListTab base. A
 * target that is not templateable, or has no signature, gives an empty list. getLabel labels a
 * parameter by its owned parametered element when one exists and otherwise by the parameter
 * itself. Selection methods pass through to the base list.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateSignature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateableElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * テンプレートのパラメータ (要素のテンプレートシグニチャが持つもの) を並べるプロパティビューのタブです。
 */
public class TemplateParameterTab extends ElementListTab {

    private static final long serialVersionUID = 1L;

    @Override
    protected List getElements(UModelElement target) {
        UTemplateSignature signature = target instanceof UTemplateableElement
                ? ((UTemplateableElement) target).getOwnedTemplateSignature() : null;
        // Returns a new list in every case, so the base never gets null.
        return signature != null ? new ArrayList(signature.getOwnedParameters()) : new ArrayList();
    }

    @Override
    public String getTitle() {
        return "Template Parameters";
    }

    /**
     * @return 選択されているテンプレートパラメータ
     */
    public Iterator getSelectedTemplateParameters() {
        return getSelectedElements().iterator();
    }

    /**
     * テンプレートパラメータを選択します。
     *
     * @param parameter テンプレートパラメータ
     */
    public void selectTemplateParameter(UTemplateParameter parameter) {
        selectElement(parameter);
    }

    @Override
    protected String getLabel(Object value) {
        // A parameter that owns a parametered element shows that element's label; a parameter
        // without one, or any other value, uses the base label.
        if (value instanceof UTemplateParameter
                && ((UTemplateParameter) value).getOwnedParameteredElement() != null) {
            return super.getLabel(((UTemplateParameter) value).getOwnedParameteredElement());
        }
        return super.getLabel(value);
    }
}
