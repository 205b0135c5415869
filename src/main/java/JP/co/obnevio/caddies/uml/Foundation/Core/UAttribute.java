package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLink;

import java.util.List;

/**
 * UML の Attribute.
 */
public interface UAttribute extends UProperty {
    /** the association end */
    UAssociationEnd getAssociationEnd();

    /** sets the association end */
    void setAssociationEnd(UAssociationEnd associationEnd);

    /** the all attribute links (the list itself) */
    List<UAttributeLink> getAllAttributeLinks();

    /** adds to the all attribute links; the other end follows */
    void addAttributeLink(UAttributeLink element);

    /** removes from the all attribute links; the other end follows */
    void removeAttributeLink(UAttributeLink element);

    /** removes all the all attribute links */
    void removeAllAllAttributeLinks();

    /** copies the attribute settings (not name, type or owner) */
    void copyAttributes(UAttribute source);
}
