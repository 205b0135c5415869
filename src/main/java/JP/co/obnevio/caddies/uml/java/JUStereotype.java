/*
 * Stereotype class for the Java model that adds nothing to UStereotypeImp except its own type.
 */
package JP.co.obnevio.caddies.uml.java;

import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotypeImp;

/**
 * Java モデルのステレオタイプ.
 */
public class JUStereotype extends UStereotypeImp {
    private static final long serialVersionUID = 1L;

    /** 空のステレオタイプを作る. */
    public JUStereotype() {
    }
}
