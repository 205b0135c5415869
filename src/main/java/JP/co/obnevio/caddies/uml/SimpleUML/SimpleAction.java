/*
 * Builds call actions for operations and places them in a namespace.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UActionImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;

/**
 * アクションのエディタ。
 */
public class SimpleAction extends SimpleModelElement {

    public SimpleAction() {
    }

    public SimpleAction(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleAction(EntityStore entityStore, UAction action) {
        super(entityStore, action);
    }

    /**
     * operation を呼ぶ呼び出しアクションを作る。namespace が null でなければその所有にする。
     */
    public UAction createCallAction(UOperation operation, UNamespace namespace) {
        // The action is stored and made the target before any property is set. Its type is always
        // CALL. A null operation leaves the call without an operation, and a null namespace leaves
        // the action without an owner.
        UAction action = new UActionImp();
        addToStore(action);
        setElement(action);
        action.setActionType(UAction.CALL);
        if (operation != null) {
            action.setOperation(operation);
        }
        if (namespace != null) {
            setNamespace(namespace, action);
        }
        return action;
    }
}
