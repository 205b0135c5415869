/*
 * Presents an association end as an API named element, forwarding the id and name to the wrapped
 * end on every call without caching.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;

import com.fenralia.jude.api.inf.model.INamedElement;

/**
 * 関連端を API の名前付き要素としてプラグインのタブに渡すアダプタです。
 */
public class AssociationEndModelAdapter implements INamedElement {

    private final UAssociationEnd element;

    /**
     * @param element 渡す関連端
     */
    public AssociationEndModelAdapter(UAssociationEnd element) {
        this.element = element;
    }

    @Override
    public String getId() {
        return element.getId();
    }

    @Override
    public String getName() {
        // Uses the end's name string, read fresh on each call.
        return element.getNameString();
    }
}
