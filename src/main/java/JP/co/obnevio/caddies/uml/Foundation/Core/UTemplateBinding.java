package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * UML の TemplateBinding.
 */
public interface UTemplateBinding extends URelationship {
    /** boundElement */
    UTemplateableElement getBoundElement();

    /** boundElement を設定する */
    void setBoundElement(UTemplateableElement boundElement);

    /** signature */
    UTemplateSignature getSignature();

    /** signature を設定する */
    void setSignature(UTemplateSignature signature);

    /** ParameterSubstition の一覧 */
    List getParameterSubstition();

    /** ParameterSubstition に加える */
    void addParameterSubstition(UTemplateParameterSubstition element);

    /** ParameterSubstition から除く */
    void removeParameterSubstition(UTemplateParameterSubstition element);

    /** ParameterSubstition を全て除く */
    void removeAllParameterSubstition();
}
