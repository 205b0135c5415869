/*
 * Feeds DeleteStereotypeCommand with the model elements behind the current diagram's selected
 * holders and takes the stereotype name from the command argument.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * ダイアグラムから要素のステレオタイプを削除するコマンド。
 */
public class DeleteStereotypeFromPrjCommand extends DeleteStereotypeCommand {
    /**
     * {@inheritDoc}
     */
    @Override
    protected List getTargetElements() {
        // Each selected holder is cast to PresentationHolder. Elements that are not UModelElements
        // are dropped, so a selection without model elements gives an empty list and changes
        // nothing.
        return Arrays.stream(AppContext.applicationContext.getCurrentDiagramView().getSelectedHolders()).map(
                    it -> ((PresentationHolder) it).getElement()).filter(it -> it instanceof UModelElement)
                .map(it -> (UModelElement) it).collect(Collectors.toList());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setArgument(String disposable) {
        stereotypeName = disposable;
    }
}
