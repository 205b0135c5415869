package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;

import java.util.List;

/**
 * UML の Namespace.
 */
public interface UNamespace extends UModelElement {
    /** the owned element ownerships (the list itself) */
    List getOwnedElementOwnerships();

    /** adds to the owned element ownerships */
    void addOwnedElementOwnership(UElementOwnership element);

    /** removes from the owned element ownerships */
    void removeOwnedElementOwnership(UElementOwnership element);

    /** removes all the owned element ownerships */
    void removeAllOwnedElementOwnerships();

    /** owned elements, in order */
    List getAllOwnedElements();

    /** makes this namespace own the element */
    void addOwnedElement(UModelElement element);

    /** releases an owned element */
    void removeOwnedElement(UModelElement element);

    /** owned elements with this name */
    List getOwnedElements(UName name);
}
