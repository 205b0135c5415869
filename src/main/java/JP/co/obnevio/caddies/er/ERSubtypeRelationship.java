/*
 * Contract of a subtype relation: the supertype and subtype entities, an optional discriminator
 * attribute, the conclusive flag, the foreign keys it created in the subtype, and a
 * well-formedness check.
 */
package JP.co.obnevio.caddies.er;

import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;

import java.util.List;

/**
 * スーパータイプとサブタイプのエンティティを結ぶサブタイプ関係。
 */
public interface ERSubtypeRelationship extends UGeneralization {

    EREntity getSupertype();

    EREntity getSubtype();

    /**
     * 区分子の属性。なければ null。
     */
    ERAttribute getDiscriminatorAttribute();

    /**
     * 完全 (conclusive) なサブタイプ関係かどうか。
     */
    boolean isConclusive();

    /**
     * このサブタイプ関係がサブタイプに作った外部キー (ERAttribute)。
     */
    List getSubTypeFKs();

    /**
     * 両端が ER エンティティであることを確かめる。
     */
    void ensureWellFormed();
}
