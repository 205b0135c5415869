/*
 * Read-only view of an entity attribute's key roles. A foreign key points to one primary key, and
 * that primary key lists the foreign keys pointing back. An attribute may also be identified with
 * another attribute.
 */
package JP.co.obnevio.caddies.er;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;

import java.util.List;

/**
 * エンティティの属性。主キー・外部キーの別と、外部キーが参照する主キーを持つ。
 */
public interface ERAttribute extends UAttribute {

    boolean isPrimaryKey();

    boolean isForeignKey();

    boolean isNotNull();

    boolean isDefaultValueFunction();

    /**
     * 外部キーが参照する主キー。外部キーでなければ null。
     */
    ERAttribute getReferencedPrimaryKey();

    /**
     * この主キーを参照している外部キー (ERAttribute) の一覧。
     */
    List getReferencedForeignKeys();

    /**
     * 同じ主キーを表す別の外部キー (同一視された属性)。なければ null。
     */
    ERAttribute getIdentifiedAttribute();
}
