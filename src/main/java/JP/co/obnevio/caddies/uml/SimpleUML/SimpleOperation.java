/*
 * Operation editor. createOperation creates, registers, binds and names a new operation and adds
 * it to a classifier's features. remove takes out each parameter through SimpleParameter, detaches
 * the operation from its owner's feature list and then runs the base removal.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperationImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 操作のエディタ。
 */
public class SimpleOperation extends SimpleModelElement {

    public SimpleOperation() {
    }

    public SimpleOperation(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleOperation(EntityStore entityStore, UOperation operation) {
        super(entityStore, operation);
    }

    public UOperation getOperation() {
        return (UOperation) uElement;
    }

    /**
     * parent に名前 name の操作を作る。
     */
    public UOperation createOperation(UClassifier parent, String name) {
        UOperation operation = new UOperationImp();
        // The operation is registered and bound before it is named. A null name is stored as "".
        addToStore(operation);
        setElement(operation);
        operation.setNameString(name == null ? "" : name);
        parent.addFeature(operation);
        return operation;
    }

    /**
     * 操作を取り除く。パラメタを取り除き、持ち主の特性の一覧から外してから取り除く。
     */
    public void remove() {
        UOperation operation = getOperation();
        // The parameters are copied first, because SimpleParameter.remove takes each one out of
        // this operation's list.
        for (Iterator it = new ArrayList(operation.getParameters()).iterator(); it.hasNext();) {
            new SimpleParameter(entityStore, (UParameter) it.next()).remove();
        }
        if (operation.getOwner() != null) {
            operation.getOwner().removeFeature(operation);
            // The owner link is cleared on both sides, so the owner's features and the operation's
            // owner agree.
            operation.setOwner(null);
        }
        super.remove();
    }
}
