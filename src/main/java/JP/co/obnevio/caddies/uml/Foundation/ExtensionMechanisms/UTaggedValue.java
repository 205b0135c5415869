package JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UUninterpreted;

/**
 * UML の TaggedValue.
 */
public interface UTaggedValue extends UElement {
    /** tag */
    UName getTag();

    /** tag を設定する */
    void setTag(UName tag);

    /** value */
    UUninterpreted getValue();

    /** value を設定する */
    void setValue(UUninterpreted value);

    /** invTaggedValue */
    UModelElement getInvTaggedValue();

    /** invTaggedValue を設定する */
    void setInvTaggedValue(UModelElement invTaggedValue);

    /** 同じ内容で新しい ID の複製 */
    Object clone();
}
