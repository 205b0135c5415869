package JP.co.obnevio.caddies.uml.BehavioralElements.UseCases;

import JP.co.obnevio.caddies.uml.Foundation.Core.URelationship;

/**
 * UML の Include.
 */
public interface UInclude extends URelationship {
    /** the base */
    UUseCase getBase();

    /** sets the base; the other end follows */
    void setBase(UUseCase base);

    /** the addition */
    UUseCase getAddition();

    /** sets the addition; the other end follows */
    void setAddition(UUseCase addition);

    /** an include has no settings beyond its ends */
    void copyAttributes(UInclude source);
}
