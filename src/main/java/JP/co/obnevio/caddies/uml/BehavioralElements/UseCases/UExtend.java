package JP.co.obnevio.caddies.uml.BehavioralElements.UseCases;

import JP.co.obnevio.caddies.uml.Foundation.Core.URelationship;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;

import java.util.List;

/**
 * UML の Extend.
 */
public interface UExtend extends URelationship {
    /** base */
    UUseCase getBase();

    /** base を設定する */
    void setBase(UUseCase base);

    /** extension */
    UUseCase getExtension();

    /** extension を設定する */
    void setExtension(UUseCase extension);

    /** condition */
    UExpression getCondition();

    /** condition を設定する */
    void setCondition(UExpression condition);

    /** Locations の一覧 */
    List getLocations();

    /** Locations に加える */
    void addLocation(UExtensionPoint element);

    /** Locations から除く */
    void removeLocation(UExtensionPoint element);

    /** Locations を全て除く */
    void removeAllLocations();

    /** copies the condition */
    void copyAttributes(UExtend source);
}
