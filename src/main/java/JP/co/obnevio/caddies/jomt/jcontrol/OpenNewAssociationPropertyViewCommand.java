/*
 * Returns the association given to setAssociation as the element the base class opens in a
 * property view; when none was set, the base execute does nothing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * 関連を新しいプロパティビューで開くコマンド。
 */
public class OpenNewAssociationPropertyViewCommand extends OpenNewPropertyViewCommand {

    private UAssociation association;

    /**
     * @param association 開く関連
     */
    public void setAssociation(UAssociation association) {
        this.association = association;
    }

    @Override
    protected UModelElement getTargetElement() {
        return association;
    }
}
