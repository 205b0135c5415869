package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDataType;

/**
 * UML の Primitive.
 */
public interface UPrimitive extends UDataType {
}
