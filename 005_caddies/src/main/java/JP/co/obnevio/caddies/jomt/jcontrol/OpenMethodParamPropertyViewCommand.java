/*
 * Supplies the element shown by a property view for a method's parameters: the first parameter
 * from the target's parameter list, or null if that list is empty.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;

import java.util.Iterator;

import unnamed.ParameterListTarget;

/**
 * メソッドの引数プロパティ表示コマンド。
 *
 */
public class OpenMethodParamPropertyViewCommand extends OpenNewPropertyViewCommand {
    
    public OpenMethodParamPropertyViewCommand() {
    }
    
    @Override
    protected UModelElement getTargetElement() {
        Iterator it = ((ParameterListTarget) getTarget()).getParameters();
        if (!it.hasNext()) {
            return null;
        }
        
        // Only the first parameter is used; any others are ignored.
        return (UParameter) it.next();
    }
    
}
