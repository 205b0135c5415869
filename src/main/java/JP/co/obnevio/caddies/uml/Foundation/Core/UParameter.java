package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;

/**
 * UML の Parameter.
 */
public interface UParameter extends UModelElement {
    /** the behavioral feature */
    UBehavioralFeature getBehavioralFeature();

    /** sets the behavioral feature */
    void setBehavioralFeature(UBehavioralFeature behavioralFeature);

    /** 型 */
    UClassifier getType();

    /** 型を設定する. 型の側の逆参照 (TypeInv) も合わせる */
    void setType(UClassifier type);

    /** the kind */
    UParameterDirectionKind getKind();

    /** sets the kind */
    void setKind(UParameterDirectionKind kind);

    /** the default value */
    UExpression getDefaultValue();

    /** sets the default value */
    void setDefaultValue(UExpression defaultValue);

    /** copies direction and default value */
    void copyAttributes(UParameter source);
}
