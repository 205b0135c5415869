/*
 * Read-only view of an index: the attributes it covers, and whether it is unique or a key.
 */
package JP.co.obnevio.caddies.er;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * エンティティのインデックス。対象の属性を順に持つ。
 */
public interface ERIndex extends UModelElement {

    /**
     * インデックスの対象の属性 (ERAttribute)。
     */
    List getERAttributes();

    boolean isUnique();

    boolean isKey();
}
