/*
 * Contract of a relationship between a parent and a child entity. It covers whether the
 * relationship is identifying or many-to-many, the foreign keys it created in the child, and a
 * well-formedness check.
 */
package JP.co.obnevio.caddies.er;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;

import java.util.List;

/**
 * エンティティ間のリレーションシップ。一方の端が親、もう一方が子。
 */
public interface ERRelationship extends UAssociation {

    /**
     * 親エンティティ (主キーを持つ側)。
     */
    EREntity getParent();

    /**
     * 子エンティティ (外部キーを持つ側)。
     */
    EREntity getChild();

    boolean isIdentifying();

    void setIdentifying(boolean identifying);

    boolean isNonIdentifying();

    /**
     * 多対多のリレーションシップかどうか。
     */
    boolean isMultiToMulti();

    /**
     * このリレーションシップが子に作った外部キー (ERAttribute)。
     */
    List getFKs();

    /**
     * 端が二つ揃い、それぞれが ER エンティティを型に持つことを確かめる。
     */
    void ensureWellFormed();
}
