/*
 * A stateless singleton predicate for the structure tree. accept rejects anything that is not a
 * model element, and it also rejects stereotypes, tagged values, constraints and comments. It lets
 * a relationship through only when the relationship is also a classifier.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.URelationship;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

/**
 * 構造ツリーに節として載せるモデル要素を選びます。ステレオタイプ、タグ付き値、制約、コメントと、
 * 分類子でない関係 (汎化、依存など。関連端や図の要素として見せます) は載せません。
 */
public final class TreeElementFilter {

    private static final TreeElementFilter INSTANCE = new TreeElementFilter();

    private TreeElementFilter() {
    }

    /**
     * @return 唯一のインスタンス
     */
    public static TreeElementFilter getInstance() {
        return INSTANCE;
    }

    /**
     * @param object モデル要素
     * @return 構造ツリーに節として載せるなら true
     */
    public boolean accept(Object object) {
        if (!(object instanceof UModelElement)) {
            return false;
        }
        if (object instanceof UStereotype || object instanceof UTaggedValue
                || object instanceof UConstraint || object instanceof UComment) {
            return false;
        }
        // An element that is both a relationship and a classifier, such as an association class,
        // is kept. A plain generalization or dependency is dropped.
        return !(object instanceof URelationship) || object instanceof UClassifier;
    }
}
