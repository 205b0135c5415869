package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * UML の TemplateParameterSubstition.
 */
public interface UTemplateParameterSubstition extends UModelElement {
    /** formal */
    UTemplateParameter getFormal();

    /** formal を設定する */
    void setFormal(UTemplateParameter formal);

    /** Actual の一覧 */
    List getActual();

    /** Actual に加える */
    void addActual(UParameterableElement element);

    /** Actual から除く */
    void removeActual(UParameterableElement element);

    /** Actual を全て除く */
    void removeAllActual();
}
