/*
 * Supplies the target for the inherited stereotype command from findSelectedModelElement instead
 * of any other lookup.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * 図エディタで一つだけ選択している要素に、新しいステレオタイプを加えます
 * (図エディタの diagramview.popupmenu.add_stereotype.key)。
 */
public class CreateStereotypeFromPrjCommand extends CreateStereotypeCommand {

    @Override
    protected UModelElement findTargetElement() {
        return findSelectedModelElement();
    }
}
