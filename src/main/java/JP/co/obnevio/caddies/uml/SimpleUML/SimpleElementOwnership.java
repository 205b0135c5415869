/*
 * Removes a namespace-ownership link, detaching it from each list that may point at it before the
 * inherited removal runs. The same ownership object can be held by the namespace's owned-element
 * list, a component's resident list, and the owned element's residence list and
 * namespace-ownership field, so each side is cleared in turn.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;

/**
 * 名前空間と所有される要素を結ぶ所有関係 (コンポーネントへの常駐を含む) のエディタ。
 */
class SimpleElementOwnership extends SimpleUml {

    SimpleElementOwnership(EntityStore entityStore, UElementOwnership ownership) {
        super(entityStore, ownership);
    }

    /**
     * 所有関係を取り除く。名前空間 (コンポーネント) の一覧と要素から外してからストアから外す。
     */
    public void remove() {
        UElementOwnership ownership = (UElementOwnership) uElement;
        if (ownership.getNamespace() != null) {
            ownership.getNamespace().removeOwnedElementOwnership(ownership);
        }
        // This is checked separately because a component holds the ownership in a second list; a
        // null namespace fails instanceof, so no null test is needed.
        if (ownership.getNamespace() instanceof UComponent) {
            ((UComponent) ownership.getNamespace()).removeResidentElement(ownership);
        }
        if (ownership.getOwnedElement() != null) {
            ownership.getOwnedElement().removeElementResidence(ownership);
        }
        // This is cleared only while the element still points at this ownership, so a newer
        // ownership the element has moved to is kept.
        if (ownership.getOwnedElement() != null
                && ownership.getOwnedElement().getNamespaceOwnership() == ownership) {
            ownership.getOwnedElement().setNamespaceOwnership(null);
        }
        super.remove();
    }
}
