package JP.co.obnevio.caddies.table;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

/**
 * モデル要素の表 (要求テーブルなど)。行はモデル要素のプレゼンテーション。
 */
public interface UModelElementTable extends UDiagram {
}
