/*
 * Supplies the model element for an activity diagram property view by asking the target view: a
 * model view yields its model element, an element view yields its element, and any other view,
 * including null, yields null.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.ContentView;
import unnamed.ElementContentView;
import unnamed.ModelContentView;

/**
 * アクティビティ図のプロパティを開くコマンド。
 *
 */
public class OpenActivityDiagramPropertyViewCommand extends OpenNewPropertyViewCommand {

    public OpenActivityDiagramPropertyViewCommand() {
        super();
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    protected UModelElement getModelElement() {
        ContentView view = getTargetView();
        if (view instanceof ModelContentView) {
            return ((ModelContentView) view).getModelElement();
        }
        if (view instanceof ElementContentView) {
            return ((ElementContentView) view).getElement();
        }
        return null;
    }
}
