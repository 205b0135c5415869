package JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UUninterpreted;

/**
 * UML の TaggedValue.
 */
public interface UTaggedValue extends UElement {
    /** the tag */
    UName getTag();

    /** sets the tag */
    void setTag(UName tag);

    /** the value */
    UUninterpreted getValue();

    /** sets the value */
    void setValue(UUninterpreted value);

    /** the inv tagged value */
    UModelElement getInvTaggedValue();

    /** sets the inv tagged value; the other end follows */
    void setInvTaggedValue(UModelElement invTaggedValue);

    /** 同じ内容で新しい ID の複製 */
    Object clone();
}
