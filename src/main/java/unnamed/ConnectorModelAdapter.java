/*
 * Presents a UConnector to plugin tabs as an API INamedElement, forwarding getId to the
 * connector's id and getName to the connector's getNameString.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;

import com.fenralia.jude.api.inf.model.INamedElement;

/**
 * コネクタを API の名前付き要素としてプラグインのタブに渡すアダプタです。
 */
public class ConnectorModelAdapter implements INamedElement {

    private final UConnector element;

    /**
     * @param element 渡すコネクタ
     */
    public ConnectorModelAdapter(UConnector element) {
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
