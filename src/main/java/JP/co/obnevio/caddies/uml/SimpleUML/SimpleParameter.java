/*
 * Parameter editor that keeps a parameter's type and that type's reverse typeInv list in step.
 * setType unlinks the old type, sets the new one and links it back. remove clears the type through
 * setType(null), detaches the parameter from its behavioral feature and then runs the base
 * removal.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;

/**
 * パラメタのエディタ。型を変えるときは型の側の逆参照も合わせて変える。
 */
public class SimpleParameter extends SimpleModelElement {

    public SimpleParameter() {
    }

    public SimpleParameter(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleParameter(EntityStore entityStore, UParameter parameter) {
        super(entityStore, parameter);
    }

    public UParameter getParameter() {
        return (UParameter) uElement;
    }

    /**
     * 型を変える。前の型の逆参照から外し、新しい型の逆参照に加える。
     */
    public void setType(UClassifier type) {
        UParameter parameter = getParameter();
        UClassifier old = parameter.getType();
        // An unchanged type returns early, so the parameter is never added to a type's reverse
        // list twice.
        if (old == type) {
            return;
        }
        if (old != null) {
            // A null new type just unlinks the old type.
            old.removeTypeInv(parameter);
        }
        parameter.setType(type);
        if (type != null) {
            type.addTypeInv(parameter);
        }
    }

    /**
     * パラメタを取り除く。操作と型から外してから取り除く。
     */
    public void remove() {
        UParameter parameter = getParameter();
        // The type is cleared through setType, so the old type's reverse list also lets go of the
        // parameter.
        setType(null);
        if (parameter.getBehavioralFeature() != null) {
            parameter.getBehavioralFeature().removeParameter(parameter);
            // The link is cleared on both sides, so the operation's parameter list and the
            // parameter agree.
            parameter.setBehavioralFeature(null);
        }
        super.remove();
    }
}
