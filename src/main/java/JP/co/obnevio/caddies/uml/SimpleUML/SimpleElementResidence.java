/*
 * Creates and removes the link that makes a model element reside in a component, using a
 * UElementOwnership whose namespace is the component. Creation registers the link in the store and
 * binds this editor to it before wiring it. Removal unwinds the element's residence list and the
 * component's resident list before the inherited removal.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnershipImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * 要素がコンポーネントに常駐する関係 (ElementResidence) のエディタ。要素とコンポーネントの両側から結ぶ。
 */
public class SimpleElementResidence extends SimpleUml {

    public SimpleElementResidence() {
    }

    public SimpleElementResidence(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleElementResidence(EntityStore entityStore, UElementOwnership residence) {
        super(entityStore, residence);
    }

    /**
     * resident が component に常駐する関係を作る。
     */
    public UElementOwnership createElementResidence(UModelElement resident, UComponent component) {
        UElementOwnership residence = new UElementOwnershipImp();
        // addToStore and setElement come first, so later calls that read uElement, such as remove,
        // act on this new link.
        addToStore(residence);
        setElement(residence);
        residence.setNamespace(component);
        residence.setOwnedElement(resident);
        // Each side's list gets the same residence object, with one call per side.
        resident.addElementResidence(residence);
        component.addResidentElement(residence);
        return residence;
    }

    /**
     * 常駐の関係を取り除く。要素とコンポーネントから外してからストアから外す。
     */
    public void remove() {
        UElementOwnership residence = (UElementOwnership) uElement;
        if (residence.getOwnedElement() != null) {
            residence.getOwnedElement().removeElementResidence(residence);
        }
        // The instanceof test also covers a null namespace, so no separate null check is made.
        if (residence.getNamespace() instanceof UComponent) {
            ((UComponent) residence.getNamespace()).removeResidentElement(residence);
        }
        super.remove();
    }
}
