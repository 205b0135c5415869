package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLink;

import java.util.List;

/**
 * UML の Attribute.
 */
public interface UAttribute extends UProperty {
    /** associationEnd */
    UAssociationEnd getAssociationEnd();

    /** associationEnd を設定する */
    void setAssociationEnd(UAssociationEnd associationEnd);

    /** AllAttributeLinks の一覧 */
    List<UAttributeLink> getAllAttributeLinks();

    /** AllAttributeLinks に加える */
    void addAttributeLink(UAttributeLink element);

    /** AllAttributeLinks から除く */
    void removeAttributeLink(UAttributeLink element);

    /** AllAttributeLinks を全て除く */
    void removeAllAllAttributeLinks();

    /** copies the attribute settings (not name, type or owner) */
    void copyAttributes(UAttribute source);
}
