package JP.co.obnevio.caddies.er;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

import java.util.List;

/**
 * ER 図のエンティティ。属性 (ERAttribute) とインデックス (ERIndex) を持つ。
 */
public interface EREntity extends UClassifier {

    /**
     * このエンティティのインデックス (ERIndex) の一覧。
     */
    List getERIndexes();

    /**
     * 主キーである属性 (ERAttribute) を定義順に返す。
     */
    List getPrimaryKeys();
}
