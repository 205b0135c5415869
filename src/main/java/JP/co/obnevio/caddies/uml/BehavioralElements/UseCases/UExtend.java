package JP.co.obnevio.caddies.uml.BehavioralElements.UseCases;

import JP.co.obnevio.caddies.uml.Foundation.Core.URelationship;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;

import java.util.List;

/**
 * UML の Extend.
 */
public interface UExtend extends URelationship {
    /** the base */
    UUseCase getBase();

    /** sets the base */
    void setBase(UUseCase base);

    /** the extension */
    UUseCase getExtension();

    /** sets the extension; the other end follows */
    void setExtension(UUseCase extension);

    /** the condition */
    UExpression getCondition();

    /** sets the condition */
    void setCondition(UExpression condition);

    /** the locations (the list itself) */
    List getLocations();

    /** adds to the locations */
    void addLocation(UExtensionPoint element);

    /** removes from the locations */
    void removeLocation(UExtensionPoint element);

    /** removes all the locations */
    void removeAllLocations();

    /** copies the condition */
    void copyAttributes(UExtend source);
}
