package JP.co.obnevio.caddies.er;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;

/**
 * ER リレーションシップの端。型はエンティティ。
 */
public interface ERRelationshipEnd extends UAssociationEnd {
}
