package JP.co.obnevio.caddies.uml.BehavioralElements.UseCases;

import JP.co.obnevio.caddies.uml.Foundation.Core.URelationship;

/**
 * UML の Include.
 */
public interface UInclude extends URelationship {
    /** base */
    UUseCase getBase();

    /** base を設定する */
    void setBase(UUseCase base);

    /** addition */
    UUseCase getAddition();

    /** addition を設定する */
    void setAddition(UUseCase addition);

    /** an include has no settings beyond its ends */
    void copyAttributes(UInclude source);
}
