package JP.co.obnevio.caddies.jomt.jview;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

/**
 * サムネイルのダイアログの入力の移る順: 絞り込み欄とサムネイルの並びを行き来します。
 */
class ThumbnailFocusTraversalPolicy extends FocusTraversalPolicy {

    private final ThumbnailDialog owner;

    /**
     * @param owner サムネイルのダイアログ
     */
    ThumbnailFocusTraversalPolicy(ThumbnailDialog owner) {
        this.owner = owner;
    }

    @Override
    public Component getComponentAfter(Container aContainer, Component aComponent) {
        return aComponent == owner.filterField ? owner.thumbnailPanel : owner.filterField;
    }

    @Override
    public Component getComponentBefore(Container aContainer, Component aComponent) {
        return getComponentAfter(aContainer, aComponent);
    }

    @Override
    public Component getFirstComponent(Container aContainer) {
        return owner.filterField;
    }

    @Override
    public Component getLastComponent(Container aContainer) {
        return owner.thumbnailPanel;
    }

    @Override
    public Component getDefaultComponent(Container aContainer) {
        return owner.filterField;
    }
}
