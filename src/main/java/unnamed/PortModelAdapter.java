/*
 * Wraps a port so it can be passed wherever the API's named-element interface is expected. The id
 * and the name are read from the port on every call, and nothing is cached.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;

import com.fenralia.jude.api.inf.model.INamedElement;

/**
 * ポートを API の名前付き要素としてプラグインのタブに渡すアダプタです。
 */
public class PortModelAdapter implements INamedElement {

    private final UPort element;

    /**
     * @param element 渡すポート
     */
    public PortModelAdapter(UPort element) {
        this.element = element;
    }

    @Override
    public String getId() {
        return element.getId();
    }

    @Override
    public String getName() {
        return element.getNameString();
    }
}
