package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;

import java.util.List;

/**
 * UML の Namespace.
 */
public interface UNamespace extends UModelElement {
    /** OwnedElementOwnerships の一覧 */
    List getOwnedElementOwnerships();

    /** OwnedElementOwnerships に加える */
    void addOwnedElementOwnership(UElementOwnership element);

    /** OwnedElementOwnerships から除く */
    void removeOwnedElementOwnership(UElementOwnership element);

    /** OwnedElementOwnerships を全て除く */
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
