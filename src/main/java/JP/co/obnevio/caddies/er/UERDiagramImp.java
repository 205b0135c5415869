/*
 * Stores a diagram's notation, which is IE unless set otherwise, and notifies the store when it
 * changes.
 */
package JP.co.obnevio.caddies.er;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;

/**
 * {@link UERDiagram} の実装。
 */
public class UERDiagramImp extends UDiagramImp implements UERDiagram {

    private static final long serialVersionUID = 1L;

    /** IE 表記. */
    public static final String IE = "IE";

    /** IDEF1X 表記. */
    public static final String IDEF1X = "IDEF1X";

    private String notation = IE;

    public UERDiagramImp() {
    }

    public String getNotation() {
        return notation;
    }

    public void setNotation(String notation) {
        // The argument must be non-null because equals is called on it; the value is not checked
        // against IE or IDEF1X.
        if (!notation.equals(this.notation)) {
            EntityStore.recordChange(this);
            setChanged();
            this.notation = notation;
        }
    }
}
