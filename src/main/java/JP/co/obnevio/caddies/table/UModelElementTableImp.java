package JP.co.obnevio.caddies.table;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;

/**
 * {@link UModelElementTable} の実装。
 */
public class UModelElementTableImp extends UDiagramImp implements UModelElementTable {

    private static final long serialVersionUID = 1L;

    public UModelElementTableImp() {
    }
}
