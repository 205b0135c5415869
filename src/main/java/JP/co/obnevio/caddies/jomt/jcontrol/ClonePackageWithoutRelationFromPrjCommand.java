/*
 * Narrows the relation check of its parent so a relation is copied only when its other end was
 * copied too; relations to outside elements are dropped.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * プロジェクトツリーで選択したパッケージを関係なしで複製するコマンド。
 * 複製した要素どうしの関係だけを複製し、パッケージの外の要素との関係は複製しない。
 */
public class ClonePackageWithoutRelationFromPrjCommand extends ClonePackageFromPrjCommand {

    /**
     * element もこの複製で複製した要素 (パッケージの中の要素) なら true。
     */
    @Override
    protected boolean isRelatedElementCloneable(UModelElement element) {
        return elementCopier.getSubstitutes().containsKey(element);
    }
}
