/*
 * Supplies the elements whose diagram thumbnails are shown: the project view's current selection,
 * narrowed to UModelElement instances.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * プロジェクトビューで選択された図のサムネイルのダイアログを表示に関するタスク.
 */
public class ShowDiagramThumbnailFromProjectCommand extends AbstractShowDiagramThumbnailCommand {

    /**
     * プロジェクトビューで選択された要素を取得.
     * 
     * @return 選択された要素の集合
     */
    @Override
    protected Collection getElements() {
        // Collecting into a set drops duplicate selections; non-model selections are filtered out,
        // so the set may be empty.
        return (Set) SelectionManager.getInstance().getSelectedElements().stream()
                .filter(UModelElement.class::isInstance)
                .map(UModelElement.class::cast)
                .collect(Collectors.toSet());
    }
}
