package JP.co.obnevio.caddies.matrix;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.List;
import java.util.Map;

/**
 * 依存関係マトリックス。行と列の交点のセル (プレゼンテーション) を持つ。
 */
public interface UMatrixDiagram extends UDiagram {

    /**
     * 値を表示しているセルのプレゼンテーション全部。
     */
    List getAllValueCellPss();

    /**
     * セルのキー ("行,列") から値セルのプレゼンテーションへの表。
     */
    Map getValueCellMap();

    /**
     * 行 row, 列 col に表示しているセル。なければ null。
     */
    IUPresentation getShowValueCell(int row, int col);

    /**
     * 行 row, 列 col に値セル cell を置く。null なら取り除く。
     */
    void addShowValueCell(int row, int col, IUPresentation cell);
}
