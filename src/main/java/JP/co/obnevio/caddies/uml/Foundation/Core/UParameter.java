package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;

/**
 * UML の Parameter.
 */
public interface UParameter extends UModelElement {
    /** behavioralFeature */
    UBehavioralFeature getBehavioralFeature();

    /** behavioralFeature を設定する */
    void setBehavioralFeature(UBehavioralFeature behavioralFeature);

    /** 型 */
    UClassifier getType();

    /** 型を設定する. 型の側の逆参照 (TypeInv) も合わせる */
    void setType(UClassifier type);

    /** kind */
    UParameterDirectionKind getKind();

    /** kind を設定する */
    void setKind(UParameterDirectionKind kind);

    /** defaultValue */
    UExpression getDefaultValue();

    /** defaultValue を設定する */
    void setDefaultValue(UExpression defaultValue);

    /** copies direction and default value */
    void copyAttributes(UParameter source);
}
