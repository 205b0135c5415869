/*
 * Supplies the first parameter of the peer, which must be a ParameterizedPeer, as the property
 * view target, or null when it has none.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;

import java.util.Iterator;

import unnamed.ParameterizedPeer;

/**
 * メソッドパラメータのプロパティダイアログを表示するコマンド
 */
public class OpenMethodParamPropertyViewCommand extends OpenNewPropertyViewCommand {

    @Override
    protected UModelElement getTargetElement() {
        ParameterizedPeer pPeer = (ParameterizedPeer) getPeer();
        for(Iterator<?> iter = pPeer.getParameters();iter.hasNext();) {
            // Returns on the first iteration, so only the first parameter is ever used.
            return (UParameter) iter.next();
        }
        return null;
    }
}
