package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * UML の TemplateSignature.
 */
public interface UTemplateSignature extends UModelElement {
    /** template */
    UTemplateableElement getTemplate();

    /** template を設定する */
    void setTemplate(UTemplateableElement template);

    /** OwnedParameters の一覧 */
    List getOwnedParameters();

    /** OwnedParameters に加える */
    void addOwnedParameter(UTemplateParameter element);

    /** OwnedParameters から除く */
    void removeOwnedParameter(UTemplateParameter element);

    /** OwnedParameters を全て除く */
    void removeAllOwnedParameters();

    /** TemplateBindings の一覧 */
    List getTemplateBindings();

    /** TemplateBindings に加える */
    void addTemplateBinding(UTemplateBinding element);

    /** TemplateBindings から除く */
    void removeTemplateBinding(UTemplateBinding element);

    /** TemplateBindings を全て除く */
    void removeAllTemplateBindings();
}
