package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * UML の TemplateableElement.
 */
public interface UTemplateableElement extends UModelElement {
    /** ownedTemplateSignature */
    UTemplateSignature getOwnedTemplateSignature();

    /** ownedTemplateSignature を設定する */
    void setOwnedTemplateSignature(UTemplateSignature ownedTemplateSignature);

    /** TemplateBinding の一覧 */
    List getTemplateBinding();

    /** TemplateBinding に加える */
    void addTemplateBinding(UTemplateBinding element);

    /** TemplateBinding から除く */
    void removeTemplateBinding(UTemplateBinding element);

    /** TemplateBinding を全て除く */
    void removeAllTemplateBinding();
}
