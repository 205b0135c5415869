package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;

/**
 * {@link UDiagram} の実装.
 */
public class UDiagramImp extends UNamespaceImp implements UDiagram {
    private static final long serialVersionUID = 1L;

    private String diagramType;

    /** 空の要素を作る. */
    public UDiagramImp() {
    }

    public String getDiagramType() {
        return diagramType;
    }

    public void setDiagramType(String diagramType) {
        if (this.diagramType == diagramType) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.diagramType = diagramType;
    }

    public String getFileNameString() {
        return getNameString().replaceAll("[\\\\/:*?\"<>|]", "_");
    }
}
