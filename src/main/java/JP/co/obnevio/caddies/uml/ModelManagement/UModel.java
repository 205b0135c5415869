package JP.co.obnevio.caddies.uml.ModelManagement;

import JP.co.obnevio.caddies.jomt.jmodel.IStyleMapOwner;

/**
 * UML の Model.
 */
public interface UModel extends UPackage, IStyleMapOwner {
}
